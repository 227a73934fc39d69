// Stand-in for the Paper server's API, not the real one.
package org.bukkit.command;

import java.util.List;

/** A command from plugin.yml, run by its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases) {
        super(name);
        this.aliases = aliases;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer, Bukkit tries the executor and then online player names. This stub
        // returns an empty list.
        List<String> list = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return list == null ? List.of() : list;
    }
}
