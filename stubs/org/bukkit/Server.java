// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    String getVersion();

    int getCurrentTick();
}
