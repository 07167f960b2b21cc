package dev.tallania.woppers.listener;

import static org.bukkit.Material.DIAMOND_SWORD;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_INGOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tallania.woppers.PluginTest;

import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Meta;

class HopperListenerTest extends PluginTest {

    @Test
    void namedHopperLetsOnlyMatchingItemsThrough() throws Exception {
        Inventory hopper = hopper(0, "diamond_sword{enchants:[mending]} / *");
        assertTrue(move(hopper, new ItemStack(DIAMOND_SWORD, 1, new Meta().enchant("mending", 1))));
        assertFalse(move(hopper, items(DIAMOND_SWORD, 1)));
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
        assertTrue(move(hopper(1, null), items(IRON_INGOT, 1)));

        configure("settings: {allow-filtering: false}");
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void invalidNameStopsTransfersUnlessItFallsBackToVanilla() throws Exception {
        Inventory hopper = hopper(0, "My Hopper");
        assertTrue(move(hopper, items(IRON_INGOT, 1)));
        configure("settings: {invalid-name-falls-back-to-vanilla: false}");
        assertFalse(move(hopper, items(IRON_INGOT, 1)));
    }

    @Test
    void slowHopperAllowsOneMovePerInterval() {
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

        world.getBlockAt(0, 64, 0).setEnabled(false);
        ticks(4);
        assertNull(below.getItem(0));
        world.getBlockAt(0, 64, 0).setEnabled(true);
        ticks(2);
        assertEquals(1, below.getItem(0).getAmount());
    }

    @Test
    void breakingTheHopperStopsItsFastMoves() {
        Inventory below = chest(0, 63);
        Inventory hopper = hopper(0, "* / 2", items(IRON_INGOT, 2));
        move(hopper, items(IRON_INGOT, 1));

        server.getPluginManager().callEvent(new BlockBreakEvent(world.getBlockAt(0, 64, 0)));
        ticks(4);
        assertNull(below.getItem(0));
    }

    @Test
    void chunkUnloadDropsCooldownsOnlyWhenConfigured() throws Exception {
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
        Inventory hopper = hopper(0, "iron_ingot / *");
        assertEquals("", log(() -> move(hopper, items(GOLD_INGOT, 1))));
        configure("settings: {debug: true}");
        assertTrue(log(() -> move(hopper, items(GOLD_INGOT, 1))).contains("[DEBUG] Filtered out GOLD_INGOT at Location{"));
    }
}
