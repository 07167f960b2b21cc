// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
