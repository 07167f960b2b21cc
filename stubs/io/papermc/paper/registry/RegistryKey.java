// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package io.papermc.paper.registry;

import org.bukkit.enchantments.Enchantment;

public interface RegistryKey<T> {

    RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>() {};
}
