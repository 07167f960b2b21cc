// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Location(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return x;
    }

    public int getBlockY() {
        return y;
    }

    public int getBlockZ() {
        return z;
    }

    /** The stand-in's world keeps every chunk loaded. */
    public boolean isChunkLoaded() {
        return true;
    }

    public Block getBlock() {
        return world.getBlockAt(x, y, z);
    }

    @Override
    public String toString() {
        // Prints the world's UID and whole coordinates, unlike Bukkit, which prints the world
        // itself, decimal coordinates, pitch and yaw.
        return "Location{world=" + world.getUID() + ",x=" + x + ",y=" + y + ",z=" + z + '}';
    }
}
