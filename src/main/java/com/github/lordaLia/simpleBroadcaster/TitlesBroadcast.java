/*
 * Shows configured titles and subtitles to every online player from a repeating scheduler task.
 * autoTitles loads titles.yml into the titles field, turns its delay into ticks with getTime and
 * starts a timer that calls getTitle on each run. getTitle chooses an entry under the numbered
 * keys "titles.list of titles.<n>". personalizedTitle then logs it, plays the sound and sends the
 * title to each player. Every lookup reads the titles field, so autoTitles must run first, and the
 * cursor i carries the position from one run to the next.
 */
package com.github.lordaLia.simpleBroadcaster;

import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TitlesBroadcast {

    private final Main plugin;
    private final Random r = new Random();

    public TitlesBroadcast(final Main plugin){
        this.plugin = plugin;
    }

    public void send(String msg) { Bukkit.getConsoleSender().sendMessage(StringUtils.colorizeString(plugin.getConfig().getString("config.prefix")+" "+msg)); }

    /**
     * Null until autoTitles assigns it.
     */
    FileConfiguration titles;

    BukkitTask runnable;

    /**
     * Number of the next entry in ordered mode; random mode overwrites it with the drawn number.
     */
    int i = 0;

    /**
     * Schedules titles the same way as messages. The delay from titles.yml is both the first delay
     * and the period, and run() happens on the main thread.
     */
    public void autoTitles(){
        titles = plugin.getTitles();
        int time = getTime(); //IN TICKS (1 SECOND = 20 TICKS)
        runnable = new BukkitRunnable(){
            @Override
            public void run(){
                getTitle();
            }
        }.runTaskTimer(plugin, time, time);
    }

    public int getTime(){
        String t = titles.getString("titles.delay");
        // Uses the same units as messages: "10s" gives 200 ticks, "3m" gives 3600 and "1h" gives
        // 72000. Any other text logs two errors and falls back to 1200 ticks.
        if(t.contains("s")) {
            return Integer.parseInt(t.replace("s", "")) * 20;
        }
        else if(t.contains("m")) {
            return Integer.parseInt(t.replace("m", "")) * 1200;
        }
        else if(t.contains("h")) {
            return Integer.parseInt(t.replace("h", "")) * 72000;
        }
        else{
            send("&cERROR in titles.yml, please specify a valid delay"); send("&cBy default, delay was set to &f1m");
            return 1200;
        }
    }

    public void getTitle(){
        if(titles.getString("titles.mode").equalsIgnoreCase("1")) { //ORDERED
            // Entries are numbered sections 0, 1, 2 and so on. When section i is absent, the cycle
            // restarts at 0 and i becomes 1, so the first gap in the numbering ends the cycle.
            if(titles.contains("titles.list of titles."+i)) { // << i.0 // i.1 .. etc
                personalizedTitle(titles.getString("titles.list of titles." + i + ".title"), titles.getString("titles.list of titles." + i + ".subtitle"));
                i++;
            }
            else {
                personalizedTitle(titles.getString("titles.list of titles.0.title"), titles.getString("titles.list of titles.0.subtitle"));
                i = 1;
            }
        }
        else if(titles.getString("titles.mode").equalsIgnoreCase("2")) { //RANDOM
            // "max i" comes straight from titles.yml. nextInt draws a number from 0 to maxI-1 and
            // throws if maxI is not positive.
            int maxI = titles.getInt("titles.max i");
            i = r.nextInt(maxI);
            personalizedTitle(titles.getString("titles.list of titles."+i+".title"), titles.getString("titles.list of titles."+i+".subtitle"));
        }
        else{
            send("&cERROR in titles.yml, please specify a valid message mode"); send("&cBy default, mode was set to &f1");
            // An unknown mode logs two errors each run and cycles like ordered mode, but sends
            // nothing if section 0 is missing.
            if(titles.contains("titles.list of titles."+i)) {
                personalizedTitle(titles.getString("titles.list of titles." + i + ".title"), titles.getString("titles.list of titles." + i + ".subtitle"));
                i++;
            }
            else if(titles.contains("titles.list of titles.0")){
                personalizedTitle(titles.getString("titles.list of titles.0.title"), titles.getString("titles.list of titles.0.subtitle"));
                i = 1;
            }
        }
    }

    public void personalizedTitle(String title, String subtitle){
        log(title, subtitle);
        // Option values are multiplied by 20 to turn seconds into ticks for sendTitle; for
        // example, stay 3 gives 60 ticks.
        int fadeIn = titles.getInt("titles.title options.fade in")*20;
        int stay = titles.getInt("titles.title options.stay")*20;
        int fadeOut = titles.getInt("titles.title options.fade out")*20;
        for(Player player : Bukkit.getOnlinePlayers()){
            sound(player);
            // Placeholders are filled for each player before colour codes are translated, while
            // the console log gets the raw title and subtitle.
            player.sendTitle(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, title)), StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, subtitle)), fadeIn, stay, fadeOut);
        }
    }

    public void sound(Player player){
        // The sound name must match a Sound constant; volume and pitch are parsed from strings.
        if(titles.getBoolean("titles.sound.enabled")){ player.playSound(player.getLocation(), Sound.valueOf(titles.getString("titles.sound.sound name")), Float.parseFloat(titles.getString("titles.sound.volume")), Float.parseFloat(titles.getString("titles.sound.pitch"))); }
    }

    public void log(String title, String subtitle){
        if(titles.getBoolean("titles.log to console")){
            // %what% becomes "Title", and the &f before "subtitle" resets the colour for the rest
            // of the console line.
            String sent = plugin.getConfig().getString("config.messages.sent").replace("%what%", "Title")+" ";
            send(sent+"title: "+title+" &fsubtitle: "+subtitle);
        }
    }

    /**
     * Null until autoTitles has scheduled the task.
     */
    public BukkitTask ID(){
        return runnable;
    }
}
