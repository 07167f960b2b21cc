/*
 * Handles the /woppers command and its tab completion. onCommand lowercases the first argument and
 * sends it to reload, info, parse or help. No arguments shows help, and any other word gets an
 * error message. Reload and parse check their permissions before acting, while info and help do
 * not. Reload and info go through the plugin's ConfigManager. Parse runs RuleParser directly on
 * the typed text and prints the resulting rule without touching any hopper. All output goes
 * through MessageUtil as tag-formatted strings.
 */
package dev.tallania.woppers.command;

import dev.tallania.woppers.WoppersPlugin;
import dev.tallania.woppers.config.ConfigManager;
import dev.tallania.woppers.model.HopperRule;
import dev.tallania.woppers.parser.RuleParser;
import dev.tallania.woppers.util.MessageUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /woppers — admin command for Woppers.
 * <p>
 * Sub-commands:
 * <ul>
 *   <li>{@code /woppers reload}          — reload config (woppers.reload)</li>
 *   <li>{@code /woppers info}            — plugin status</li>
 *   <li>{@code /woppers parse <name>}    — show how a hopper name would be parsed (woppers.parse)</li>
 *   <li>{@code /woppers help}            — naming guide</li>
 * </ul>
 */
public final class WoppersCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion offers these in this order. They are lowercase so that the prefix match
     * against the lowercased argument works.
     */
    private static final List<String> SUB_COMMANDS = List.of("reload", "info", "parse", "help");

    private final WoppersPlugin plugin;

    public WoppersCommand(WoppersPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so the server never falls back to printing the usage text from
     * the command declaration; errors are reported by message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Matching is case-insensitive, so 'RELOAD' and 'Reload' both reach handleReload.
        return switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "info" -> handleInfo(sender);
            case "parse" -> handleParse(sender, args);
            case "help" -> {
                sendHelp(sender);
                yield true;
            }
            default -> {
                MessageUtil.send(sender, "<red>Unknown sub-command. Use <yellow>/woppers help<red>.");
                yield true;
            }
        };
    }

    // ------------------------------------------------------------------ //
    //  Sub-commands
    // ------------------------------------------------------------------ //

    private boolean handleReload(CommandSender sender) {
        // A sender without woppers.reload gets a message and true, so the command still counts as
        // handled and the config is left untouched.
        if (!sender.hasPermission("woppers.reload")) {
            MessageUtil.send(sender, "<red>You don't have permission to do that.");
            return true;
        }
        // Re-reads the file and replaces every cached value, so later lookups through
        // getConfigManager see the new values.
        plugin.getConfigManager().reload();
        MessageUtil.send(sender, "<green>Configuration reloaded successfully.");
        return true;
    }

    /**
     * Values come from the config manager's cache, so they match the last reload, including the
     * clamped min and max speeds.
     */
    private boolean handleInfo(CommandSender sender) {
        ConfigManager cfg = plugin.getConfigManager();
        MessageUtil.send(sender, "<gold>=== Woppers Info ===");
        MessageUtil.send(sender, "<gray>Version: <white>" + plugin.getPluginMeta().getVersion());
        MessageUtil.send(sender, "<gray>Platform: <white>Paper 26.1.2");
        MessageUtil.send(sender, "<gray>Author: <white>ExampleDev");
        MessageUtil.send(sender, "<gray>Filtering: " + (cfg.isAllowFiltering() ? "<green>Enabled" : "<red>Disabled"));
        MessageUtil.send(sender, "<gray>Custom Speed: " + (cfg.isAllowCustomSpeed() ? "<green>Enabled" : "<red>Disabled"));
        MessageUtil.send(sender, "<gray>Meta Filters: " + (cfg.isAllowMetaFilters() ? "<green>Enabled" : "<red>Disabled"));
        MessageUtil.send(sender, "<gray>Min Speed: <white>" + cfg.getMinSpeed() + " ticks");
        MessageUtil.send(sender, "<gray>Max Speed: <white>" + cfg.getMaxSpeed() + " ticks");
        MessageUtil.send(sender, "<gray>Debug: " + (cfg.isDebug() ? "<green>Enabled" : "<red>Disabled"));
        return true;
    }

    private boolean handleParse(CommandSender sender, String[] args) {
        if (!sender.hasPermission("woppers.parse")) {
            MessageUtil.send(sender, "<red>You don't have permission to do that.");
            return true;
        }
        // args[0] is 'parse' itself, so at least one more token is needed to form a name.
        if (args.length < 2) {
            MessageUtil.send(sender, "<red>Usage: <yellow>/woppers parse <hopper_name>");
            MessageUtil.send(sender, "<gray>Example: <yellow>/woppers parse iron_ingot / 10");
            return true;
        }

        // Tokens after 'parse' are joined again with single spaces, so '/woppers parse iron_ingot
        // / 10' yields 'iron_ingot / 10'.
        String rawName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // The same string is passed for both arguments. A null result means the text is not a
        // valid rule.
        HopperRule rule = RuleParser.parse(rawName, rawName);

        MessageUtil.send(sender, "<gold>=== Parse Result: '<white>" + rawName + "<gold>' ===");
        if (rule == null) {
            MessageUtil.send(sender, "<red>Result: <white>INVALID — not a valid Woppers rule");
            MessageUtil.send(sender, "<gray>The hopper will use vanilla behaviour.");
        } else {
            MessageUtil.send(sender, "<green>Result: <white>VALID");
            // The material name is read only for non-wildcard rules. A wildcard rule prints '*'
            // instead.
            MessageUtil.send(sender, "<gray>Material Filter: <white>" + (rule.isWildcardMaterial() ? "* (allow all items)" : rule.getMaterial().name()));
            MessageUtil.send(sender, "<gray>Speed: <white>" + (rule.isVanillaSpeed() ? "* (vanilla, 8 ticks)" : rule.getSpeed() + " ticks"));
            // Conditions are listed only when the rule has any, one line per condition with its
            // type, key and value.
            if (!rule.getConditions().isEmpty()) {
                MessageUtil.send(sender, "<gray>Conditions (" + rule.getConditions().size() + "):");
                rule.getConditions().forEach(c ->
                        MessageUtil.send(sender, "  <gray>- " + c.getType() + " / key=" + c.getKey() + " / value=" + c.getValue()));
            }
        }
        return true;
    }

    /**
     * Fixed text that depends on no config or permission. It is also the reply to a bare /woppers.
     */
    private void sendHelp(CommandSender sender) {
        MessageUtil.send(sender, "<gold>=== Woppers Naming Format ===");
        MessageUtil.send(sender, "<gray>Rename a hopper in an anvil using:");
        MessageUtil.send(sender, "<yellow>  <filter> / <speed>");
        MessageUtil.send(sender, "");
        MessageUtil.send(sender, "<gold>Examples:");
        MessageUtil.send(sender, "<yellow>  iron_ingot / *       <gray>→ Filter iron ingots, vanilla speed");
        MessageUtil.send(sender, "<yellow>  iron_ingot / 10      <gray>→ Filter iron ingots, speed 10 ticks");
        MessageUtil.send(sender, "<yellow>  * / 10               <gray>→ Allow all items, speed 10 ticks");
        MessageUtil.send(sender, "<yellow>  diamond_sword / *    <gray>→ Filter diamond swords");
        MessageUtil.send(sender, "<yellow>  diamond_sword{enchants:[mending]} / 8");
        MessageUtil.send(sender, "<yellow>  diamond_sword{enchants:[mending:1,sharpness:5]} / 8");
        MessageUtil.send(sender, "<yellow>  diamond_sword{custom_model_data:123} / 8");
        MessageUtil.send(sender, "<yellow>  diamond_sword{name:\"Excalibur\"} / 8");
        MessageUtil.send(sender, "<yellow>  diamond_sword{lore_contains:\"Special\"} / 8");
        MessageUtil.send(sender, "");
        MessageUtil.send(sender, "<gray>Speed = cooldown in ticks. Lower = faster. <yellow>* = vanilla (8 ticks).");
        MessageUtil.send(sender, "<gold>Commands:");
        MessageUtil.send(sender, "<yellow>  /woppers reload  <gray>— reload config");
        MessageUtil.send(sender, "<yellow>  /woppers info    <gray>— show plugin status");
        MessageUtil.send(sender, "<yellow>  /woppers parse <name>  <gray>— inspect a rule");
    }

    // ------------------------------------------------------------------ //
    //  Tab completion
    // ------------------------------------------------------------------ //

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // First argument: offer the sub-commands that start with what was typed, compared in
        // lowercase. An empty argument matches all four, and 're' gives only 'reload'.
        if (args.length == 1) {
            return SUB_COMMANDS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .toList();
        }
        // Second argument after parse: fixed sample rule names, whatever has been typed so far.
        if (args.length == 2 && args[0].equalsIgnoreCase("parse")) {
            return List.of("iron_ingot / *", "* / 10", "diamond_sword{enchants:[mending]} / 8");
        }
        // No suggestions for other positions or sub-commands.
        return List.of();
    }
}
