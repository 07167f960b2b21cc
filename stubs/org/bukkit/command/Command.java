// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.command;

public abstract class Command {

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
