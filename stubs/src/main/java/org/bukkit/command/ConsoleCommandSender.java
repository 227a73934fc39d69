// Stand-in for the Paper server's API, not the real one.
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender(PrintStream out) { super("console", out); }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
