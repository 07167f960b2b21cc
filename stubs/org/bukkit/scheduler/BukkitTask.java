// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();

    boolean isCancelled();
}
