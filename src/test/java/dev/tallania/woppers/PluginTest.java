package dev.tallania.woppers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Sender;
import standin.StandInBlock;
import standin.StandInServer;
import standin.StandInWorld;

/** Enables the plug-in in the Paper API stand-in, as the start does, with a data folder of its own. */
public abstract class PluginTest {

    /**
     * Each test gets a fresh folder, and the plug-in keeps its data in Woppers under it.
     */
    @TempDir
    protected Path plugins;
    protected StandInServer server;
    protected WoppersPlugin plugin;
    protected final StandInWorld world = new StandInWorld();
    /** Where the moves that move() fires go; the listener only reads their initiator. */
    private final Inventory destination = chest(0, 0);

    @BeforeEach
    void enable() throws Exception {
        server = new StandInServer();
        plugin = (WoppersPlugin) server.load(plugins.toFile());
    }

    @AfterEach
    void disable() {
        // Some tests disable the plug-in themselves, so it is only disabled if still enabled.
        if (WoppersPlugin.getInstance() != null) server.disable();
    }

    /** Writes config.yml, e.g. "settings: {debug: true}", and reloads it; missing keys take their defaults. */
    protected void configure(String yaml) throws IOException {
        // The file is written after the plug-in loaded it, so only the reload below applies it.
        Files.writeString(plugins.resolve("Woppers/config.yml"), yaml);
        plugin.getConfigManager().reload();
    }

    /** The messages a command line sends back to the console, or to a sender without permissions. */
    protected List<String> run(String line, boolean allPermissions) {
        Sender sender = new Sender(allPermissions, null);
        server.dispatchCommand(sender, line);
        return sender.messages;
    }

    protected List<String> run(String line) {
        return run(line, true);
    }

    /** Places a hopper at (x, 64, 0) facing down, named unless name is null, holding the items. */
    protected Inventory hopper(int x, String name, ItemStack... items) {
        StandInBlock block = world.getBlockAt(x, 64, 0).setType(Material.HOPPER).setFacing(BlockFace.DOWN);
        StandInBlock.HopperState state = (StandInBlock.HopperState) block.getState();
        if (name != null) state.customName(Component.text(name));
        state.getInventory().addItem(items);
        return state.getInventory();
    }

    /** Places a chest at (x, y, 0) holding the items. */
    protected Inventory chest(int x, int y, ItemStack... items) {
        Inventory chest = ((InventoryHolder) world.getBlockAt(x, y, 0).setType(Material.CHEST).getState()).getInventory();
        chest.addItem(items);
        return chest;
    }

    /** Fires the move of one item pushed by the hopper; true when no listener cancelled it. */
    protected boolean move(Inventory hopper, ItemStack item) {
        // true marks the hopper, the source, as the one that started the move.
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(hopper, item, destination, true);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    protected static ItemStack items(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    protected void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** What the plug-in logs while the action runs. */
    protected static String log(Runnable action) {
        // System.err is captured because these tests expect the plug-in's log to go there. The
        // finally block restores it even when the action throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush makes sure everything printed is in the buffer before it is read.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
