/*
 * Answers /envionchat by first requiring reload as the first argument, in any case, and otherwise
 * sending the usage message. It then requires envionchat.reload, and only after that reloads the
 * plugin and confirms. Every branch returns true, so the server never adds usage text of its own.
 * Message texts come from the plugin by key.
 */
package com.veldalio.envionchat;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Executor and tab completer of /envionchat, whose only subcommand is reload.
 */
public class CommandManager implements CommandExecutor, TabCompleter {

    private final EnvionChat plugin = EnvionChat.getInstance();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.getMessage("general.plugin_usage"));
            return true;
        }
        if (!sender.hasPermission("envionchat.reload")) {
            sender.sendMessage(plugin.getMessage("errors.no_permission"));
            return true;
        }
        plugin.reloadPlugin();
        // Sent after the reload, so it already comes in the newly chosen language.
        sender.sendMessage(plugin.getMessage("general.reloaded"));
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Case is ignored, so R also matches. An empty argument, as after a trailing space, is a
        // prefix of reload and offers it too. Any later argument gets nothing.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }
}
