// Paper API stand-in (stubs/), host part, not a Minecraft server: an inventory of slots.
package standin;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A fixed array of slots, null when empty, that stores and returns the caller's stacks themselves.
 */
public final class StandInInventory implements Inventory {

    private final InventoryType type;
    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Location location;

    StandInInventory(InventoryType type, int size, InventoryHolder holder, Location location) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.location = location;
    }

    @Override
    public InventoryHolder getHolder(boolean useSnapshot) {
        return holder;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Keeps the given stack itself, where Paper stores a copy.
        slots[index] = item;
    }

    /** Fills stacks of the same item up to their maximum first, then empty slots. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int left = items[n].getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    boolean empty = slots[i] == null || slots[i].isEmpty();
                    if (pass == 0 ? empty || !slots[i].isSimilar(items[n]) : !empty) continue;
                    if (empty) {
                        slots[i] = items[n].clone();
                        slots[i].setAmount(0);
                    }
                    int moved = Math.min(left, slots[i].getMaxStackSize() - slots[i].getAmount());
                    slots[i].setAmount(slots[i].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(left);
                leftovers.put(n, rest);
            }
        }
        return leftovers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }
}
