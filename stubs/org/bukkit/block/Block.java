// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {

    Material getType();

    Location getLocation();

    BlockState getState();

    BlockData getBlockData();

    Block getRelative(BlockFace face);
}
