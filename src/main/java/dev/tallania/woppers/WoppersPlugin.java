/*
 * Bootstraps the plugin: on enable it stores a static self-reference, writes the default config,
 * builds the config and cooldown managers, registers the hopper listener and the /woppers
 * executor, then logs startup details. Other classes get this instance and reach the shared
 * managers through its getters. On disable the cooldown state is cleared and the static reference
 * is dropped.
 */
package dev.tallania.woppers;

import dev.tallania.woppers.command.WoppersCommand;
import dev.tallania.woppers.config.ConfigManager;
import dev.tallania.woppers.cooldown.CooldownManager;
import dev.tallania.woppers.listener.HopperListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main entry point for the Woppers plugin.
 */
public final class WoppersPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable and reset to null in onDisable, so it is null before enabling
     * and after disabling.
     */
    private static WoppersPlugin instance;

    private ConfigManager configManager;
    private CooldownManager cooldownManager;

    // ------------------------------------------------------------------ //
    //  Lifecycle
    // ------------------------------------------------------------------ //

    @Override
    public void onEnable() {
        instance = this;

        // 1. Persist default config if missing
        saveDefaultConfig();

        // 2. Initialise managers
        this.configManager = new ConfigManager(this);
        // Both managers are built after saveDefaultConfig, because the ConfigManager constructor
        // reads the config at once.
        this.cooldownManager = new CooldownManager(this);

        // 3. Register listeners
        getServer().getPluginManager().registerEvents(new HopperListener(this), this);

        // 4. Register command
        WoppersCommand commandHandler = new WoppersCommand(this);
        // getCommand returns null when the command is not declared in the plugin descriptor; the
        // listener stays registered either way.
        PluginCommand cmd = getCommand("woppers");
        if (cmd != null) {
            cmd.setExecutor(commandHandler);
            cmd.setTabCompleter(commandHandler);
        } else {
            getSLF4JLogger().error("Failed to register /woppers command — check plugin.yml!");
        }

        // 5. Log startup info
        boolean floodgatePresent = getServer().getPluginManager().getPlugin("floodgate") != null;
        // Floodgate presence is only reported here; nothing in this method depends on it.
        getSLF4JLogger().info("Floodgate detected: " + floodgatePresent
                + " (Bedrock players are supported regardless)");
        getSLF4JLogger().info("Woppers " + getPluginMeta().getVersion() + " enabled on Paper " + getServer().getVersion());
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that happens before onEnable reached manager creation.
        if (cooldownManager != null) cooldownManager.clear();
        instance = null;
        getSLF4JLogger().info("Woppers disabled.");
    }

    // ------------------------------------------------------------------ //
    //  Accessors
    // ------------------------------------------------------------------ //

    public static WoppersPlugin getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }
}
