// Stand-in for the Paper server's API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) { super(map); }

    /** A missing file gives an empty configuration, as on the real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        try {
            map = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }
}
