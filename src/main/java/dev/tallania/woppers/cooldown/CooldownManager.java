package dev.tallania.woppers.cooldown;

import dev.tallania.woppers.WoppersPlugin;
import dev.tallania.woppers.config.ConfigManager;
import dev.tallania.woppers.filter.ItemMatcher;
import dev.tallania.woppers.model.HopperRule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks per-hopper cooldowns for slow hoppers (speed &ge; vanilla) and tracks
 * fast hoppers (speed &lt; vanilla) via a custom global task running every tick.
 *
 * <h3>How it works</h3>
 * <ul>
 *   <li><b>Slow hopper (speed &ge; vanilla):</b> The last allowed transfer tick
 *       is recorded per hopper, and {@link #shouldCancelForSpeed} returns
 *       {@code true} for transfers offered before the configured interval has
 *       elapsed.</li>
 *   <li><b>Fast hopper (speed &lt; vanilla):</b> The hopper is registered with a
 *       per-tick global task that counts elapsed ticks per registered hopper and
 *       manually transfers items when the counter reaches the desired interval.
 *       {@link #shouldCancelForSpeed} returns {@code false} for these hoppers.</li>
 * </ul>
 *
 * <p>New entries added by {@link #shouldCancelForSpeed} and
 * {@link #registerFastHopper} are capped by {@link ConfigManager#getMaxTrackedHoppers()}.
 */
public final class CooldownManager {

    private final WoppersPlugin plugin;

    /** Slow-hopper cooldowns keyed by location string. */
    private final Map<String, CooldownEntry> slowEntries = new HashMap<>();

    /** Fast-hopper registrations keyed by location string. */
    private final Map<String, FastEntry> fastEntries = new HashMap<>();

    /** Global per-tick counter used by the fast-hopper task. */
    private long currentTick = 0L;

    /** Handle for the global fast-hopper task. */
    private BukkitTask fastTask;

    public CooldownManager(WoppersPlugin plugin) {
        this.plugin = plugin;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Determines whether the vanilla transfer event should be cancelled.
     *
     * <p>For <b>slow hoppers</b> (speed &ge; vanilla):
     * Returns {@code true} when the configured interval has not yet elapsed,
     * causing the premature event to be cancelled. Returns {@code false} and
     * records the entry when it is time to allow the transfer.
     *
     * <p>For <b>fast hoppers</b> (speed &lt; vanilla) the hopper is registered
     * via {@link #registerFastHopper} and {@code false} is returned.
     *
     * @param loc  the location of the source hopper
     * @param rule the matched rule
     * @return {@code true} to cancel (suppress) the vanilla transfer;
     *         {@code false} to allow it
     */
    public boolean shouldCancelForSpeed(Location loc, HopperRule rule) {
        // Vanilla-speed rules are never tracked, so they add no entry to either map and never
        // count against the tracking cap.
        if (rule.isVanillaSpeed()) {
            return false; // VANILLA — never cancel
        }

        ConfigManager cfg = plugin.getConfigManager();
        int vanillaSpeed  = cfg.getDefaultVanillaSpeed();
        int speed         = rule.getSpeed();

        // A speed equal to the vanilla speed falls through to the slow path. That path still
        // works, because the elapsed check lets each vanilla transfer through once the interval
        // has passed.
        if (speed < vanillaSpeed) {
            // Fast hopper: register it for manual ticking
            registerFastHopper(loc, rule);
            return false;
        }

        // Slow hopper: track the cooldown here
        String key = locationKey(loc);
        // Slow cooldowns use the server tick, while fast entries use this class's own counter. The
        // two clocks are never compared.
        long   now = Bukkit.getCurrentTick();

        CooldownEntry entry = slowEntries.get(key);
        if (entry == null) {
            // First transfer from this hopper — allow it and record
            if (slowEntries.size() >= cfg.getMaxTrackedHoppers()) {
                return false; // cap reached — allow transfer without tracking
            }
            slowEntries.put(key, new CooldownEntry(now, speed));
            return false; // allow the first transfer
        }

        // Example: a transfer was allowed at tick 100 with speed 20. Offers at ticks 101 to 119
        // are cancelled, and the offer at tick 120 is allowed and becomes the new baseline.
        long elapsed = now - entry.lastTransferTick;
        if (elapsed >= speed) {
            // Sufficient time has passed; allow the transfer and update timestamp
            entry.lastTransferTick = now;
            // The speed is refreshed on each allowed transfer so that a changed rule takes effect.
            // Only the comparison above reads the current rule value, not this stored field.
            entry.requiredSpeed    = speed;
            return false;
        }

        // Too early — cancel this premature vanilla transfer
        return true;
    }

    /**
     * Records that a slow hopper at {@code loc} just completed a real transfer,
     * to keep the cooldown tracking in sync. A speed of {@code -1} is ignored.
     *
     * @param loc   hopper location
     * @param speed the speed rule value
     */
    public void recordTransfer(Location loc, int speed) {
        // This replaces any existing entry and bypasses the max-tracked cap.
        if (speed == -1) return; // don't track vanilla
        String key = locationKey(loc);
        slowEntries.put(key, new CooldownEntry(Bukkit.getCurrentTick(), speed));
    }

    /**
     * Registers a fast hopper (speed &lt; vanilla) for manual ticking and
     * starts the global fast-hopper task if it is not already running.
     *
     * @param loc  hopper location
     * @param rule the rule containing the desired interval
     */
    public void registerFastHopper(Location loc, HopperRule rule) {
        ConfigManager cfg = plugin.getConfigManager();
        String key        = locationKey(loc);

        if (!fastEntries.containsKey(key)) {
            // When the cap is full, the hopper is silently left unregistered. shouldCancelForSpeed
            // still returns false, so vanilla moves items at vanilla speed.
            if (fastEntries.size() >= cfg.getMaxTrackedHoppers()) return;
            fastEntries.put(key, new FastEntry(loc, rule));
            // A freshly registered entry has lastTick 0, so it fires on the next loop pass if
            // currentTick is already at least its speed.
            ensureFastTaskRunning();
        } else {
            // update rule and interval in case the rule was updated
            fastEntries.get(key).rule = rule;
        }
    }

    /**
     * Removes all cooldown and fast-hopper tracking for the hopper at {@code loc}.
     * Call this when a hopper block is broken.
     */
    public void remove(Location loc) {
        String key = locationKey(loc);
        slowEntries.remove(key);
        fastEntries.remove(key);
        // The task is stopped as soon as nothing is registered, and registerFastHopper restarts it
        // on demand.
        if (fastEntries.isEmpty()) cancelFastTask();
    }

    /**
     * Removes all tracking for hoppers in the given chunk, if chunk-unload
     * cleanup is enabled in the config.
     */
    public void cleanChunk(Chunk chunk) {
        if (!plugin.getConfigManager().isCleanupOnChunkUnload()) return;

        // This has to match the world part of locationKey, which concatenates the UUID's toString
        // form.
        String worldUID = chunk.getWorld().getUID().toString();
        int cx = chunk.getX();
        int cz = chunk.getZ();

        // Remove slow entries
        Iterator<Map.Entry<String, CooldownEntry>> slowIt = slowEntries.entrySet().iterator();
        while (slowIt.hasNext()) {
            if (keyInChunk(slowIt.next().getKey(), worldUID, cx, cz)) {
                slowIt.remove();
            }
        }

        // Remove fast entries
        Iterator<Map.Entry<String, FastEntry>> fastIt = fastEntries.entrySet().iterator();
        while (fastIt.hasNext()) {
            if (keyInChunk(fastIt.next().getKey(), worldUID, cx, cz)) {
                fastIt.remove();
            }
        }

        if (fastEntries.isEmpty()) cancelFastTask();
    }

    /** Clears all cooldown tracking and stops the fast-hopper task. */
    public void clear() {
        slowEntries.clear();
        fastEntries.clear();
        cancelFastTask();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Fast-hopper global ticking task
    // ──────────────────────────────────────────────────────────────────────────

    private void ensureFastTaskRunning() {
        // A cancelled handle may still be stored, so a cancelled task is treated as not running
        // and gets rescheduled.
        if (fastTask != null && !fastTask.isCancelled()) return;
        // Run every tick
        fastTask = plugin.getServer().getScheduler()
                .runTaskTimer(plugin, this::fastTickLoop, 1L, 1L);
    }

    private void cancelFastTask() {
        if (fastTask != null) {
            fastTask.cancel();
            fastTask = null;
        }
    }

    private void fastTickLoop() {
        // The counter keeps increasing across task restarts and is never reset by clear, so
        // lastTick values stay comparable for the life of the manager.
        currentTick++;
        if (fastEntries.isEmpty()) { cancelFastTask(); return; }

        Iterator<Map.Entry<String, FastEntry>> it = fastEntries.entrySet().iterator();
        while (it.hasNext()) {
            FastEntry entry = it.next().getValue();

            // A hopper in an unloaded chunk waits, as reading its block would load the chunk again
            if (!entry.location.isChunkLoaded()) continue;

            // Ensure the location still contains a hopper
            Block block = entry.location.getBlock();
            if (block.getType() != Material.HOPPER) {
                // Entries whose block is no longer a hopper are dropped here, which covers breaks
                // that never reached remove.
                it.remove();
                continue;
            }

            // Example: with speed 2 and lastTick 10, the transfer fires at currentTick 12, 14, and
            // so on, which is one item every 2 ticks.
            if (currentTick - entry.lastTick >= entry.rule.getSpeed()) {
                entry.lastTick = currentTick;
                manualTransfer(entry.location, entry.rule);
            }
        }
    }

    /**
     * Manually moves one item out of the hopper into/out of adjacent containers.
     *
     * <p>Push priority: try the hopper's output face (the direction it faces)
     * first; if the output cannot receive the item, try pulling from above.
     * Only items that match the rule move, when filtering is allowed.
     */
    private void manualTransfer(Location loc, HopperRule rule) {
        Block block = loc.getBlock();
        if (block.getType() != Material.HOPPER) return;

        // The Paper block-state Hopper is the inventory holder. It is distinct from the block-data
        // Hopper used below for the facing.
        if (!(block.getState() instanceof Hopper hopperState)) return;
        Inventory hopperInv = hopperState.getInventory();

        // Determine the face this hopper is facing
        org.bukkit.block.data.type.Hopper hopperData =
                (org.bukkit.block.data.type.Hopper) block.getBlockData();
        // A hopper powered by redstone is locked and moves nothing, as in vanilla
        if (!hopperData.isEnabled()) return;
        BlockFace facing = hopperData.getFacing();

        // Try to PUSH to the destination container
        Block destBlock = block.getRelative(facing);
        // At most one move happens per firing. The pull from above is only tried when the push
        // moved nothing.
        if (tryPush(hopperInv, destBlock, rule, facing)) return;

        // If output is blocked, try PULL from the block above
        Block aboveBlock = block.getRelative(BlockFace.UP);
        tryPull(hopperInv, aboveBlock, rule);
    }

    /** Moves one item from {@code source} to the container at {@code dest}, at {@code facing}. */
    private boolean tryPush(Inventory source, Block dest, HopperRule rule, BlockFace facing) {
        Inventory destInv = getContainerInventory(dest);
        if (destInv == null) return false;
        return transferOneItem(source, destInv, rule, facing);
    }

    /** Pulls one item into {@code dest} from the container at {@code source}. */
    private boolean tryPull(Inventory dest, Block source, HopperRule rule) {
        Inventory sourceInv = getContainerInventory(source);
        if (sourceInv == null) return false;
        return transferOneItem(sourceInv, dest, rule, BlockFace.DOWN);
    }

    /**
     * Moves one item of the first non-empty stack of {@code from} that the rule
     * lets through and that fits into {@code to}, consuming only one item per call.
     * The item moves towards {@code direction}. A furnace gives up only its result and
     * a brewing stand only its bottles.
     *
     * @return {@code true} if one item was successfully transferred
     */
    private boolean transferOneItem(Inventory from, Inventory to, HopperRule rule,
                                    BlockFace direction) {
        boolean filter = plugin.getConfigManager().isAllowFiltering();
        for (int i = 0; i < from.getSize(); i++) {
            if (!isOutputSlot(from.getType(), i)) continue;
            ItemStack stack = from.getItem(i);
            // Air and empty slots are skipped. The scan goes in slot order, so the first stack
            // whose single item fits is the one that moves.
            if (stack == null || stack.getType().isAir()) continue;
            // Items the hopper's own filter would cancel on a vanilla move stay where they are.
            if (filter && !ItemMatcher.matches(stack, rule)) continue;

            // Try to add one item of this type to the target
            ItemStack single = stack.clone();
            single.setAmount(1);

            // The one-item clone is offered to the target. When it does not fit, the scan moves on
            // to the next slot instead of giving up.
            if (addOne(to, single, direction)) {
                // Success — remove one from source slot
                stack.subtract(1);
                // The slot is written back because the stack may be a snapshot copy. An emptied
                // stack is stored as null.
                from.setItem(i, stack.isEmpty() ? null : stack);
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a hopper below may take {@code slot}: of a furnace only the result, of a brewing
     * stand only the bottles, of any other container every slot.
     */
    private static boolean isOutputSlot(InventoryType type, int slot) {
        return switch (type) {
            case FURNACE, BLAST_FURNACE, SMOKER -> slot == 2;
            case BREWING -> slot < 3;
            default -> true;
        };
    }

    /**
     * Offers one item to {@code to}, moving towards {@code direction}. A furnace takes it as from a
     * vanilla hopper: into the input from above, into the fuel slot from the side if it is fuel.
     */
    private static boolean addOne(Inventory to, ItemStack single, BlockFace direction) {
        int slot = switch (to.getType()) {
            case FURNACE, BLAST_FURNACE, SMOKER -> direction == BlockFace.DOWN ? 0 : 1;
            default -> -1;
        };
        // Other containers fill matching stacks, then empty slots. No leftover means it fit.
        if (slot < 0) return to.addItem(single).isEmpty();
        if (slot == 1 && !single.getType().isFuel()) return false;
        ItemStack there = to.getItem(slot);
        if (there == null || there.isEmpty()) {
            to.setItem(slot, single);
            return true;
        }
        if (!there.isSimilar(single) || there.getAmount() >= there.getMaxStackSize()) return false;
        there.setAmount(there.getAmount() + 1);
        to.setItem(slot, there);
        return true;
    }

    /**
     * Returns the {@link Inventory} of the container block at {@code block},
     * or {@code null} if the block is not a supported inventory holder.
     */
    private static Inventory getContainerInventory(Block block) {
        if (block == null) return null;
        try {
            BlockState state = block.getState();
            if (!(state instanceof InventoryHolder holder)) return null;
            Inventory inv = holder.getInventory();
            // Any inventory type not listed, such as an ender chest or shulker box, yields null,
            // so no manual transfer happens with it.
            return switch (inv.getType()) {
                case CHEST, BARREL, HOPPER, DROPPER, DISPENSER,
                     FURNACE, BLAST_FURNACE, SMOKER, BREWING -> inv;
                default -> null;
            };
        } catch (Exception e) {
            return null;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Key helpers
    // ──────────────────────────────────────────────────────────────────────────

    /** Produces a stable string key for a hopper location. */
    public static String locationKey(Location loc) {
        // The format is worldUID:x:y:z, and keyInChunk parses this layout back.
        return loc.getWorld().getUID() + ":"
                + loc.getBlockX() + ":"
                + loc.getBlockY() + ":"
                + loc.getBlockZ();
    }

    private static boolean keyInChunk(String key, String worldUID, int cx, int cz) {
        // The prefix check is cheap and rules out other worlds before the split.
        if (!key.startsWith(worldUID)) return false;
        // Key format: worldUID:x:y:z
        String[] parts = key.split(":");
        if (parts.length < 4) return false;
        try {
            // Indices are taken from the end, so the parse does not depend on how many parts the
            // world prefix produces. Y is ignored.
            int x = Integer.parseInt(parts[parts.length - 3]);
            int z = Integer.parseInt(parts[parts.length - 1]);
            // An arithmetic shift by 4 floors the coordinate toward negative infinity. Example: x
            // = -1 gives chunk -1, and x = 17 gives chunk 1.
            return (x >> 4) == cx && (z >> 4) == cz;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Inner classes
    // ──────────────────────────────────────────────────────────────────────────

    /** Tracks the last tick at which a slow hopper completed a transfer. */
    private static final class CooldownEntry {
        long lastTransferTick;
        int  requiredSpeed;

        CooldownEntry(long lastTransferTick, int requiredSpeed) {
            this.lastTransferTick = lastTransferTick;
            this.requiredSpeed    = requiredSpeed;
        }
    }

    /** Tracks elapsed ticks for a fast-hopper manual-tick registration. */
    private static final class FastEntry {
        final Location location;
        HopperRule rule;
        long   lastTick;

        FastEntry(Location location, HopperRule rule) {
            this.location = location;
            this.rule     = rule;
            this.lastTick = 0L;
        }
    }
}
