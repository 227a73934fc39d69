// Stand-in for the Paper server's API, not the real one.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> known = new HashMap<>();

    /** The name and aliases go to the first command that takes them; prefix:label always does. */
    public void register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(command.aliases);
        labels.add(0, command.getName());
        for (String label : labels) {
            known.put(fallbackPrefix + ":" + label.toLowerCase(), command);
            known.putIfAbsent(label.toLowerCase(), command);
        }
    }

    public Command getCommand(String label) { return known.get(label.toLowerCase()); }
}
