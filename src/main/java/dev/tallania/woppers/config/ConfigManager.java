/*
 * Loads the plugin's config into cached typed fields and serves them through getters, so callers
 * read plain values instead of querying the file each time. The constructor loads once, and reload
 * repeats the same read and replaces every field. It then clamps the speeds: min is at least 1,
 * max is not below min, and the vanilla default is positive.
 */
package dev.tallania.woppers.config;

import dev.tallania.woppers.WoppersPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed facade over the plugin's {@link FileConfiguration}.
 * <p>
 * Call {@link #reload()} to re-read the config at runtime.
 */
public final class ConfigManager {

    private final WoppersPlugin plugin;

    // Cached config values
    private boolean debug;
    private int defaultVanillaSpeed;
    private int minSpeed;
    private int maxSpeed;
    private boolean allowCustomSpeed;
    private boolean allowFiltering;
    private boolean allowMetaFilters;
    private boolean invalidNameFallsBackToVanilla;
    private boolean requirePermission;
    private String permissionNode;
    private boolean cleanupOnChunkUnload;
    private int maxTrackedHoppers;
    private boolean logInvalidRules;
    private String prefix;

    public ConfigManager(WoppersPlugin plugin) {
        this.plugin = plugin;
        // Loading here means the getters hold real values, from the file or the listed defaults,
        // as soon as the object exists.
        reload();
    }

    /**
     * Reload (or initially load) all config values from disk.
     */
    public void reload() {
        // reloadConfig re-reads the file from disk, so getConfig afterwards returns the fresh
        // contents rather than the earlier cached ones.
        plugin.reloadConfig();
        FileConfiguration cfg = plugin.getConfig();

        this.debug = cfg.getBoolean("settings.debug", false);
        this.defaultVanillaSpeed = cfg.getInt("settings.default-vanilla-speed", 8);
        this.minSpeed = cfg.getInt("settings.min-speed", 2);
        this.maxSpeed = cfg.getInt("settings.max-speed", 200);
        this.allowCustomSpeed = cfg.getBoolean("settings.allow-custom-speed", true);
        this.allowFiltering = cfg.getBoolean("settings.allow-filtering", true);
        this.allowMetaFilters = cfg.getBoolean("settings.allow-meta-filters", true);
        this.invalidNameFallsBackToVanilla = cfg.getBoolean("settings.invalid-name-falls-back-to-vanilla", true);
        this.requirePermission = cfg.getBoolean("settings.require-permission-to-use-renamed-hoppers", false);
        this.permissionNode = cfg.getString("settings.permission-node", "woppers.use");
        this.cleanupOnChunkUnload = cfg.getBoolean("performance.cleanup-cooldowns-on-chunk-unload", true);
        this.maxTrackedHoppers = cfg.getInt("performance.max-tracked-hoppers", 10000);
        this.logInvalidRules = cfg.getBoolean("performance.log-invalid-rules", false);
        // Every getter here supplies a default, so a missing key keeps the listed value rather
        // than zero, false or null.
        this.prefix = cfg.getString("messages.prefix", "<dark_gray>[<gold>Woppers<dark_gray>]<reset> ");

        // Clamp speed values to sane bounds
        if (minSpeed < 1) minSpeed = 1;
        // Runs after minSpeed has been raised, so min-speed 0 with max-speed -5 becomes 1 and 1.
        if (maxSpeed < minSpeed) maxSpeed = minSpeed;
        // A non-positive default resets to 8 whatever min-speed and max-speed are. For example, 0
        // becomes 8 even when min-speed is 20.
        if (defaultVanillaSpeed < 1) defaultVanillaSpeed = 8;
    }

    // ------------------------------------------------------------------ //
    //  Accessors
    // ------------------------------------------------------------------ //

    public boolean isDebug() {
        return debug;
    }

    public int getDefaultVanillaSpeed() {
        return defaultVanillaSpeed;
    }

    /**
     * At least 1 once reload has run.
     */
    public int getMinSpeed() {
        return minSpeed;
    }

    /**
     * Never below getMinSpeed once reload has run.
     */
    public int getMaxSpeed() {
        return maxSpeed;
    }

    public boolean isAllowCustomSpeed() {
        return allowCustomSpeed;
    }

    public boolean isAllowFiltering() {
        return allowFiltering;
    }

    public boolean isAllowMetaFilters() {
        return allowMetaFilters;
    }

    public boolean isInvalidNameFallsBackToVanilla() {
        return invalidNameFallsBackToVanilla;
    }

    public boolean isRequirePermission() {
        return requirePermission;
    }

    public String getPermissionNode() {
        return permissionNode;
    }

    public boolean isCleanupOnChunkUnload() {
        return cleanupOnChunkUnload;
    }

    public int getMaxTrackedHoppers() {
        return maxTrackedHoppers;
    }

    public boolean isLogInvalidRules() {
        return logInvalidRules;
    }

    public String getPrefix() {
        return prefix;
    }
}
