// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public interface ItemMeta {

    Map<Enchantment, Integer> getEnchants();

    boolean hasEnchants();

    Component customName();

    List<Component> lore();

    boolean hasLore();

    boolean hasCustomModelDataComponent();

    CustomModelDataComponent getCustomModelDataComponent();
}
