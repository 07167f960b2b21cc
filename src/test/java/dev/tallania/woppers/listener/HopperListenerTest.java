/*
 * Drives the hopper listener with fired item-move, block-break and chunk-unload events and with
 * server ticks. It checks filtering by name, the cooldown of slow hoppers, the extra pushes and
 * pulls of fast ones, and the config switches that change them. A fast hopper is armed by one
 * move() of its own; later ticks then push into the block it faces and pull from the block above.
 * Hoppers sit at y 64, so a block at y 63 is below and one at y 65 is above.
 */
package dev.tallania.woppers.listener;

import static org.bukkit.Material.COAL;
import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.FURNACE;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.RAW_IRON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tallania.woppers.PluginTest;

import org.bukkit.block.BlockFace;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Meta;

class HopperListenerTest extends PluginTest {

    @Test
    void namedHopperLetsOnlyMatchingItemsThrough() throws Exception {
        // Only a diamond sword carrying mending passes; a plain sword and other materials are
        // cancelled, while an unnamed hopper lets anything through.
        Inventory hopper = hopper(0, "diamond_sword{enchants:[mending]} / *");
        assertTrue(move(hopper, new ItemStack(DIAMOND_SWORD, 1, new Meta().enchant("mending", 1))));
        assertFalse(move(hopper, items(DIAMOND_SWORD, 1)));
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
        assertTrue(move(hopper(1, null), items(IRON_INGOT, 1)));

        // With filtering turned off, the same named hopper lets iron through.
        configure("settings: {allow-filtering: false}");
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void invalidNameStopsTransfersUnlessItFallsBackToVanilla() throws Exception {
        // A name that is not a rule falls back to vanilla behaviour by default; with the fall-back
        // off, the hopper stops every move.
        Inventory hopper = hopper(0, "My Hopper");
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
        configure("settings: {invalid-name-falls-back-to-vanilla: false}");
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void slowHopperAllowsOneMovePerInterval() {
        // At speed 20 a move starts a cooldown: 19 ticks later a second move is cancelled, and one
        // tick after that it goes through.
        Inventory hopper = hopper(0, "* / 20");
        ticks(1);
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
        ticks(19);
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
        ticks(1);
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void fastHopperPushesOneItemPerIntervalThenPullsFromAbove() {
        Inventory below = chest(0, 63);
        Inventory above = chest(0, 65, items(GOLD_INGOT, 1));
        Inventory hopper = hopper(0, "* / 2", items(IRON_INGOT, 2));
        // This move only arms the hopper, which still holds both ingots; one is pushed below after
        // 2 ticks, none at tick 3, the second at tick 4, and once the hopper is empty two more
        // ticks pull the gold from the chest above.
        assertTrue(move(hopper, items(IRON_INGOT, 1)));

        ticks(2);
        assertEquals(1, below.getItem(0).getAmount());
        ticks(1);
        assertEquals(1, below.getItem(0).getAmount());
        ticks(1);
        assertEquals(2, below.getItem(0).getAmount());
        ticks(2);
        assertEquals(GOLD_INGOT, hopper.getItem(0).getType());
        assertNull(above.getItem(0));
    }

    @Test
    void fastHopperMovesOnlyItemsItsFilterLetsThrough() {
        // Gold comes first in the chest above, so the iron filter has to skip slot 0 and pull the
        // iron, which leaves the gold in place.
        Inventory above = chest(0, 65, items(GOLD_INGOT, 1), items(IRON_INGOT, 1));
        Inventory hopper = hopper(0, "iron_ingot / 2");
        move(hopper, items(IRON_INGOT, 1));

        ticks(4);
        assertEquals(IRON_INGOT, hopper.getItem(0).getType());
        assertEquals(GOLD_INGOT, above.getItem(0).getType());
    }

    @Test
    void redstoneLocksAFastHopperUntilItIsUnpowered() {
        Inventory below = chest(0, 63);
        Inventory hopper = hopper(0, "* / 2", items(IRON_INGOT, 2));
        move(hopper, items(IRON_INGOT, 1));

        // With the hopper block disabled, as redstone power does, four ticks push nothing; once it
        // is enabled, one push follows within two ticks.
        world.getBlockAt(0, 64, 0).setEnabled(false);
        ticks(4);
        assertNull(below.getItem(0));
        world.getBlockAt(0, 64, 0).setEnabled(true);
        ticks(2);
        assertEquals(1, below.getItem(0).getAmount());
    }

    @Test
    void fastHopperUsesAFurnacesSlotsAsAVanillaHopperDoes() {
        // The hopper below a furnace takes only from the result slot and leaves input and fuel
        // alone. The one above a furnace whose input is full keeps its raw iron. The one facing
        // east puts coal into the fuel slot, while the raw iron, not being fuel, stays out of the
        // input.
        Inventory smelting = furnace(0, 65, items(RAW_IRON, 1), items(COAL, 1), items(IRON_INGOT, 1));
        Inventory below = hopper(0, "* / 2");
        furnace(5, 63, items(RAW_IRON, 64));
        Inventory above = hopper(5, "* / 2", items(RAW_IRON, 1));
        Inventory fuelled = furnace(11, 64);
        Inventory beside = hopper(10, "* / 2", items(RAW_IRON, 1), items(COAL, 1));
        world.getBlockAt(10, 64, 0).setFacing(BlockFace.EAST);
        // Each hopper is armed by one move before the ticks run.
        for (Inventory hopper : new Inventory[] {below, above, beside}) move(hopper, items(RAW_IRON, 1));

        ticks(4);
        assertEquals(IRON_INGOT, below.getItem(0).getType());
        assertEquals(RAW_IRON, smelting.getItem(0).getType());
        assertEquals(COAL, smelting.getItem(1).getType());
        assertEquals(1, above.getItem(0).getAmount());
        assertNull(fuelled.getItem(0));
        assertEquals(COAL, fuelled.getItem(1).getType());
    }

    @Test
    void breakingTheHopperStopsItsFastMoves() {
        Inventory below = chest(0, 63);
        Inventory hopper = hopper(0, "* / 2", items(IRON_INGOT, 2));
        move(hopper, items(IRON_INGOT, 1));

        // Breaking the hopper stops its tracking, so no ingot reaches the chest below in four
        // ticks.
        server.getPluginManager().callEvent(new BlockBreakEvent(world.getBlockAt(0, 64, 0)));
        ticks(4);
        assertNull(below.getItem(0));
    }

    @Test
    void chunkUnloadDropsCooldownsOnlyWhenConfigured() throws Exception {
        // By default a chunk unload drops the 20-tick cooldown, so the next move passes at once;
        // with that clean-up off the cooldown survives and the third move is cancelled.
        Inventory hopper = hopper(0, "* / 20");
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
        server.getPluginManager().callEvent(new ChunkUnloadEvent(world.getChunkAt(0, 0)));
        assertTrue(move(hopper, items(IRON_INGOT, 1)));

        configure("performance: {cleanup-cooldowns-on-chunk-unload: false}");
        server.getPluginManager().callEvent(new ChunkUnloadEvent(world.getChunkAt(0, 0)));
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void trackedHoppersAreCapped() throws Exception {
        // With at most one tracked hopper, only the first armed hopper pushes after two ticks, and
        // the second moves nothing.
        configure("performance: {max-tracked-hoppers: 1}");
        Inventory first = hopper(0, "* / 2", items(IRON_INGOT, 1));
        Inventory second = hopper(5, "* / 2", items(IRON_INGOT, 1));
        Inventory belowFirst = chest(0, 63);
        Inventory belowSecond = chest(5, 63);
        move(first, items(IRON_INGOT, 1));
        move(second, items(IRON_INGOT, 1));

        ticks(2);
        assertEquals(1, belowFirst.getItem(0).getAmount());
        assertNull(belowSecond.getItem(0));
    }

    @Test
    void debugLogsFilteredMoves() throws Exception {
        // Filtered moves log nothing by default; with debug on, the line names the material and
        // the hopper's location.
        Inventory hopper = hopper(0, "iron_ingot / *");
        assertEquals("", log(() -> move(hopper, items(GOLD_INGOT, 1))));
        configure("settings: {debug: true}");
        assertTrue(log(() -> move(hopper, items(GOLD_INGOT, 1))).contains("[DEBUG] Filtered out GOLD_INGOT at Location{"));
    }

    /** Places a furnace at (x, y, 0) holding the items in its input, fuel and result slots. */
    private Inventory furnace(int x, int y, ItemStack... slots) {
        // Slots are set by index: 0 for input, 1 for fuel, 2 for result.
        Inventory furnace = ((InventoryHolder) world.getBlockAt(x, y, 0).setType(FURNACE).getState()).getInventory();
        for (int i = 0; i < slots.length; i++) furnace.setItem(i, slots[i]);
        return furnace;
    }
}
