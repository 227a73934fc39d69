/*
 * Handles player chat. A leading "!" makes a message global; without it, the message reaches only
 * players in the sender's world within a configured radius. In both modes, listeners who ignore
 * the sender are dropped. The viewer filter runs before the renderer and records, in a one-element
 * array, whether any non-spectator heard a local message. The renderer reads that flag to add a
 * notice under the sender's own copy. On quit, the player's reply target is removed from the
 * plugin's shared map.
 */
package com.veldalio.envionchat;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Collections;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

    private final MiniMessage mm = MiniMessage.miniMessage();
    private final EnvionChat plugin = EnvionChat.getInstance();

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Plain-text serialization drops any formatting the client sent, so the only markup left
        // is what MiniMessage parses below.
        String rawMessage = PlainTextComponentSerializer.plainText().serialize(event.message());

        boolean isGlobal = rawMessage.startsWith("!");
        if (isGlobal) {
            // For example, "!  hello" becomes "hello". A lone "!" becomes an empty global message.
            rawMessage = rawMessage.substring(1).trim();
        }

        Component finalMessageComponent;
        // Without this permission, text such as <red> is shown literally, because it is wrapped as
        // plain text instead of being parsed.
        if (player.hasPermission("envionchat.minimessage")) {
            finalMessageComponent = mm.deserialize(rawMessage);
        } else {
            finalMessageComponent = Component.text(rawMessage);
        }

        // The renderer's message argument is this replaced component, not the client's original.
        event.message(finalMessageComponent);

        int radius = plugin.getConfig().getInt("chat.local-radius", 100);
        boolean[] heardByNormalPlayer = {false}; // Массив используется для обхода ограничений Java при работе с лямбдами

        // Returning true removes the viewer. Non-player viewers such as the console are always
        // kept, and the sender always sees their own message.
        event.viewers().removeIf(viewer -> {
            if (viewer instanceof Player target) {
                if (target.equals(player)) return false;

                // Ignore sets are keyed by the listener and hold the players that listener
                // ignores. This check comes before the global test, so it applies in both modes.
                if (plugin.ignores.getOrDefault(target.getUniqueId(), Collections.emptySet()).contains(player.getUniqueId())) {
                    return true;
                }

                if (!isGlobal) {
                    // The world check must come first, because Bukkit's Location.distance throws
                    // when the two locations are in different worlds.
                    if (!target.getWorld().equals(player.getWorld())) {
                        return true;
                    }
                    if (target.getLocation().distance(player.getLocation()) > radius) {
                        return true;
                    }

                    // Spectators still receive the message but do not count as having heard it.
                    // The flag is only ever set in local mode.
                    if (target.getGameMode() != GameMode.SPECTATOR) {
                        heardByNormalPlayer[0] = true;
                    }
                }
            }
            return false;
        });

        // The renderer runs per viewer after the filter above, so it sees the final value of the
        // flag.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            boolean isConsole = viewer instanceof ConsoleCommandSender;
            String format;

            // Console formats come from the main config; player-facing formats come from the
            // language file.
            if (isGlobal) {
                format = isConsole
                        ? plugin.getConfig().getString("chat.format-console-global", "[GLOBAL] <player>: <message>")
                        : plugin.getLangConfig().getString("chat.global_format", "<aqua>[G] <white><player><gray>: <white><message>");
            } else {
                format = isConsole
                        ? plugin.getConfig().getString("chat.format-console-local", "[LOCAL] <player>: <message>")
                        : plugin.getLangConfig().getString("chat.local_format", "<blue>[L] <white><player><gray>: <gray><message>");
            }

            // The name is inserted unparsed so tags in a player name are not interpreted. The
            // message goes in as the component built earlier.
            Component formatted = mm.deserialize(format,
                    Placeholder.unparsed("player", player.getName()),
                    Placeholder.component("message", message));

            if (!isGlobal && viewer instanceof Player target) {
                // Only the sender's own copy of a local message gets the notice, and only when no
                // non-spectator was within range.
                if (target.equals(player) && !heardByNormalPlayer[0]) {
                    formatted = formatted.append(Component.newline())
                            .append(plugin.getMessage("chat.no_players_nearby"));
                }
            }

            return formatted;
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // This clears only the quitter's own entry. Players whose reply target is the quitter keep
        // it, and /reply then reports the player as not found.
        plugin.replyMap.remove(event.getPlayer().getUniqueId());
    }
}
