// Stand-in for the Paper server's API, not the real one.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/**
 * Unlike Paper's event, this one cannot be cancelled, and a viewer removed from viewers simply
 * gets no copy.
 */
public class AsyncChatEvent {
    private final Player player;
    private final Set<Audience> viewers;
    private Component message;
    // Without a listener's renderer, a viewer sees "name: message".
    private ChatRenderer renderer = (source, name, message, viewer) -> name.append(Component.text(": ")).append(message);

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        this.player = player;
        this.viewers = viewers;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Component message() { return message; }
    public void message(Component message) { this.message = message; }
    public Set<Audience> viewers() { return viewers; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
}
