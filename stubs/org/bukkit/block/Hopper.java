// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.InventoryHolder;

public interface Hopper extends BlockState, InventoryHolder {

    /** The name given in an anvil, or null. */
    Component customName();
}
