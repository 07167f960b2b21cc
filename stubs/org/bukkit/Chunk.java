// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

public interface Chunk {

    World getWorld();

    int getX();

    int getZ();
}
