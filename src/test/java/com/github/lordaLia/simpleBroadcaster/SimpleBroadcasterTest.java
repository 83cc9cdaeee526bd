package com.github.lordaLia.simpleBroadcaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs the plugin from the build's output on the stand-in server, in a fresh folder, with
 * the operator Steve online, and reads what the console printed (players' lines included).
 */
class SimpleBroadcasterTest {

    /**
     * Frame line printed above and below each chat broadcast, as the expected message lines show.
     */
    static final String LINE = "----------------------------";
    static HttpServer updates;
    /**
     * Static because the handler lambda reads it on every request; a test sets it before start()
     * to choose the reply.
     */
    static String published;

    /**
     * JUnit gives each test a new empty folder, so files written by one test never reach the next.
     */
    @TempDir
    File root;
    Server server;

    @BeforeAll
    static void startUpdateServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            // Read per request, so the reply follows the current test's value; for an empty string
            // the length 0 makes this HttpServer use chunked encoding, which still ends in an
            // empty body.
            byte[] body = published.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        updates.start();
        // getPort gives the port actually bound, not the 0 asked for, and it is set before any
        // test starts the plugin.
        System.setProperty("simplebroadcaster.updateUrl", "http://127.0.0.1:" + updates.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopUpdateServer() {
        updates.stop(0);
    }

    @BeforeEach
    void publishTheRunningVersion() {
        // Resets the reply so a test that publishes another version does not change the next test.
        published = "2.1.0";
    }

    List<String> start() throws Exception {
        // Files under root persist across start() calls in one test, so a second start sees what
        // the first one wrote; the constructor also makes this the server Bukkit hands out.
        server = new Server(root);
        server.load(new File("target/classes"));
        // Steve joins only after enabling and as an operator, so join listeners and operator-only
        // notices reach him.
        server.join("Steve", true);
        return since(0);
    }

    /** The console's lines from the given one on, without colours. */
    List<String> since(int from) {
        // server.console keeps the § codes; only this copy is stripped, so raw lines can still be
        // read from server.console.
        return server.console.subList(from, server.console.size()).stream().map(ChatColor::stripColor).toList();
    }

    List<String> type(String line) {
        // The size is taken first so that only lines printed by this command come back.
        int from = server.console.size();
        server.type(line);
        return since(from);
    }

    List<String> tick(int ticks) {
        int from = server.console.size();
        server.tick(ticks);
        return since(from);
    }

    Path file(String name) {
        return root.toPath().resolve("plugins/SimpleBroadcaster/" + name);
    }

    /** Before the start, the bundled file is copied first. */
    void edit(String name, String from, String to) throws IOException {
        // Before start() there is no data folder yet; copying the bundled file lets the edit work
        // on its text, and the plugin then finds the file already present.
        if (!Files.exists(file(name))) {
            Files.createDirectories(file(name).getParent());
            Files.copy(Path.of("target/classes", name), file(name));
        }
        // String.replace changes every occurrence and does nothing when from is absent, so a
        // mistyped from silently leaves the file as it was.
        Files.writeString(file(name), Files.readString(file(name)).replace(from, to));
    }

    // ===== one test a job =====

    @Test
    void enableWritesTheFilesAndStartsEveryBroadcast() throws Exception {
        List<String> lines = start();
        assertEquals("[SimpleBroadcaster] Enabled. Version: 2.1.0", lines.get(0));
        for (String name : List.of("config.yml", "messages.yml", "titles.yml", "hotbar.yml", "bossbar.yml")) {
            assertTrue(Files.exists(file(name)), name);
        }
        assertTrue(Files.readString(file("titles.yml")).contains("We hope you are doing well"));
        // With the bundled config no broadcast reports itself disabled.
        assertFalse(lines.toString().contains("disabled"));
        assertFalse(type("sbc list").toString().contains("stopped"));
    }

    @Test
    void autoMessagesReachEveryPlayerAfterTheDelay() throws Exception {
        start();
        server.join("Alex", false);
        // The bundled delay of 5m is 5 × 60 × 20 = 6000 ticks, so 5999 ticks show nothing and the
        // next one sends.
        assertFalse(tick(5999).toString().contains("[Broadcast]"));
        List<String> lines = tick(1);
        // Console log first, then Steve's sound and framed chat; Steve joined before Alex, so
        // Alex's lines follow and are only checked by contains.
        assertEquals(List.of("[SimpleBroadcaster] Message sent: [Broadcast] Hey %player_name% did you vote today?",
                "[Steve] sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0", "[Steve] chat: " + LINE,
                "[Steve] chat: [Broadcast] Hey Steve did you vote today?", "[Steve] chat: " + LINE), lines.subList(0, 5));
        assertTrue(lines.contains("[Alex] chat: [Broadcast] Hey Alex did you vote today?"));
    }

    @Test
    void autoTitlesReachPlayersInTicks() throws Exception {
        start();
        // 12000 ticks are 10 minutes at 20 ticks a second, the bundled titles delay of 10m.
        assertTrue(tick(12000).contains("[Steve] title: Steve | subtitle: We hope you are doing well | ticks 20/60/20"));
    }

    @Test
    void autoHotbarReachesPlayers() throws Exception {
        start();
        assertTrue(tick(2400).contains("[Steve] ACTION_BAR: Now playing on SERVER_NAME server!"));
    }

    @Test
    void autoBossbarEmptiesInSegmentsAndIsRemoved() throws Exception {
        start();
        server.join("Alex", false);
        String title = "Now playing on SERVER_NAME Server!";
        // 7200 ticks (6 minutes) cover the first bar's whole run for both players.
        List<String> lines = tick(7200);
        for (String player : List.of("[Steve]", "[Alex]")) {
            // From a full bar the progress falls by 0.25 per step down to 0.0, then the bar is
            // removed; the filter keeps only this bar's lines.
            assertEquals(List.of(player + " boss bar shown: " + title + " (BLUE, SOLID)", player + " boss bar progress 0.75: " + title,
                    player + " boss bar progress 0.5: " + title, player + " boss bar progress 0.25: " + title,
                    player + " boss bar progress 0.0: " + title, player + " boss bar removed: " + title),
                    lines.stream().filter(line -> line.startsWith(player + " boss bar") && line.contains(title)).toList());
            // Removing the first bar leaves the next one, shown on the same tick.
            assertTrue(lines.contains(player + " boss bar shown: Your ping is %player_ping% (RED, SOLID)"));
            assertFalse(lines.contains(player + " boss bar removed: Your ping is %player_ping%"));
        }
        // Random mode with max i 0 shows key 0.
        edit("bossbar.yml", "mode: 1", "mode: 2");
        edit("bossbar.yml", "max i: 2", "max i: 0");
        type("sbc reload");
        assertTrue(tick(3600).contains("[Steve] boss bar shown: " + title + " (BLUE, SOLID)"));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        start();
        List<String> help = type("sbc help");
        assertEquals(10, help.size());
        assertEquals("[SimpleBroadcaster] /sbc hotbar (hotbar message)", help.get(9));
        assertEquals(help, type("sbc"));
    }

    @Test
    void versionTellsWhetherAnotherIsPublished() throws Exception {
        start();
        // The published 2.1.0 equals the running version, so no update is reported.
        assertEquals(List.of("Version: 2.1.0", "You have the latest version!"), type("sbc version"));
        server.stop();
        published = "";
        // After the second start reads an empty reply, the console reports an error, yet sbc
        // version treats the empty reply as a different version.
        assertTrue(start().contains("[SimpleBroadcaster] There was an error while checking for updates"));
        assertEquals(List.of("Version: 2.1.0", "New version available!", "Download: http://downloads.example/plugin"), type("sbc version"));
    }

    @Test
    void reloadRestartsTheBroadcastsWithTheNewValues() throws Exception {
        start();
        // 30s is 600 ticks, checked right after the reload.
        edit("messages.yml", "delay: 5m", "delay: 30s");
        assertEquals(List.of("[SimpleBroadcaster] All files have been reloaded"), type("sbc reload"));
        assertTrue(tick(600).contains("[Steve] chat: [Broadcast] Hey Steve did you vote today?"));
    }

    @Test
    void startRunsTheBroadcastAndSavesIt() throws Exception {
        // Done before start(), so the bundled config is copied first and the plugin starts with
        // the bossbar turned off.
        edit("config.yml", "autoBossbar: true", "autoBossbar: false");
        assertTrue(start().contains("[SimpleBroadcaster] AutoBossbar is disabled in config, so it will not start this time"));
        assertEquals(List.of("[SimpleBroadcaster] AutoBossbar has been started"), type("sbc start bossbar"));
        assertTrue(Files.readString(file("config.yml")).contains("autoBossbar: true"));
        List<String> lines = tick(4500);
        assertTrue(lines.contains("[Steve] boss bar progress 0.75: Now playing on SERVER_NAME Server!"), lines.toString());
    }

    @Test
    void stopCancelsTheBroadcastsAndSavesThem() throws Exception {
        start();
        assertEquals(List.of("[SimpleBroadcaster] Every broadcast has been stopped"), type("sbc stop all"));
        // Nothing at all is printed in 12000 ticks, a span that covers the 10m titles delay.
        assertEquals(List.of(), tick(12000));
        // (?s) lets the dot match newlines, so this fails if any key beginning with auto still
        // reads true anywhere in the file.
        assertFalse(Files.readString(file("config.yml")).matches("(?s).*auto\\w+: true.*"));
    }

    @Test
    void listShowsActiveAndStopped() throws Exception {
        start();
        type("sbc stop titles");
        assertEquals(List.of("[SimpleBroadcaster] Broadcasts:", "[SimpleBroadcaster] AutoMessages: active",
                "[SimpleBroadcaster] AutoTitles: stopped", "[SimpleBroadcaster] AutoHotbar: active",
                "[SimpleBroadcaster] AutoBossbar: active"), type("sbc list"));
    }

    @Test
    void messageGoesToEveryPlayerNow() throws Exception {
        start();
        // The console line keeps %player_name%, Steve's copy has it filled, and every word of the
        // message is followed by a space.
        assertEquals(List.of("message sent: [Broadcast] hi all %player_name% ", "[Steve] sound: BLOCK_NOTE_BLOCK_PLING 1.0 1.0",
                "[Steve] chat: " + LINE, "[Steve] chat: [Broadcast] hi all Steve ", "[Steve] chat: " + LINE),
                type("sbc message hi &aall %player_name%"));
        // The raw console still holds colours: &a became §a, and the prefix is wrapped in §6 and
        // §f.
        assertTrue(server.console.contains("[Steve] chat: §6[Broadcast]§f hi §aall Steve "));
    }

    @Test
    void titleTurnsDashesIntoSpaces() throws Exception {
        start();
        // Dashes in the first word become spaces; the remaining words, each followed by a space,
        // make the subtitle.
        assertTrue(type("sbc title Hello-World sub title").contains("[Steve] title: Hello World | subtitle: sub title  | ticks 20/60/20"));
    }

    @Test
    void hotbarGoesToEveryPlayerNow() throws Exception {
        start();
        assertTrue(type("sbc hotbar hey").contains("[Steve] ACTION_BAR: hey "));
    }

    @Test
    void tabCompletesSubcommandsAndBroadcasts() throws Exception {
        start();
        // type hands "sbc " on, and split with limit -1 keeps the empty last word, so every
        // subcommand matches.
        assertEquals(List.of("[help, version, reload, start, stop, list, message, title, hotbar]"), type("tab sbc "));
        // Completions are filtered by the typed prefix: st keeps start and stop.
        assertEquals(List.of("[start, stop]"), type("tab sbc st"));
        assertEquals(List.of("[messages, titles, hotbar, bossbar, all]"), type("tab sbc stop "));
        assertEquals(List.of("[bossbar]"), type("tab sbc start bo"));
    }

    @Test
    void updateNoticeOnTheConsoleAndToJoiningOperators() throws Exception {
        published = "9.9.9";
        List<String> lines = start();
        assertTrue(lines.contains("[SimpleBroadcaster] (!) There is a new version available. (9.9.9)"), lines.toString());
        // Steve is an operator, so he gets the notice in chat when he joins.
        assertTrue(lines.contains("[Steve] chat: (!) There is a new version available. (9.9.9)"));
        // Alex is no operator, so only his join line appears.
        assertEquals(List.of("Alex joined the game"), type("join Alex"));
        assertEquals("New version available!", type("sbc version").get(1));
    }

    @Test
    void disablePrintsTheBanner() throws Exception {
        // The count of lines so far marks where the disable lines begin.
        int from = start().size();
        server.stop();
        assertEquals("[SimpleBroadcaster] Disabled. Version: 2.1.0", since(from).get(0));
    }

    // ===== the rules the jobs rest on =====

    @Test
    void delayUnitsAndTheFallbackForNone() throws Exception {
        start();
        // 1h is 72000 ticks.
        edit("messages.yml", "delay: 5m", "delay: 1h");
        // A number without a unit is rejected and replaced by 1m, which is 1200 ticks.
        edit("titles.yml", "delay: 10m", "delay: 90");
        List<String> lines = type("sbc reload");
        assertTrue(lines.contains("[SimpleBroadcaster] ERROR in titles.yml, please specify a valid delay"), lines.toString());
        assertTrue(lines.contains("[SimpleBroadcaster] By default, delay was set to 1m"));
        lines = tick(1200);
        assertTrue(lines.toString().contains("[Steve] title: Steve"));
        assertFalse(lines.toString().contains("[Broadcast]"));
        // Ticks 1201 to 71999 send no message; tick 72000, the next one, does.
        assertFalse(tick(72000 - 1200 - 1).toString().contains("[Broadcast]"));
        assertTrue(tick(1).contains("[Steve] chat: [Broadcast] Hey Steve did you vote today?"));
    }

    @Test
    void orderedModeWrapsAndAnUnknownModeFallsBack() throws Exception {
        start();
        type("sbc stop all");
        // 1s is 20 ticks, so 80 ticks give four sends.
        edit("messages.yml", "delay: 5m", "delay: 1s");
        edit("hotbar.yml", "mode: 1", "mode: 7");
        type("sbc reload");
        type("sbc start messages");
        List<String> lines = tick(80).stream().filter(line -> line.startsWith("[Steve] chat: [")).toList();
        // The fourth send is the first message again: ordered mode wraps after the last one.
        assertEquals(List.of("[Steve] chat: [Broadcast] Hey Steve did you vote today?", "[Steve] chat: [Broadcast] Go tell your friends to come over!",
                "[Steve] chat: [Broadcast] Are you having fun today Steve?", "[Steve] chat: [Broadcast] Hey Steve did you vote today?"), lines);
        type("sbc stop messages");
        type("sbc start hotbar");
        // The invalid mode is reported when the hotbar first sends, inside this tick window, and
        // mode 1 is used.
        assertEquals(List.of("[SimpleBroadcaster] ERROR in hotbar.yml, please specify a valid message mode",
                "[SimpleBroadcaster] By default, mode was set to 1", "[SimpleBroadcaster] Hotbar message sent: Now playing on SERVER_NAME server!",
                "[Steve] ACTION_BAR: Now playing on SERVER_NAME server!"), tick(2400));
    }

    @Test
    void playersNeedThePermissionAndUnknownSubcommandsAreTold() throws Exception {
        start();
        type("join Alex");
        for (String sub : List.of("reload", "version", "start all", "stop all", "list", "message hi", "title hi", "hotbar hi")) {
            // Every listed subcommand is refused to Alex, a non-operator, in his own chat.
            assertEquals(List.of("[Alex] chat: [SimpleBroadcaster] You do not have permission to do that"), type("as Alex sbc " + sub), sub);
        }
        // Steve, an operator, is told about an unknown subcommand in chat.
        assertEquals(List.of("[Steve] chat: [SimpleBroadcaster] Unknown command, use /sbc help"), type("as Steve sbc nothing"));
        assertEquals(List.of("Unknown command"), type("nothing"));
    }

    @Test
    void startAndStopUsageAndStates() throws Exception {
        start();
        for (String command : List.of("start", "stop")) {
            // No argument or an unknown one shows usage; two arguments are too many.
            assertEquals(List.of("[SimpleBroadcaster] Use: /sbc " + command + " (messages/titles/hotbar/bossbar/all)"), type("sbc " + command));
            assertEquals(List.of("[SimpleBroadcaster] Use: /sbc " + command + " (messages/titles/hotbar/bossbar/all)"), type("sbc " + command + " everything"));
            assertEquals(List.of("[SimpleBroadcaster] Too many arguments"), type("sbc " + command + " messages titles"));
        }
        // Starting an active broadcast or stopping a stopped one only reports the state.
        assertEquals(List.of("[SimpleBroadcaster] AutoHotbar is already active"), type("sbc start hotbar"));
        type("sbc stop hotbar");
        assertEquals(List.of("[SimpleBroadcaster] AutoHotbar is already stopped"), type("sbc stop hotbar"));
    }

    @Test
    void filesOnDiskAreKeptAndAnOldConfigVersionIsMoved() throws Exception {
        edit("config.yml", "config version: 2.1.0", "config version: 2.0.0");
        edit("config.yml", "autoTitles: true", "autoTitles: false");
        assertTrue(start().contains("[SimpleBroadcaster] AutoTitles is disabled in config, so it will not start this time"));
        String config = Files.readString(file("config.yml"));
        // The config version is raised to the running one, yet the edited autoTitles: false
        // survives.
        assertTrue(config.contains("config version: 2.1.0"), config);
        assertTrue(config.contains("autoTitles: false"));
    }
}
