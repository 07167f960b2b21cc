// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** One item about to move from source to destination; the initiator is the hopper doing it. */
public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory source;
    private final ItemStack item;
    private final Inventory destination;
    private final boolean didSourceInitiate;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean didSourceInitiate) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getInitiator() {
        return didSourceInitiate ? source : destination;
    }

    public ItemStack getItem() {
        // Returns the event's own stack, while Paper returns a copy of it.
        return item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
