// Stand-in for the Paper API (stubs/), not a Minecraft server: only the members Woppers calls.
package org.bukkit.command;

import java.util.List;

/** A command that plugin.yml declares, run by the executor and completer the plug-in sets. */
public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No permission check or usage message here, unlike Paper.
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
