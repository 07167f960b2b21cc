// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    boolean hasPermission(String name);

    void sendMessage(Component message);
}
