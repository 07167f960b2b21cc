// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

/**
 * Accepts any text, unlike Bukkit, which rejects invalid key characters.
 */
public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
