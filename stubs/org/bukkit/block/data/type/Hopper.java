// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface Hopper extends BlockData {

    BlockFace getFacing();

    boolean isEnabled();
}
