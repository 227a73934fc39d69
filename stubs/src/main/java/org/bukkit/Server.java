// Stand-in for the Paper server's API, not the real one; also the console server that the README describes.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    private final PrintStream out;
    private final ConsoleCommandSender console;
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandMap commandMap = new CommandMap();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new ConsoleCommandSender(out);
        // Unlike Bukkit.setServer, which refuses a second server, each new Server overwrites this
        // static field, which is what lets a test restart.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public CommandMap getCommandMap() { return commandMap; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }

    /** Enables the plug-in whose plugin.yml and classes the loader holds. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        // Only aliases are read from each command entry, so plugin.yml permission and usage
        // settings have no effect here, unlike on a real server.
        commands.forEach((command, options) -> commandMap.register(name.toLowerCase(),
                new PluginCommand(command, options == null ? List.of() : (List<String>) options.getOrDefault("aliases", List.of()))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, loader);
        plugins.add(plugin);
        plugin.onEnable();
        console.sendMessage(Component.text("Enabled " + name));
    }

    /** Handles each line until "stop" or the end of the input, then disables the plug-ins. */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            try {
                if (!line.isBlank()) handle(line);
            } catch (IllegalArgumentException e) {
                console.sendMessage(Component.text(e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        plugins.forEach(JavaPlugin::onDisable);
    }

    private void handle(String line) throws Exception {
        String[] word = line.strip().split(" +");
        if (word[0].startsWith("/")) {
            dispatch(console, line.strip().substring(1));
        } else if (word[0].endsWith(":")) {
            Player player = player(word[0].substring(0, word[0].length() - 1));
            String text = line.strip().substring(word[0].length()).strip();
            if (text.startsWith("/")) dispatch(player, text.substring(1));
            else chat(player, text);
        } else switch (word[0]) {
            case "join" -> players.put(word[1].toLowerCase(),
                    new Player(word[1], word.length > 2 ? location(word) : new Location(new World("world"), 0, 0, 0), out));
            case "tp" -> player(word[1]).location = location(word);
            case "gamemode" -> player(word[1]).gameMode = GameMode.valueOf(word[2].toUpperCase());
            case "perm" -> player(word[1]).permissions.add(word[2]);
            case "tab" -> {
                Player player = player(word[1]);
                // Split with -1 so a trailing space asks for the next argument.
                String[] typed = line.substring(line.indexOf('/') + 1).split(" +", -1);
                player.sendMessage(Component.text("tab: " + String.join(", ",
                        command(typed[0]).tabComplete(player, typed[0], Arrays.copyOfRange(typed, 1, typed.length)))));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(word[1])));
                players.remove(word[1].toLowerCase());
            }
            default -> throw new IllegalArgumentException("Unknown action: " + word[0]);
        }
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException("Unknown player: " + name);
        return player;
    }

    private Command command(String label) {
        Command command = commandMap.getCommand(label);
        if (command == null) throw new IllegalArgumentException("Unknown command: /" + label);
        return command;
    }

    private static Location location(String[] word) {
        return new Location(new World(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]), Double.parseDouble(word[5]));
    }

    private void dispatch(CommandSender sender, String text) {
        String[] word = text.split(" +");
        command(word[0]).execute(sender, word[0], Arrays.copyOfRange(word, 1, word.length));
    }

    /** Every online player and the console view the chat; each viewer left gets the renderer's copy. */
    private void chat(Player player, String text) throws ReflectiveOperationException {
        Set<Audience> viewers = new LinkedHashSet<>(players.values());
        viewers.add(console);
        AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(text));
        // This is called synchronously on the thread reading input, whereas Paper fires this event
        // asynchronously for player chat.
        pluginManager.callEvent(event);
        for (Audience viewer : viewers) {
            viewer.sendMessage(event.renderer().render(player, Component.text(player.getName()), event.message(), viewer));
        }
    }
}
