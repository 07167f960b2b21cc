// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package io.papermc.paper.registry;

import org.bukkit.Bukkit;
import org.bukkit.Registry;

public interface RegistryAccess {

    static RegistryAccess registryAccess() {
        return (RegistryAccess) Bukkit.getServer();
    }

    <T> Registry<T> getRegistry(RegistryKey<T> key);
}
