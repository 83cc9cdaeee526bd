/*
 * Shows rotating boss bar messages to every online player on a repeating timer read from
 * bossbar.yml. autoBossbar loads the file into the Bossbar field and schedules getBossbarMsg. That
 * method picks an index in order or at random and hands its text to personalizedMsg.
 * personalizedMsg builds one bar per player with that entry's color and style, plays the optional
 * sound, and starts a second timer per bar that drains it and removes it. The Bossbar field and
 * the counter i are shared by all methods, and every method except the constructor and send relies
 * on autoBossbar having assigned the field first.
 */
package com.github.lordaLia.simpleBroadcaster;

import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import java.util.Random;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class BossbarBroadcast {

    private final Main plugin;
    private final Random r;

    FileConfiguration Bossbar;

    BukkitTask runnable;

    public BossbarBroadcast(Main plugin) {
        this.plugin = plugin;
        r = new Random();
    }

    public void send(String msg) {
        Bukkit.getConsoleSender().sendMessage(
                StringUtils.colorizeString(plugin.getConfig().getString("config.prefix") + " " + msg)
        );
    }

    /**
     * Next index for sequential mode. It persists across timer ticks and is not reset when
     * autoBossbar runs again.
     */
    int i = 0;

    public void autoBossbar() {
        Bossbar = plugin.getBossbar();
        int time = getTime();
        // Both the first delay and the repeat interval equal the configured delay in ticks, so the
        // first bar appears one full delay after start.
        runnable = new BukkitRunnable(){
            @Override
            public void run() {
                getBossbarMsg();
            }
        }.runTaskTimer(plugin, time, time);
    }

    /**
     * Converts the delay string to server ticks at 20 per second, using the first unit letter
     * found in the order s, m, h: "30s" gives 600, "5m" gives 6000, "2h" gives 144000. A value
     * with none of these letters logs two errors and yields 1200 ticks, and a non-numeric number
     * part makes parseInt throw.
     */
    public int getTime(){
        String t = Bossbar.getString("bossbar.delay");
        if (t.contains("s")) {
            return Integer.parseInt(t.replace("s", "")) * 20;
        } else if (t.contains("m")){
            return Integer.parseInt(t.replace("m", "")) * 1200;
        } else if (t.contains("h")){
            return Integer.parseInt(t.replace("h", "")) * 20 * 3600;
        } else {
            send("&cERROR in bossbar.yml, please specify a valid delay");
            send("&cBy default, delay was set to &f1m");
            return 1200;
        }
    }

    public void getBossbarMsg(){
        int maxI = Bossbar.getInt("bossbar.max i");
        if (Bossbar.getString("bossbar.mode").equalsIgnoreCase("1")) {
            // With max i = 2 the sequence is 0, 1, 2. Then i = 3 fails the test, so index 0 is
            // shown and i becomes 1, and the cycle repeats 0, 1, 2.
            if (i <= maxI) {
                personalizedMsg(Bossbar.getString("bossbar.list of bossbar messages."+ i +".text"), i);
                i++;
            } else {
                personalizedMsg(Bossbar.getString("bossbar.list of bossbar messages.0.text"), 0);
                i = 1;
            }
        } else if (Bossbar.getString("bossbar.mode").equalsIgnoreCase("2")){
            // nextInt excludes its bound, so x runs from 0 to max i.
            int x = r.nextInt(maxI + 1);
            personalizedMsg(Bossbar.getString("bossbar.list of bossbar messages."+ x +".text"), x);
        } else {
            send("&cERROR in bossbar.yml, please specify a valid message mode");
            send("&cBy default, mode was set to &f1");
            if (i <= maxI) {
                personalizedMsg(Bossbar.getString("bossbar.list of bossbar messages."+ i +".text"), i);
                i++;
            } else {
                personalizedMsg(Bossbar.getString("bossbar.list of bossbar messages.0.text"), 0);
                i = 1;
            }
        }
    }

    /**
     * The parameter i is the chosen message index and hides the counter field; text, color and
     * style are all taken from that same entry.
     */
    public void personalizedMsg(String msg, int i) {
        log(msg);
        // Integer division splits one broadcast delay into step intervals. For example, 1200 ticks
        // over 4 segments gives 300, so each bar is removed after 4 × 300 = 1200 ticks, just as
        // the next broadcast begins. A segment count of 0 makes this division throw.
        long time = getTime() / Bossbar.getInt("bossbar.progress segments");
        for (final Player player : Bukkit.getOnlinePlayers()) {
            sonido(player);
            // Color and style must be exact BarColor and BarStyle constant names, or valueOf
            // throws.
            // Each bar has a key of its own, so removing it leaves the next broadcast's bar shown.
            final NamespacedKey key = NamespacedKey.minecraft(UUID.randomUUID().toString());
            // Placeholders are resolved for this player before color codes are translated, so &
            // codes inside placeholder output are colored too.
            final BossBar bossbar = Bukkit.createBossBar(key,
                    StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, msg)),
                    BarColor.valueOf(Bossbar.getString("bossbar.list of bossbar messages."+ i +".color")),
                    BarStyle.valueOf(Bossbar.getString("bossbar.list of bossbar messages."+ i +".style")));
            bossbar.addPlayer(player);
            new BukkitRunnable(){
                int j = Bossbar.getInt("bossbar.progress segments");

                @Override
                public void run(){
                    // Counts j down: with 4 segments the bar reads 0.75, 0.5, 0.25, then empties and
                    // is removed.
                    if (j > 1) {
                        bossbar.setProgress((double) (j - 1) / Bossbar.getInt("bossbar.progress segments"));
                        j = j - 1;
                    } else {
                        bossbar.setProgress(0);
                        bossbar.removePlayer(player);
                        Bukkit.removeBossBar(key);
                        this.cancel();
                    }
                }
            }.runTaskTimer(plugin, time, time);
        }
    }

    public void sonido(Player player){
        if (Bossbar.getBoolean("bossbar.sound.enabled")) {
            player.playSound(player.getLocation(), Sound.valueOf(Bossbar.getString("bossbar.sound.sound name")),
                    Float.parseFloat(Bossbar.getString("bossbar.sound.volume")),
                    Float.parseFloat(Bossbar.getString("bossbar.sound.pitch")));
        }
    }

    public void log(String msg) {
        if (Bossbar.getBoolean("bossbar.log to console")) {
            String sent = plugin.getConfig().getString("config.messages.sent").replace("%what%", "Bossbar message") + " ";
            send(sent + msg);
        }
    }

    /**
     * Returns the broadcast timer so it can be cancelled; it is null until autoBossbar has run.
     * The per-bar drain timers are separate tasks and are not reached through it.
     */
    public BukkitTask ID() {
        return runnable;
    }

}
