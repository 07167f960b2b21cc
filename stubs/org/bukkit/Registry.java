// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

public interface Registry<T> {

    T get(NamespacedKey key);
}
