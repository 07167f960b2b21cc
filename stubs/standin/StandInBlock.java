// Paper API stand-in (stubs/), host part, not a Minecraft server: a block; hoppers, chests and furnaces hold inventories.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A block at fixed coordinates whose type picks a fresh state: hoppers, chests and furnaces get a
 * new empty inventory each time setType runs.
 */
public final class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockState state = new BlockState() {};
    private BlockFace facing = BlockFace.DOWN;
    private boolean enabled = true;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A hopper gets 5 slots, a chest 27, a furnace 3 (input, fuel, result), other blocks none. */
    public StandInBlock setType(Material type) {
        this.type = type;
        state = switch (type) {
            case HOPPER -> new HopperState(getLocation());
            case CHEST -> new Container(InventoryType.CHEST, 27, getLocation());
            case FURNACE -> new Container(InventoryType.FURNACE, 3, getLocation());
            default -> new BlockState() {};
        };
        return this;
    }

    public StandInBlock setFacing(BlockFace facing) {
        this.facing = facing;
        return this;
    }

    /** False for a hopper locked by redstone power. */
    public StandInBlock setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public BlockState getState() {
        // Gives the same live state object on every call, unlike Paper, which captures a new
        // snapshot each time.
        return state;
    }

    @Override
    public BlockData getBlockData() {
        return type == Material.HOPPER ? new HopperData(facing, enabled) : new BlockData() {};
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    private record HopperData(BlockFace getFacing, boolean isEnabled) implements org.bukkit.block.data.type.Hopper {}

    public static class Container implements BlockState, InventoryHolder {

        private final Inventory inventory;

        Container(InventoryType type, int size, Location location) {
            inventory = new StandInInventory(type, size, this, location);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    public static final class HopperState extends Container implements Hopper {

        private Component customName;

        HopperState(Location location) {
            super(InventoryType.HOPPER, 5, location);
        }

        @Override
        public Component customName() {
            return customName;
        }

        public void customName(Component customName) {
            this.customName = customName;
        }
    }
}
