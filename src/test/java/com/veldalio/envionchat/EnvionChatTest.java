/*
 * Drives the plugin end to end through the console server: each test types scripted lines for
 * joins, permissions, chat and commands, then compares the printed "[receiver] text" lines. The
 * server starts on the first call to type and is reused by later calls, so players and permissions
 * carry over between calls within a test. Setting server to null makes the next call start afresh
 * and load the plugin again from the same folder. A config written before a call is read at that
 * start or by the reload command.
 */
package com.veldalio.envionchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Types lines into the stand-in server, which loads the plug-in with plugin.yml from the build. */
class EnvionChatTest {

    /**
     * Each test gets its own folder, so config.yml and data.yml do not carry from one test to
     * another.
     */
    @TempDir
    Path dir;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Starts the server if it is not running, types the lines and returns what they printed. */
    private List<String> type(String... lines) throws Exception {
        if (server == null) {
            server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
            server.load(getClass().getClassLoader());
        }
        // Cleared after load, so the "Enabled" line and earlier calls' output are not returned.
        out.reset();
        // run ends by disabling the plug-in, which only saves data.yml, so it can run again.
        server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    private void writeConfig(String text) throws Exception {
        Files.createDirectories(dir.resolve("plugins/EnvionChat"));
        Files.writeString(dir.resolve("plugins/EnvionChat/config.yml"), text);
    }

    @Test
    void localChat() throws Exception {
        // A stands at the origin of world, so B at 100 blocks hears while C at 101 and D in the
        // nether do not.
        List<String> got = type("join A", "join B world 100 0 0", "join C world 101 0 0", "join D nether 0 0 0", "A: hi");
        assertEquals(List.of("[A] [L] A: hi", "[B] [L] A: hi", "[console] [LOCAL] A: hi"), got);
        // A spectator in range still hears it but is no listener.
        got = type("gamemode B spectator", "A: hi");
        assertEquals(List.of("[A] [L] A: hi", "Nobody is near enough to hear you.", "[B] [L] A: hi", "[console] [LOCAL] A: hi"), got);
    }

    @Test
    void globalChat() throws Exception {
        // A leading ! makes the message global, so B in another world still gets it, tagged [G].
        assertEquals(List.of("[A] [G] A: hi", "[B] [G] A: hi", "[console] [GLOBAL] A: hi"),
                type("join A", "join B nether 0 0 0", "A: ! hi"));
    }

    @Test
    void miniMessageOnlyWithPermission() throws Exception {
        // Only A holds the permission, so A's tags are parsed and B sees plain x, while B's tags
        // reach A as typed.
        List<String> got = type("join A", "join B", "perm A envionchat.minimessage", "A: <b>x</b>", "B: <b>x</b>");
        assertTrue(got.containsAll(List.of("[B] [L] A: x", "[A] [L] B: <b>x</b>")));
    }

    @Test
    void privateMessage() throws Exception {
        // /msg and /tell reach the same command as /pm, and the lowercase b still finds B.
        assertEquals(List.of("[C] Spy on.", "[A] [me -> B] hi <b>x</b>", "[B] [A -> me] hi <b>x</b>",
                "[B] sound BLOCK_NOTE_BLOCK_PLING", "[C] [Spy] A -> B: hi <b>x</b>", "[A] Usage: /pm <player> <message>",
                "[A] Player not online.", "[A] You cannot message yourself."),
                type("join A", "join B", "join C", "perm C envionchat.spy", "C: /spy on", "A: /msg b hi <b>x</b>",
                        "A: /pm B", "A: /pm Zed hi", "A: /tell A hi"));
    }

    @Test
    void reply() throws Exception {
        // The reply target is set by A's message to B, and it is lost once A quits.
        List<String> got = type("join A", "join B", "A: /r hi", "A: /pm B yo", "B: /r back", "quit A", "B: /r again");
        assertTrue(got.containsAll(List.of("[A] You have nobody to reply to.", "[A] [B -> me] back",
                "[B] Player not online.")));
    }

    @Test
    void ignoreToggles() throws Exception {
        // The second /ignore A undoes the first, so only the message sent after it reaches B.
        List<String> got = type("join A", "join B", "B: /ignore a", "A: !hi", "A: /pm B hi", "B: /ignore B",
                "B: /ignore A", "A: !again");
        assertTrue(got.containsAll(List.of("[B] You now ignore A.", "[A] They ignore you.",
                "[B] You cannot ignore yourself.", "[B] You no longer ignore A.", "[B] [G] A: again")));
        assertFalse(got.contains("[B] [G] A: hi"));
    }

    @Test
    void pmSoundOffAndOn() throws Exception {
        // Only the message sent after sound is back on plays a sound, so exactly one sound line
        // appears, and it is the last one.
        List<String> got = type("join A", "join B", "B: /pmsound off", "A: /pm B a", "B: /pmsound on", "A: /pm B b");
        assertEquals("[B] sound BLOCK_NOTE_BLOCK_PLING", got.get(got.size() - 1));
        assertEquals(1, got.stream().filter(line -> line.contains("sound BLOCK")).count());
    }

    @Test
    void spy() throws Exception {
        // The permission check comes before argument checks, and a repeated state is reported
        // rather than toggled.
        assertEquals(List.of("[A] No permission.", "[A] Usage: /spy <on|off>",
                "[A] Spy on.", "[A] Spy is already on.", "[A] Spy off.",
                "[A] Spy is already off.", "[A] Usage: /spy <on|off>"),
                type("join A", "A: /spy on", "perm A envionchat.spy", "A: /spy", "A: /spy on", "A: /spy on",
                        "A: /spy off", "A: /spy off", "A: /spy foo"));
    }

    @Test
    void reloadPicksUpConfigEdit() throws Exception {
        // The reload is refused without the permission, and tab completion offers nothing for an
        // argument that is not a prefix of reload.
        assertEquals(List.of("[A] No permission.", "[A] tab: reload", "[A] tab: "),
                type("join A", "A: /envionchat reload", "tab A /envionchat r", "tab A /envionchat x"));
        writeConfig("custom-commands:\n  /info: [Info]\n");
        assertEquals(List.of("[A] EnvionChat reloaded.", "[A] Info", "[console] Usage: /envionchat reload"),
                type("perm A envionchat.reload", "A: /envionchat reload", "A: /info", "/envionchat"));
    }

    @Test
    void customCommand() throws Exception {
        assertEquals(List.of("[A] Server rules", "[A] 1. Be kind.", "[A] 2. No spam."), type("join A", "A: /rules"));
    }

    @Test
    void languageFromConfigFallsBackToEnglish() throws Exception {
        writeConfig("language: ru\n");
        // The config is written before the first start, so the plugin loads with it. An unknown
        // code later falls back to English.
        assertEquals(List.of("[A] Использование: /pm <игрок> <сообщение>"), type("join A", "A: /pm"));
        writeConfig("language: xx\n");
        assertEquals(List.of("[console] EnvionChat reloaded."), type("/envionchat reload"));
    }

    @Test
    void dataSurvivesRestart() throws Exception {
        type("join A", "join B", "join C", "perm A envionchat.spy", "A: /spy on", "C: /pmsound off", "B: /ignore C");
        // The new server reads data.yml again, and the expected lines prove it: A still spies, C
        // hears no sound, and C's message to B is refused.
        server = null;
        assertEquals(List.of("[B] [me -> C] y", "[C] [B -> me] y", "[A] [Spy] B -> C: y", "[C] They ignore you."),
                type("join A", "join B", "join C", "B: /pm C y", "C: /pm B z"));
    }

    @Test
    void consoleCannotUsePlayerCommands() throws Exception {
        List<String> got = type("/pm B hi", "/r hi", "/ignore B", "/pmsound on", "/spy on");
        // All five commands answer the console the same way.
        assertEquals(5, got.stream().filter("[console] Players only."::equals).count());
    }
}
