// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {

    String getVersion();
}
