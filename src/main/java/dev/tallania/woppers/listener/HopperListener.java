/*
 * Applies rules taken from a hopper's custom name to each item move that hopper starts. The name
 * is parsed into a HopperRule. Items that fail the rule's filter are blocked, and for a
 * non-vanilla speed the plugin's cooldown manager decides whether the move goes ahead. Cooldown
 * state is recorded on each allowed timed move. It is passed back to the manager for removal when
 * a hopper block is broken or a chunk unloads. Filtering and custom speed can each be turned off
 * in config.
 */
package dev.tallania.woppers.listener;

import dev.tallania.woppers.WoppersPlugin;
import dev.tallania.woppers.config.ConfigManager;
import dev.tallania.woppers.filter.ItemMatcher;
import dev.tallania.woppers.model.HopperRule;
import dev.tallania.woppers.parser.RuleParser;
import dev.tallania.woppers.util.MessageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for {@link InventoryMoveItemEvent} and applies hopper filter/speed rules.
 * Also listens for block break/chunk unload to clean up cooldown state.
 */
public final class HopperListener implements Listener {

    private final WoppersPlugin plugin;

    public HopperListener(WoppersPlugin plugin) {
        this.plugin = plugin;
    }

    // ── InventoryMoveItemEvent ───────────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // The initiator is the inventory that started the move, so a hopper's name applies both
        // when it pushes and when it pulls.
        Inventory initiator = event.getInitiator();

        String customName = getHopperCustomName(initiator);
        if (customName == null) return; // not a named hopper

        ConfigManager cfg = plugin.getConfigManager();
        // The same string is passed as both arguments, and a null result marks a name the parser
        // rejects.
        HopperRule rule = RuleParser.parse(customName, customName);
        if (rule == null) {
            // An invalid name either falls back to vanilla or stops the hopper's transfers.
            if (cfg.isInvalidNameFallsBackToVanilla()) return;
            // While the name stays invalid, every transfer this hopper starts is cancelled here.
            event.setCancelled(true);
            return;
        }

        // require-permission-to-use-renamed-hoppers is not checked: the event carries no player

        ItemStack item = event.getItem();
        // This may be null for an inventory with no location, which is why the speed branch checks
        // it.
        Location hopperLoc = initiator.getLocation();

        // ── Item filtering ───────────────────────────────────────────────────────────────────────────────────────
        if (cfg.isAllowFiltering() && !ItemMatcher.matches(item, rule)) {
            event.setCancelled(true);
            MessageUtil.debug("Filtered out " + item.getType() + " at " + hopperLoc);
            return;
        }

        // ── Speed override ───────────────────────────────────────────────────────────────────────────────────────
        if (cfg.isAllowCustomSpeed() && !rule.isVanillaSpeed() && hopperLoc != null) {
            // recordTransfer is called only for moves that pass this check, so a cancelled move
            // records nothing for this location.
            boolean cancel = plugin.getCooldownManager().shouldCancelForSpeed(hopperLoc, rule);
            if (cancel) {
                event.setCancelled(true);
                MessageUtil.debug("Speed cooldown active at " + hopperLoc);
            } else {
                plugin.getCooldownManager().recordTransfer(hopperLoc, rule.getSpeed());
            }
        }
    }

    // ── Block break cleanup ────────────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // MONITOR priority with ignoreCancelled means this runs after the other handlers, and only
        // if the break was not cancelled. State is therefore never removed for a hopper that stays
        // in place.
        Block block = event.getBlock();
        if (block.getType() == Material.HOPPER) {
            plugin.getCooldownManager().remove(block.getLocation());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnload(ChunkUnloadEvent event) {
        // This runs for every unloading chunk, hopper or not. The whole chunk is handed to the
        // cooldown manager rather than searched for hoppers here.
        plugin.getCooldownManager().cleanChunk(event.getChunk());
    }

    // ── Helpers ────────────────────────────────────────────────────────────────────────────────────────────────

    /**
     * Extracts the custom display name of the hopper holding the given inventory.
     * Returns null if the inventory is not a hopper or has no custom name.
     */
    private static String getHopperCustomName(Inventory inventory) {
        if (inventory == null) return null;
        // Passing false asks Paper not to build a block state snapshot, which keeps this lookup
        // cheap on every move.
        InventoryHolder holder = inventory.getHolder(false);
        if (!(holder instanceof Hopper hopper)) return null;

        Component nameComponent = hopper.customName();
        if (nameComponent == null) return null;

        // Plain-text serialisation drops colours and formatting, so only the name's characters
        // reach the parser.
        return PlainTextComponentSerializer.plainText().serialize(nameComponent);
    }
}
