package dev.tallania.woppers.util;

import dev.tallania.woppers.WoppersPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;

/**
 * Utility for sending MiniMessage-formatted messages to CommandSenders.
 */
public final class MessageUtil {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private MessageUtil() {}

    /**
     * Sends a MiniMessage string to the given CommandSender with the plugin prefix.
     */
    public static void send(CommandSender sender, String message) {
        WoppersPlugin plugin = WoppersPlugin.getInstance();
        // Without a plugin instance the prefix is empty and the message still sends.
        String prefix = plugin != null ? plugin.getConfigManager().getPrefix() : "";
        // The prefix is joined before parsing, so tags left open in the prefix also style the
        // message.
        Component component = MM.deserialize(prefix + message);
        sender.sendMessage(component);
    }

    /**
     * Logs a message only when debug mode is enabled.
     */
    public static void debug(String message) {
        WoppersPlugin plugin = WoppersPlugin.getInstance();
        // Returns silently when no plugin instance exists, so calls made before enable or after
        // disable are dropped.
        if (plugin != null && plugin.getConfigManager().isDebug()) {
            // The message goes in as a placeholder argument, so braces in it are not read as
            // further placeholders.
            plugin.getSLF4JLogger().info("[DEBUG] {}", message);
        }
    }

    /**
     * Parses a MiniMessage string into a {@link Component} without sending.
     */
    public static Component translate(String text) {
        return MM.deserialize(text);
    }
}
