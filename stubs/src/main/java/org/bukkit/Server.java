/*
 * Stand-in for the Minecraft server (the host program), not the real one. It loads one plugin jar
 * the way a server does, runs scheduled tasks on its ticks (20 a second when started from main)
 * and reads console lines from standard input:
 *   join <name> [op]          a player joins (listeners get a PlayerJoinEvent)
 *   as <name> <command line>  runs a command as that player
 *   tab <command line>        prints the tab completions
 *   stop                      disables the plugin and exits (so does the end of input)
 * Any other line runs as a command of the console.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    /** Every line printed on the console, kept so that a test can read it. */
    public final List<String> console = new ArrayList<>();
    private final File pluginsFolder;
    private final List<Player> players = new ArrayList<>();
    final Map<NamespacedKey, BossBar> bossBars = new HashMap<>();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long currentTick;

    /** The plugins' data folders go under root/plugins. */
    public Server(File root) {
        this.pluginsFolder = new File(root, "plugins");
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.submit(() -> server.load(new File(args[0]))).get();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            String typed = line;
            thread.submit(() -> server.type(typed)).get();
        }
        thread.submit(server::stop).get();
        thread.shutdown();
    }

    /** Reads the plugin.yml of a jar (or of a folder of classes), creates its main class, enables it. */
    public JavaPlugin load(File file) throws Exception {
        plugin = JavaPlugin.load(file);
        plugin.getDescription().getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString(), command);
            }
        });
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        tasks.forEach(BukkitTask::cancel);
    }

    /** One line typed at the console. */
    public void type(String line) {
        String[] words = line.split(" ", 3);
        try {
            if (words[0].equals("join")) {
                join(words[1], words.length > 2 && words[2].equals("op"));
            } else if (words[0].equals("as")) {
                dispatch(players.stream().filter(p -> p.getName().equals(words[1])).findFirst().orElseThrow(), words[2]);
            } else if (words[0].equals("tab")) {
                print(String.valueOf(tabComplete(consoleSender, line.substring(4))));
            } else {
                dispatch(consoleSender, line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Player join(String name, boolean op) throws ReflectiveOperationException {
        Player player = new Player(name, op);
        players.add(player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A command line such as "sbc start all": its first word names the command or an alias. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The last word may be empty: "sbc " completes [""]. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int t = 0; t < ticks; t++) {
            tick();
        }
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            try {
                task.runIfDue(currentTick);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    public void print(String line) {
        console.add(line);
        System.out.println(net.md_5.bungee.api.ChatColor.stripColor(line));
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public List<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
