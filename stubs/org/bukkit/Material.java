// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

import java.util.Locale;

/** A handful of the game's materials. */
public enum Material {
    AIR, HOPPER, CHEST, FURNACE, COAL, RAW_IRON, IRON_INGOT, GOLD_INGOT, DIAMOND_SWORD, ENCHANTED_BOOK;

    public boolean isAir() {
        return this == AIR;
    }

    /** Of these, only coal burns in a furnace. */
    public boolean isFuel() {
        return this == COAL;
    }

    /** The material of that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            // Takes the name only as written, unlike Bukkit, which also drops a minecraft: prefix
            // and turns spaces into underscores.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
