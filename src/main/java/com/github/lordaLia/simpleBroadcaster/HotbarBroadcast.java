/*
 * Sends rotating action-bar messages to every online player on a repeating timer read from
 * hotbar.yml. autoHotbar loads the file into the hotbar field and schedules getHotbarMsg. That
 * method takes the next or a random entry of the message list and passes it to personalizedMsg,
 * which resolves placeholders and colors per player and plays an optional sound. The hotbar field
 * and the counter i are shared state, and the other methods rely on autoHotbar having set the
 * field first.
 */
package com.github.lordaLia.simpleBroadcaster;

import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HotbarBroadcast {

    private final Main plugin;
    private final Random r;

    FileConfiguration hotbar;

    BukkitTask runnable;

    public HotbarBroadcast(Main plugin) {
        this.plugin = plugin;
        r = new Random();
    }

    public void send(String msg) {
        Bukkit.getConsoleSender().sendMessage(
                StringUtils.colorizeString(plugin.getConfig().getString("config.prefix") + " " + msg)
        );
    }

    /**
     * Index of the next list entry for sequential mode, kept between ticks.
     */
    int i = 0;

    public void autoHotbar() {
        hotbar = plugin.getHotbar();
        int time = getTime();
        runnable = new BukkitRunnable(){
            @Override
            public void run() {
                getHotbarMsg();
            }
        }.runTaskTimer(plugin, time, time);
    }

    /**
     * Uses the same unit parsing as the boss bar delay: "10s" becomes 200 ticks, "1m" becomes 1200
     * and "1h" becomes 72000. A value with no unit falls back to 1200.
     */
    public int getTime(){
        String t = hotbar.getString("hotbar.delay");
        if (t.contains("s")) {
            return Integer.parseInt(t.replace("s", "")) * 20;
        } else if (t.contains("m")){
            return Integer.parseInt(t.replace("m", "")) * 1200;
        } else if (t.contains("h")){
            return Integer.parseInt(t.replace("h", "")) * 20 * 3600;
        } else {
            send("&cERROR in hotbar.yml, please specify a valid delay");
            send("&cBy default, delay was set to &f1m");
            return 1200;
        }
    }

    public void getHotbarMsg(){
        List<String> hotbarMsgList = hotbar.getStringList("hotbar.list of hotbar messages");
        if (hotbar.getString("hotbar.mode").equalsIgnoreCase("1")) {
            // With three messages, i runs 0, 1, 2. At i = 3 the size test fails, so entry 0 is
            // sent and i becomes 1. An empty list makes get(0) throw.
            if (hotbarMsgList.size() > i) {
                personalizedMsg(hotbarMsgList.get(i));
                i++;
            } else {
                personalizedMsg(hotbarMsgList.get(0));
                i = 1;
            }
        } else if (hotbar.getString("hotbar.mode").equalsIgnoreCase("2")){
            // nextInt(size) yields 0 to size − 1, and an empty list makes it throw.
            personalizedMsg(hotbarMsgList.get(r.nextInt(hotbarMsgList.size())));
        } else {
            send("&cERROR in hotbar.yml, please specify a valid message mode");
            send("&cBy default, mode was set to &f1");
            if (hotbarMsgList.size() > i) {
                personalizedMsg(hotbarMsgList.get(i));
                i++;
            } else {
                personalizedMsg(hotbarMsgList.get(0));
                i = 1;
            }
        }
    }

    public void personalizedMsg(String msg){
        log(msg);
        for (final Player player : Bukkit.getOnlinePlayers()) {
            sonido(player);

            // fromLegacyText turns the translated color codes into chat components the action bar
            // can display; placeholders are filled before colorizing, so codes in their output are
            // translated as well.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(
                            StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, msg))));
        }
    }

    /**
     * The sound name must match a Sound constant exactly, and volume and pitch must parse as
     * floats. Otherwise the call throws before the message reaches this player.
     */
    public void sonido(Player player){
        if (hotbar.getBoolean("hotbar.sound.enabled")) {
            player.playSound(player.getLocation(), Sound.valueOf(hotbar.getString("hotbar.sound.sound name")),
                    Float.parseFloat(hotbar.getString("hotbar.sound.volume")),
                    Float.parseFloat(hotbar.getString("hotbar.sound.pitch")));
        }
    }

    /**
     * Logs only when the file enables it, using the main config's sent text with %what% replaced.
     */
    public void log(String msg) {
        if (hotbar.getBoolean("hotbar.log to console")) {
            String sent = plugin.getConfig().getString("config.messages.sent").replace("%what%", "Hotbar message") + " ";
            send(sent + msg);
        }
    }

    public BukkitTask ID() {
        return runnable;
    }

}
