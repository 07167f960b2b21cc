// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    InventoryHolder getHolder(boolean useSnapshot);

    Location getLocation();

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds what fits; what does not is returned by its index among the arguments. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryType getType();
}
