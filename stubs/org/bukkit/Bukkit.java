// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static void setServer(Server server) {
        // Replaces any earlier server, unlike Bukkit, which throws once one is set.
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static int getCurrentTick() {
        return server.getCurrentTick();
    }
}
