// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;

public interface World {

    UUID getUID();

    Block getBlockAt(int x, int y, int z);
}
