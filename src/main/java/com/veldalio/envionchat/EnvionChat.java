/*
 * Plugin entry point that holds the shared state read by ChatListener and PlayerCommands through
 * getInstance: reply partners, spies, players with the message sound off, and per-player ignore
 * sets. On enable it copies the default config and both language files, loads the language and
 * data.yml, wires up the listener and command executors, and registers commands defined in the
 * config. Spies, sound settings and ignores are written to data.yml on disable. Reply partners
 * live only in memory.
 */
package com.veldalio.envionchat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class EnvionChat extends JavaPlugin {

    private static EnvionChat instance;

    /**
     * Holds each player's last private-message partner in both directions, filled by
     * sendPrivateMessage.
     */
    public Map<UUID, UUID> replyMap = new HashMap<>();
    public Set<UUID> spies = new HashSet<>();
    public Set<UUID> soundDisabled = new HashSet<>();
    /**
     * The value sets are concurrent, and this map is read from the chat filter as well as by
     * commands.
     */
    public Map<UUID, Set<UUID>> ignores = new ConcurrentHashMap<>();

    private File dataFile;
    private FileConfiguration dataConfig;
    private FileConfiguration langConfig;

    @Override
    public void onEnable() {
        // This must run before the listener and executors are constructed, because their field
        // initializers call getInstance().
        instance = this;
        saveDefaultConfig();
        // With false, existing files on disk are not overwritten, so edited language files survive
        // restarts.
        saveResource("languages/en.yml", false);
        saveResource("languages/ru.yml", false);
        loadLanguage();
        loadData();

        getServer().getPluginManager().registerEvents(new ChatListener(), this);
        CommandManager cmdManager = new CommandManager();
        getCommand("envionchat").setExecutor(cmdManager);
        getCommand("envionchat").setTabCompleter(cmdManager);

        PlayerCommands pc = new PlayerCommands();
        getCommand("pm").setExecutor(pc);
        getCommand("reply").setExecutor(pc);
        getCommand("pmsound").setExecutor(pc);
        getCommand("ignore").setExecutor(pc);
        getCommand("spy").setExecutor(pc);

        registerCustomCommands();
    }

    @Override
    public void onDisable() {
        saveData();
    }

    /**
     * Rereads config and language and registers custom commands again. data.yml and the in-memory
     * sets are left untouched.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadLanguage();
        registerCustomCommands();
    }

    private void loadLanguage() {
        // For example, language "ru" loads languages/ru.yml. A missing file falls back to en.yml.
        String lang = getConfig().getString("language", "en");
        File langFile = new File(getDataFolder(), "languages/" + lang + ".yml");
        if (!langFile.exists()) {
            getLogger().warning("Language file " + lang + ".yml not found, falling back to en.yml");
            langFile = new File(getDataFolder(), "languages/en.yml");
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
    }

    public FileConfiguration getLangConfig() {
        return langConfig;
    }

    /**
     * A missing key yields red text naming the path. Resolvers fill placeholders such as <player>.
     */
    public Component getMessage(String path, TagResolver... resolvers) {
        if (langConfig == null) return Component.text("Message error");
        String text = langConfig.getString(path, "<red>Missing message: " + path);
        return MiniMessage.miniMessage().deserialize(text, resolvers);
    }

    /**
     * Each list stores UUIDs as strings. The ignores section is keyed by the ignoring player's
     * UUID.
     */
    private void loadData() {
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException e) {}
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("spies")) {
            dataConfig.getStringList("spies").forEach(s -> spies.add(UUID.fromString(s)));
        }
        if (dataConfig.contains("soundDisabled")) {
            dataConfig.getStringList("soundDisabled").forEach(s -> soundDisabled.add(UUID.fromString(s)));
        }
        if (dataConfig.contains("ignores")) {
            for (String userStr : dataConfig.getConfigurationSection("ignores").getKeys(false)) {
                // A concurrent set is used, the same kind PlayerCommands creates, because the chat
                // filter reads these sets.
                Set<UUID> ignoredSet = ConcurrentHashMap.newKeySet();
                dataConfig.getStringList("ignores." + userStr).forEach(s -> ignoredSet.add(UUID.fromString(s)));
                ignores.put(UUID.fromString(userStr), ignoredSet);
            }
        }
    }

    public void saveData() {
        dataConfig.set("spies", spies.stream().map(UUID::toString).toList());
        dataConfig.set("soundDisabled", soundDisabled.stream().map(UUID::toString).toList());

        // Clearing the section first drops players whose entries no longer exist in the map.
        dataConfig.set("ignores", null);
        for (Map.Entry<UUID, Set<UUID>> entry : ignores.entrySet()) {
            dataConfig.set("ignores." + entry.getKey().toString(), entry.getValue().stream().map(UUID::toString).toList());
        }

        try { dataConfig.save(dataFile); } catch (IOException e) {}
    }

    @SuppressWarnings("PatternValidation")
    public void registerCustomCommands() {
        FileConfiguration config = getConfig();
        if (config.contains("custom-commands")) {
            for (String cmdKey : config.getConfigurationSection("custom-commands").getKeys(false)) {
                String cmdName = cmdKey.startsWith("/") ? cmdKey.substring(1) : cmdKey;

                Command customCommand = new Command(cmdName) {
                    @Override
                    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
                        // Lines are re-read from the config on each run, so edits take effect
                        // after a reload. A key removed from the config makes the command do
                        // nothing.
                        if (!EnvionChat.getInstance().getConfig().contains("custom-commands." + cmdKey)) return true;
                        List<String> lines = EnvionChat.getInstance().getConfig().getStringList("custom-commands." + cmdKey);
                        for (String line : lines) {
                            sender.sendMessage(MiniMessage.miniMessage().deserialize(line));
                        }
                        return true;
                    }
                };
                getServer().getCommandMap().register("envionchat", customCommand);
            }
        }
        // Resends the command tree so clients' tab completion sees the newly registered commands.
        for (Player p : getServer().getOnlinePlayers()) {
            p.updateCommands();
        }
    }

    public static EnvionChat getInstance() {
        return instance;
    }
}
