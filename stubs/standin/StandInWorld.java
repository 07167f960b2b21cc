// Paper API stand-in (stubs/), host part, not a Minecraft server: a world of blocks by coordinates.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.World;

public final class StandInWorld implements World {

    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();

    @Override
    public UUID getUID() {
        return uid;
    }

    /** The block there, air until its type is set. */
    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        // This stub returns the same block object on every call, while Paper makes a new block
        // object each time.
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new StandInBlock(this, x, y, z));
    }

    public Chunk getChunkAt(int x, int z) {
        return new ChunkAt(this, x, z);
    }

    private record ChunkAt(World getWorld, int getX, int getZ) implements Chunk {}
}
