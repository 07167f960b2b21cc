// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** An enchanted book's meta: its enchantments are stored, not applied. */
public interface EnchantmentStorageMeta extends ItemMeta {

    Map<Enchantment, Integer> getStoredEnchants();
}
