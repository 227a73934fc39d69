/*
 * One executor serves several player commands, chosen by the command's name, and rejects
 * non-player senders. The commands toggle entries in the plugin's shared reply, ignore, sound and
 * spy collections. sendPrivateMessage delivers a message: it checks ignores, records both players
 * as each other's reply target, sends formatted copies, plays a sound, and forwards a copy to
 * spies. Every path returns true, so Bukkit never prints the usage text itself.
 */
package com.veldalio.envionchat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerCommands implements CommandExecutor {

    private final EnvionChat plugin = EnvionChat.getInstance();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("errors.only_players"));
            return true;
        }

        // This is the command's registered name, not the label typed, so an alias arrives under
        // its main name.
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "pm", "msg", "w", "tell", "m" -> {
                if (args.length < 2) {
                    player.sendMessage(plugin.getMessage("pm.usage"));
                    return true;
                }
                // Returns null unless a matching player is online.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    player.sendMessage(plugin.getMessage("errors.player_not_found"));
                    return true;
                }
                if (target.equals(player)) {
                    player.sendMessage(plugin.getMessage("errors.pm_self"));
                    return true;
                }
                // Takes the text after the first argument. For args "Alex", "hi", "there", the
                // join gives "Alex hi there", and substring(5) skips the name plus one space,
                // leaving "hi there".
                String message = String.join(" ", args).substring(args[0].length() + 1);
                sendPrivateMessage(player, target, message);
            }
            case "reply", "r" -> {
                if (args.length == 0) {
                    player.sendMessage(plugin.getMessage("general.reply_usage")); return true;
                }
                // The target is whoever this player last messaged or was messaged by.
                if (!plugin.replyMap.containsKey(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessage("general.reply_no_target")); return true;
                }
                // An offline partner gives "not found", but the map entry is kept for later.
                Player replyTarget = Bukkit.getPlayer(plugin.replyMap.get(player.getUniqueId()));
                if (replyTarget == null) {
                    player.sendMessage(plugin.getMessage("errors.player_not_found")); return true;
                }
                sendPrivateMessage(player, replyTarget, String.join(" ", args));
            }
            case "ignore" -> {
                if (args.length == 0) {
                    player.sendMessage(plugin.getMessage("ignore.usage")); return true;
                }
                Player ignoreTarget = Bukkit.getPlayer(args[0]);
                if (ignoreTarget == null) {
                    player.sendMessage(plugin.getMessage("errors.player_not_found")); return true;
                }
                if (ignoreTarget.equals(player)) {
                    player.sendMessage(plugin.getMessage("ignore.self")); return true;
                }

                // putIfAbsent creates the empty concurrent set only on a player's first /ignore.
                plugin.ignores.putIfAbsent(player.getUniqueId(), ConcurrentHashMap.newKeySet());
                Set<UUID> ignoreList = plugin.ignores.get(player.getUniqueId());

                // Repeating /ignore on the same player toggles: the first call adds them, the
                // second removes them.
                if (ignoreList.contains(ignoreTarget.getUniqueId())) {
                    ignoreList.remove(ignoreTarget.getUniqueId());
                    player.sendMessage(plugin.getMessage("ignore.removed", Placeholder.unparsed("player", ignoreTarget.getName())));
                } else {
                    ignoreList.add(ignoreTarget.getUniqueId());
                    player.sendMessage(plugin.getMessage("ignore.added", Placeholder.unparsed("player", ignoreTarget.getName())));
                }
            }
            case "pmsound" -> {
                if (args.length == 0) {
                    player.sendMessage(plugin.getMessage("pm.sound_usage")); return true;
                }
                if (args[0].equalsIgnoreCase("on")) {
                    // Both branches act on a set, so repeating on or off changes nothing and just
                    // repeats the confirmation.
                    plugin.soundDisabled.remove(player.getUniqueId());
                    player.sendMessage(plugin.getMessage("pm.sound_enabled"));
                } else if (args[0].equalsIgnoreCase("off")) {
                    plugin.soundDisabled.add(player.getUniqueId());
                    player.sendMessage(plugin.getMessage("pm.sound_disabled"));
                } else {
                    player.sendMessage(plugin.getMessage("pm.sound_usage"));
                }
            }
            case "spy" -> {
                // Unlike pmsound, spy needs a permission. An argument other than on or off gets the
                // usage, as with pmsound.
                if (!player.hasPermission("envionchat.spy")) {
                    player.sendMessage(plugin.getMessage("errors.no_permission")); return true;
                }
                if (args.length == 0) {
                    player.sendMessage(plugin.getMessage("spy.usage")); return true;
                }
                if (args[0].equalsIgnoreCase("on")) {
                    // Unlike pmsound, spy reports when the requested state is already set.
                    if (plugin.spies.contains(player.getUniqueId())) {
                        player.sendMessage(plugin.getMessage("spy.already_enabled"));
                    } else {
                        plugin.spies.add(player.getUniqueId());
                        player.sendMessage(plugin.getMessage("spy.enabled"));
                    }
                } else if (args[0].equalsIgnoreCase("off")) {
                    if (!plugin.spies.contains(player.getUniqueId())) {
                        player.sendMessage(plugin.getMessage("spy.already_disabled"));
                    } else {
                        plugin.spies.remove(player.getUniqueId());
                        player.sendMessage(plugin.getMessage("spy.disabled"));
                    }
                } else {
                    player.sendMessage(plugin.getMessage("spy.usage"));
                }
            }
        }
        return true;
    }

    /**
     * Delivers one private message. If the recipient ignores the sender, only an error goes back
     * to the sender, and the reply map is left unchanged.
     */
    private void sendPrivateMessage(Player sender, Player target, String message) {
        if (plugin.ignores.containsKey(target.getUniqueId()) && plugin.ignores.get(target.getUniqueId()).contains(sender.getUniqueId())) {
            sender.sendMessage(plugin.getMessage("errors.ignored"));
            return;
        }

        // Both directions are recorded so either player can answer with /reply.
        plugin.replyMap.put(sender.getUniqueId(), target.getUniqueId());
        plugin.replyMap.put(target.getUniqueId(), sender.getUniqueId());

        // Wrapped as plain text, so tags in a private message are shown literally regardless of
        // permissions.
        Component messageComp = Component.text(message);

        sender.sendMessage(plugin.getMessage("pm.sender",
                Placeholder.unparsed("recipient", target.getName()),
                Placeholder.component("message", messageComp)));
        target.sendMessage(plugin.getMessage("pm.recipient",
                Placeholder.unparsed("sender", sender.getName()),
                Placeholder.component("message", messageComp)));

        if (!plugin.soundDisabled.contains(target.getUniqueId())) {
            // Volume 1 at pitch 1.5, played only at the recipient's location.
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
        }

        Component spyMessage = plugin.getMessage("spy.format",
                Placeholder.unparsed("sender", sender.getName()),
                Placeholder.unparsed("recipient", target.getName()),
                Placeholder.component("message", messageComp));

        // Offline spies stay in the set and are skipped here. Spies who are the sender or
        // recipient get no duplicate copy.
        for (UUID spyId : plugin.spies) {
            Player spy = Bukkit.getPlayer(spyId);
            if (spy != null && !spy.equals(sender) && !spy.equals(target)) {
                spy.sendMessage(spyMessage);
            }
        }
    }
}
