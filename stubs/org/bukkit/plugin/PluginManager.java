// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);

    /** Runs the registered handlers in priority order, skipping ignoreCancelled ones once cancelled. */
    void callEvent(Event event);
}
