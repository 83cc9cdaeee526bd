/*
 * Broadcasts configured chat messages to every online player from a repeating scheduler task.
 * autoMessage loads messages.yml into the messages field, turns its delay into ticks with getTime
 * and starts a timer whose every run calls getMessage. getMessage picks a line, and
 * personalizedMsg logs it and sends the sound, header, line and footer to each player. The other
 * helpers read the messages field, so autoMessage must run first.
 */
package com.github.lordaLia.simpleBroadcaster;

import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import java.util.List;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MessagesBroadcast {

    private final Main plugin;
    private final Random r = new Random();

    public MessagesBroadcast(final Main plugin){
        this.plugin = plugin;
    }

    /**
     * Writes to the server console: the main config's config.prefix and a space go first, then
     * colour codes are translated.
     */
    public void send(String msg) { Bukkit.getConsoleSender().sendMessage(StringUtils.colorizeString(plugin.getConfig().getString("config.prefix")+" "+msg)); }

    /**
     * Null until autoMessage assigns it.
     */
    FileConfiguration messages;

    BukkitTask runnable;

    /**
     * Index of the next message in ordered mode; it persists across timer runs.
     */
    int i = 0;


    /**
     * Reads messages.yml once. The same tick delay is both the first delay and the period, and
     * run() happens on the main server thread.
     */
    public void autoMessage(){
        messages = plugin.getMessages();
        // getTime reads messages, so it must come after the assignment above.
        int time = getTime(); //IN TICKS (1 SECOND = 20 TICKS)
        runnable = new BukkitRunnable() {
            @Override
            public void run() {
                getMessage();
            }
        }.runTaskTimer(plugin, time, time);
    }

    public int getTime(){
        String t = messages.getString("messages.delay");
        // The unit letter is found and stripped: "30s" gives 30 * 20 = 600 ticks, "5m" gives 5 *
        // 1200 = 6000, and "2h" gives 2 * 72000 = 144000. If what is left is not an integer,
        // parseInt throws NumberFormatException.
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
            send("&cERROR in messages.yml, please specify a valid delay"); send("&cBy default, delay was set to &f1m");
            return 1200;
        }
    }

    public void getMessage(){
        List<String> msglist = messages.getStringList("messages.list of messages");
        // Ordered mode wraps around. With three messages, i = 0, 1, 2 sends items 0, 1, 2. At i =
        // 3 it sends item 0 and sets i to 1, so item 1 comes next.
        if(messages.getString("messages.mode").equalsIgnoreCase("1")) { //ORDERED
            if(msglist.size() > i) {
                personalizedMsg(msglist.get(i));
                i++;
            }
            else {
                personalizedMsg(msglist.get(0));
                i = 1;
            }
        }
        else if(messages.getString("messages.mode").equalsIgnoreCase("2")) { //RANDOM
            // Picks an index from 0 to size-1 and leaves i unchanged.
            personalizedMsg(msglist.get(r.nextInt(msglist.size())));
        }
        else{
            // An unknown mode logs both errors on every run, then behaves like ordered mode.
            send("&cERROR in messages.yml, please specify a valid message mode"); send("&cBy default, mode was set to &f1");
            if(msglist.size() > i) {
                personalizedMsg(msglist.get(i));
                i++;
            }
            else {
                personalizedMsg(msglist.get(0));
                i = 1;
            }
        }
    }

    public void personalizedMsg(String msg){
        log(msg);
        String prefix = "";
        // The prefix is joined before placeholders and colour codes are processed, so it may
        // contain both.
        if(messages.getBoolean("messages.prefix.enabled")){ prefix = messages.getString("messages.prefix.prefix")+" "; }
        // For each player the order is sound, header, message, footer. Placeholders are resolved
        // for that player before colour codes are translated.
        for(Player player : Bukkit.getOnlinePlayers()){
            sonido(player);
            header(player, "header");
            player.sendMessage(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, prefix + msg)));
            header(player, "footer");
        }
    }

    public void header(Player player, String what){
        if(messages.getBoolean("messages.header and footer.enabled")){ player.sendMessage(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(player, messages.getString("messages.header and footer."+what)))); }
    }

    public void sonido(Player player){
        // The sound name must match a Sound enum constant; volume and pitch are stored as strings
        // and parsed to floats.
        if(messages.getBoolean("messages.sound.enabled")){ player.playSound(player.getLocation(), Sound.valueOf(messages.getString("messages.sound.sound name")), Float.parseFloat(messages.getString("messages.sound.volume")), Float.parseFloat(messages.getString("messages.sound.pitch"))); }
    }

    public void log(String msg){
        if(messages.getBoolean("messages.log to console")){
            // %what% becomes "Message", and the chat prefix is repeated in the console line when
            // it is enabled.
            String sent = plugin.getConfig().getString("config.messages.sent").replace("%what%", "Message")+" ";
            String prefix = "";
            if(messages.getBoolean("messages.prefix.enabled")){ prefix = messages.getString("messages.prefix.prefix")+" "; }
            send(sent+prefix+msg);
        }
    }

    public BukkitTask ID(){
        return runnable;
    }

}
