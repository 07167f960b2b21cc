/*
 * Checks the plug-in's start and stop and its /woppers command, each test on a fresh server and
 * data folder set up by PluginTest. It covers the default config written on start, the help, info,
 * reload and unknown sub-commands, the refusal of a sender without permissions, and tab
 * completion. Each command check dispatches a line and compares the messages sent back, every one
 * prefixed with "[Woppers] ".
 */
package dev.tallania.woppers;

import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_INGOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import standin.Sender;

class WoppersPluginTest extends PluginTest {

    @Test
    void startWritesConfigRegistersCommandAndListenerAndDisableStopsTracking() throws Exception {
        // The default config is written into the data folder on start, and its max speed of 200
        // comes back in the info and reload checks below.
        assertTrue(Files.readString(plugins.resolve("Woppers/config.yml")).contains("max-speed: 200"));
        assertEquals("[Woppers] === Woppers Info ===", run("woppers info").get(0));

        // The hopper filters on iron at speed 2 and sits over a chest, so gold is cancelled while
        // iron goes through.
        chest(0, 63);
        Inventory hopper = hopper(0, "iron_ingot / 2", items(IRON_INGOT, 3));
        assertFalse(move(hopper, items(GOLD_INGOT, 1)));
        assertTrue(move(hopper, items(IRON_INGOT, 1)));

        // Four ticks after disabling would span two 2-tick intervals, so an unchanged count of 3
        // shows nothing moves the hopper's items any more.
        server.disable();
        assertNull(WoppersPlugin.getInstance());
        ticks(4);
        assertEquals(3, hopper.getItem(0).getAmount());
    }

    @Test
    void helpAndBareCommandPrintTheNamingGuide() {
        List<String> help = run("woppers help");
        assertEquals("[Woppers] === Woppers Naming Format ===", help.get(0));
        assertTrue(help.contains("[Woppers]   <filter> / <speed>"));
        // A bare /woppers answers with the same lines as /woppers help.
        assertEquals(help, run("woppers"));
    }

    @Test
    void infoShowsTheConfigValues() throws Exception {
        // Custom speed is left out of the YAML and so shows its default, Enabled.
        configure("settings: {allow-filtering: false, min-speed: 5, max-speed: 150, debug: true}");
        List<String> info = run("woppers info");
        assertTrue(info.contains("[Woppers] Version: 1.0.0"));
        assertTrue(info.contains("[Woppers] Filtering: Disabled"));
        assertTrue(info.contains("[Woppers] Custom Speed: Enabled"));
        assertTrue(info.contains("[Woppers] Min Speed: 5 ticks"));
        assertTrue(info.contains("[Woppers] Max Speed: 150 ticks"));
        assertTrue(info.contains("[Woppers] Debug: Enabled"));
    }

    @Test
    void reloadRereadsTheConfigForThoseAllowed() throws Exception {
        // The file changes on disk before any reload, so the refused reload must leave the loaded
        // max of 200 in place.
        Files.writeString(plugins.resolve("Woppers/config.yml"), "settings: {max-speed: 150}");
        assertEquals(List.of("[Woppers] You don't have permission to do that."), run("woppers reload", false));
        assertTrue(run("woppers info").contains("[Woppers] Max Speed: 200 ticks"));

        // Only the permitted reload rereads the file and brings in the max of 150.
        assertEquals(List.of("[Woppers] Configuration reloaded successfully."), run("woppers reload"));
        assertTrue(run("woppers info").contains("[Woppers] Max Speed: 150 ticks"));
    }

    @Test
    void unknownSubCommandIsAnswered() {
        assertEquals(List.of("[Woppers] Unknown sub-command. Use /woppers help."), run("woppers frobnicate"));
    }

    @Test
    void tabCompletionOffersSubCommandsAndSampleNames() {
        Sender console = new Sender(true, null);
        // Only the sub-command beginning with "re" is offered.
        assertEquals(List.of("reload"), server.tabComplete(console, "woppers re"));
        // After "parse " the three sample names are offered in this order.
        assertEquals(List.of("iron_ingot / *", "* / 10", "diamond_sword{enchants:[mending]} / 8"),
                server.tabComplete(console, "woppers parse "));
    }
}
