// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the host once, before onEnable. */
    public final void init(Server server, PluginMeta meta, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.commands = commands;
        this.logger = LoggerFactory.getLogger(name);
    }

    public void onEnable() {}

    public void onDisable() {}

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the data folder's config.yml; a missing file reads as empty. */
    public void reloadConfig() {
        Map<?, ?> root = Map.of();
        try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
            Map<?, ?> loaded = new Yaml().load(reader);
            if (loaded != null) root = loaded;
        } catch (IOException e) {
            logger.error("Cannot load config.yml", e);
        }
        // Unlike Paper, the jar's config.yml is not set as this configuration's defaults.
        config = new FileConfiguration(root);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public Server getServer() {
        return server;
    }

    /** Null unless plugin.yml declares the command. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getSLF4JLogger() {
        return logger;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }
}
