// Stand-in for the Paper server's API, not the real one.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    /** Online players only, the name matched without regard to case. */
    public static Player getPlayer(String name) { return server.players.get(name.toLowerCase()); }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
