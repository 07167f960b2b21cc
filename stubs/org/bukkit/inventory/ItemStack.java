// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount;
    private final ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this(type, amount, null);
    }

    public ItemStack(Material type, int amount, ItemMeta meta) {
        this.type = type;
        this.amount = amount;
        this.meta = meta;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The stand-in's items all stack to 64. */
    public int getMaxStackSize() {
        return 64;
    }

    public void subtract(int amount) {
        this.amount -= amount;
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    /** The meta given at creation: null for air and for an item made without one. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta;
    }

    /** Same type and the same meta, so the two stack. */
    public boolean isSimilar(ItemStack other) {
        // Metas compare by identity here, while Paper compares their contents.
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount, meta);
    }
}
