// Stand-in for the Paper server's API, not the real one.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID id;
    public Location location;
    public GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, Location location, PrintStream out) {
        super(name, out);
        // As an offline-mode server does, so a name keeps its UUID across restarts.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public World getWorld() { return location.world(); }
    public Location getLocation() { return location; }
    public GameMode getGameMode() { return gameMode; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + getName() + "] sound " + sound);
    }

    /** A real client would get the new command tree; the console has none to update. */
    public void updateCommands() {}
}
