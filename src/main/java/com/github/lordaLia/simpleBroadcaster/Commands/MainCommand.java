/*
 * Handles the simplebroadcaster command: it prints help, reloads configuration, reports the
 * version, starts, stops and lists the four automatic broadcast tasks, and sends one-off chat,
 * title or hotbar broadcasts to every online player. Each task object exposes its handle through
 * ID(), and a null handle or a cancelled one both count as stopped. Start and stop also write the
 * matching flag under config.enabled features and save the config, so reload, which restarts only
 * flagged features, keeps the state chosen by the command. Replies go through send, which writes
 * to whichever sender the shared field holds: onCommand sets it to the caller, and header and log
 * point it at a player or the console.
 */
package com.github.lordaLia.simpleBroadcaster.Commands;

import com.github.lordaLia.simpleBroadcaster.BossbarBroadcast;
import com.github.lordaLia.simpleBroadcaster.HotbarBroadcast;
import com.github.lordaLia.simpleBroadcaster.Main;
import com.github.lordaLia.simpleBroadcaster.MessagesBroadcast;
import com.github.lordaLia.simpleBroadcaster.TitlesBroadcast;
import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MainCommand implements CommandExecutor {
    private final Main plugin;
    private final MessagesBroadcast msg;
    private final TitlesBroadcast titles;
    private final HotbarBroadcast hotbar;
    private final BossbarBroadcast bossbar;
    /**
     * Shared target of send, not tied to one call. onCommand assigns the caller, header assigns
     * each player and log assigns the console, so any send after those calls in the same command
     * goes to the sender assigned last.
     */
    private CommandSender sender;


    /**
     * The plugin supplies the config and the reload methods. The four broadcast objects are the
     * ones whose tasks this command starts, stops and queries.
     */
    public MainCommand(Main plugin, MessagesBroadcast msg, TitlesBroadcast titles, HotbarBroadcast hotbar, BossbarBroadcast bossbar){
        this.plugin = plugin;
        this.msg = msg;
        this.titles = titles;
        this.hotbar = hotbar;
        this.bossbar = bossbar;
    }


    /*
     * Sends a message to the command executor.
     */
    public void send(String msg){
        // StringUtils converts colour codes such as &6 before the text is sent. Here msg is the
        // parameter, which hides the messages field of the same name.
        sender.sendMessage(StringUtils.colorizeString(msg));
    }

    /*
     * Cancels all the broadcasting tasks.
     */
    public void cancel(){
        // Each handle is cancelled only when present, so a task that was never started has a null
        // handle and is skipped. The enabled flags are left untouched here; a caller that wants
        // the stop to last must clear them itself, as the stop all branch does.
        if(msg.ID() != null){msg.ID().cancel();}
        if(titles.ID() != null){titles.ID().cancel();}
        if(hotbar.ID() != null){hotbar.ID().cancel();}
        if(bossbar.ID() != null){bossbar.ID().cancel();}
    }

    /*
     * Returns if a feature is enabled in the config
     */
    public boolean active(String what){
        // The argument is a key under config.enabled features, such as "autoMessages". A missing
        // key reads as false.
        return plugin.getConfig().getBoolean("config.enabled features." + what);
    }

    /**
     * Returns true when the named task is not running, either never started (null handle) or
     * cancelled. Matching ignores case, and any other name than messages, titles or hotbar,
     * unknown ones included, is treated as bossbar.
     */
    public boolean runnableIsCancelled(String runnable){
        if(runnable.equalsIgnoreCase("messages")){
            return msg.ID() == null || msg.ID().isCancelled();
        }else if(runnable.equalsIgnoreCase("titles")){
            return titles.ID() == null || titles.ID().isCancelled();
        }else if(runnable.equalsIgnoreCase("hotbar")){
            return hotbar.ID() == null || hotbar.ID().isCancelled();
        }else {
            return bossbar.ID() == null || bossbar.ID().isCancelled();
        }
    }

    /*
     * Sends the header or footer to a player if enabled in the config
     */
    public void header(Player player, String what){
        // Header and footer share one section, and what ("header" or "footer") selects the key,
        // for example config.options.messages.header and footer.header. Nothing is sent when the
        // enabled switch is false or missing.
        if(plugin.getConfig().getBoolean("config.options.messages.header and footer.enabled")){
            // The field is switched to the player so send reaches them rather than the command
            // caller, and it is not switched back afterwards.
            sender = player;
            // Placeholders are resolved for this player before colouring, so each recipient can
            // see different text.
            send(PlaceholderAPI.setPlaceholders(player,plugin.getConfig().getString("config.options.messages.header and footer." + what)));
        }
    }

    /*
     * Plays the configured sound (if enabled in the config)
     */
    public void sound(Player player){
        if(plugin.getConfig().getBoolean("config.options.messages.sound.enabled")){
            // The sound name must match a Sound enum constant exactly, or valueOf throws
            // IllegalArgumentException. Volume and pitch are read as strings and parsed with
            // Float.parseFloat, so "1.0" works and a non-number throws NumberFormatException. The
            // sound plays at the player's own location.
            player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfig().getString("config.options.messages.sound.sound name")), Float.parseFloat(plugin.getConfig().getString("config.options.messages.sound.volume")), Float.parseFloat(plugin.getConfig().getString("config.options.messages.sound.pitch")));
        }
    }

    /*
     * Sends a message to the console (if enabled in the config)
     */
    public void log(String what, String msg, boolean prfx){
        // what picks the options section, so "messages" reads config.options.messages.log to
        // console and "hotbar" reads config.options.hotbar.log to console.
        if(plugin.getConfig().getBoolean("config.options." + what + ".log to console")){
            // Sends go to the console from here on, and later sends in the same command keep going
            // there until the next onCommand resets the field.
            sender = Bukkit.getConsoleSender();
            // The %what% label drops a final "s", so "titles" logs as "title". "hotbar" has none
            // and stays as is.
            String sent = plugin.getConfig().getString("config.messages.sent").replace("%what%",what.replaceAll("s$","")) + " ";
            String prefix = "";
            // The chat prefix is added only when the caller asks for it and the messages prefix is
            // enabled. The message command passes true, while the title and hotbar commands pass
            // false.
            if(prfx && plugin.getConfig().getBoolean("config.options.messages.prefix.enabled")){
                prefix = plugin.getConfig().getString("config.options.messages.prefix.prefix") + " ";
            }
            // Example: a sent text of "Sent %what%:", with what "messages", a prefix of "[SB]" and
            // msg "hi ", logs "Sent message: [SB] hi ".
            send(sent + prefix + msg);
        }
    }

    /*
        ACTUAL  COMMANDS
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        FileConfiguration config = plugin.getConfig();
        // The reply prefix, no-permission text and unknown-command text are looked up once per
        // call, before the sub-command is chosen. The prefix gets a trailing space so the text
        // that follows is separated from it.
        String prefix = config.getString("config.prefix") + " ";
        String noperm = config.getString("config.messages.no permission");
        String unknwn = config.getString("config.messages.unknwon cmd");
        // Set before any send so replies reach the caller. This also undoes any redirect left by
        // header or log during an earlier command.
        this.sender = sender;

        if (cmd.getName().equalsIgnoreCase("simplebroadcaster")) {
            // With no arguments the length test short-circuits and args[0] is never read. Every
            // later branch runs only when args is non-empty, so args[0] is always in range there.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                send(prefix + "&6List of commands:");
                send(prefix + "&f/sbc help");
                send(prefix + "&f/sbc version");
                send(prefix + "&f/sbc reload");
                send(prefix + "&f/sbc start");
                send(prefix + "&f/sbc stop");
                send(prefix + "&f/sbc list");
                send(prefix + "&f/sbc message (chat message)");
                send(prefix + "&f/sbc title (title-here) (subtitle here)");
                send(prefix + "&f/sbc hotbar (hotbar message)");
            } else if (args[0].equalsIgnoreCase("reload")) {
                // Only players are checked against permissions; the console and other non-player
                // senders always pass. Each sub-command below repeats this pattern.
                if(sender instanceof Player && !sender.hasPermission("sbc.reload")){
                    send(prefix + noperm);
                    return true;
                }
                // Reloading the config before the checks below means active() sees the flags from
                // the file, including those written by start and stop.
                plugin.reloadConfig();
                plugin.reloadMessages();
                plugin.reloadTitles();
                plugin.reloadHotbar();
                plugin.reloadBossbar();
                //Cancels the runnables and starts them again (if enabled in the config)
                if(active("autoMessages")){if(msg.ID() != null){msg.ID().cancel();}msg.autoMessage();}
                if(active("autoTitles")){if(titles.ID() != null){titles.ID().cancel();}titles.autoTitles();}
                if(active("autoHotbar")){if(hotbar.ID() != null){hotbar.ID().cancel();}hotbar.autoHotbar();}
                if(active("autoBossbar")){if(bossbar.ID() != null){bossbar.ID().cancel();}bossbar.autoBossbar();}
                send(prefix + config.getString("config.messages.reloaded"));
            } else if (args[0].equalsIgnoreCase("version")) {
                if(sender instanceof Player && !sender.hasPermission("sbc.version")){
                    send(prefix + noperm);
                    return true;
                }
                send("&fVersion: " + plugin.getVersion());
                // The versions are compared as plain strings with equals, so no ordering is worked
                // out, and any mismatch takes the new-version branch.
                if(!plugin.getVersion().equals(plugin.getlatestVersion())){
                    send("&cNew version available!");
                    send("&fDownload: &ahttp://downloads.example/plugin");
                }else{
                    send("&aYou have the latest version!");
                }
            } else if (args[0].equalsIgnoreCase("stop")) {
                if(sender instanceof Player && !sender.hasPermission("sbc.stop")){
                    send(prefix + noperm);
                    return true;
                }
                // Exactly two arguments are expected, the sub-command and one target. One argument
                // prints the usage line, and three or more print the too many arguments message.
                if(args.length == 1){
                    send(prefix + "&cUse: &f/sbc stop (messages/titles/hotbar/bossbar/all)");
                }else if(args.length == 2){
                    if(args[1].equalsIgnoreCase("messages")){
                        // An already stopped task only gets a notice, and its flag and the config
                        // file are left as they are.
                        if(msg.ID() == null || msg.ID().isCancelled()){
                            send(prefix + config.getString("config.messages.is stopped").replace("%what%","AutoMessages"));
                        }else{
                            msg.ID().cancel();
                            // Writing false and saving makes the stop last, because a later reload
                            // reads this flag through active() and does not restart AutoMessages.
                            // The titles, hotbar and bossbar branches follow the same steps.
                            config.set("config.enabled features.autoMessages",false);
                            plugin.saveConfig();
                            send(prefix + config.getString("config.messages.has been stopped").replace("%what%","AutoMessages"));
                        }
                    }else if(args[1].equalsIgnoreCase("titles")){
                        if(titles.ID() == null || titles.ID().isCancelled()){
                            send(prefix + config.getString("config.messages.is stopped").replace("%what%","AutoTitles"));
                        }else{
                            titles.ID().cancel();
                            config.set("config.enabled features.autoTitles",false);
                            plugin.saveConfig();
                            send(prefix + config.getString("config.messages.has been stopped").replace("%what%","AutoTitles"));
                        }
                    }else if(args[1].equalsIgnoreCase("hotbar")){
                        if(hotbar.ID() == null || hotbar.ID().isCancelled()){
                            send(prefix + config.getString("config.messages.is stopped").replace("%what%","AutoHotbar"));
                        }else{
                            hotbar.ID().cancel();
                            config.set("config.enabled features.autoHotbar",false);
                            plugin.saveConfig();
                            send(prefix + config.getString("config.messages.has been stopped").replace("%what%","AutoHotbar"));
                        }
                    }else if(args[1].equalsIgnoreCase("bossbar")){
                        if(bossbar.ID() == null || bossbar.ID().isCancelled()){
                            send(prefix + config.getString("config.messages.is stopped").replace("%what%","AutoBossbar"));
                        }else{
                            bossbar.ID().cancel();
                            config.set("config.enabled features.autoBossbar",false);
                            plugin.saveConfig();
                            send(prefix + config.getString("config.messages.has been stopped").replace("%what%","AutoBossbar"));
                        }
                    }else if(args[1].equalsIgnoreCase("all")){
                        // cancel() skips tasks with null handles. All four flags are cleared and
                        // saved whether or not each task was running.
                        cancel();
                        config.set("config.enabled features.autoMessages",false);
                        config.set("config.enabled features.autoTitles",false);
                        config.set("config.enabled features.autoHotbar",false);
                        config.set("config.enabled features.autoBossbar",false);
                        plugin.saveConfig();
                        send(prefix + config.getString("config.messages.everything stopped"));
                    }else{
                        send(prefix + "&cUse: &f/sbc stop (messages/titles/hotbar/bossbar/all)");
                    }
                }else{
                    send(prefix + config.getString("config.messages.too many arguments"));
                }
            }else if(args[0].equalsIgnoreCase("start")){
                    if(sender instanceof Player && !sender.hasPermission("sbc.start")){
                        send(prefix + noperm);
                        return true;
                    }
                    if(args.length == 1){
                        send(prefix + "&cUse: &f/sbc start (messages/titles/hotbar/bossbar/all)");
                    }else if(args.length == 2){
                        if(args[1].equalsIgnoreCase("messages")){
                            // The task is started only when stopped, by the same test as
                            // runnableIsCancelled. A running task gets the is active notice and is
                            // not started a second time.
                            if(msg.ID() == null || msg.ID().isCancelled()){
                                msg.autoMessage();
                                // The flag is set after the task starts and then saved, so a
                                // reload restarts this feature.
                                config.set("config.enabled features.autoMessages",true);
                                plugin.saveConfig();
                                send(prefix + config.getString("config.messages.started").replace("%what%","AutoMessages"));
                            }else{
                                send(prefix + config.getString("config.messages.is active").replace("%what%","AutoMessages"));
                            }
                        }else if(args[1].equalsIgnoreCase("titles")){
                            if(titles.ID() == null || titles.ID().isCancelled()){
                                titles.autoTitles();
                                config.set("config.enabled features.autoTitles",true);
                                plugin.saveConfig();
                                send(prefix + config.getString("config.messages.started").replace("%what%","AutoTitles"));
                            }else{
                                send(prefix + config.getString("config.messages.is active").replace("%what%","AutoTitles"));
                            }
                        }else if(args[1].equalsIgnoreCase("hotbar")){
                            if(hotbar.ID() == null || hotbar.ID().isCancelled()){
                                hotbar.autoHotbar();
                                config.set("config.enabled features.autoHotbar",true);
                                plugin.saveConfig();
                                send(prefix + config.getString("config.messages.started").replace("%what%","AutoHotbar"));
                            }else{
                                send(prefix + config.getString("config.messages.is active").replace("%what%","AutoHotbar"));
                            }
                        }else if(args[1].equalsIgnoreCase("bossbar")){
                            if(bossbar.ID() == null || bossbar.ID().isCancelled()){
                                bossbar.autoBossbar();
                                config.set("config.enabled features.autoBossbar",true);
                                plugin.saveConfig();
                                send(prefix + config.getString("config.messages.started").replace("%what%","AutoBossbar"));
                            }else{
                                send(prefix + config.getString("config.messages.is active").replace("%what%","AutoBossbar"));
                            }
                        }else if(args[1].equalsIgnoreCase("all")){
                            // Each task is started only if stopped, so running tasks are not
                            // started twice. All four flags are set to true and saved in every
                            // case.
                            if(msg.ID() == null || msg.ID().isCancelled()){msg.autoMessage();}
                            if(titles.ID() == null || titles.ID().isCancelled()){titles.autoTitles();}
                            if(hotbar.ID() == null || hotbar.ID().isCancelled()){hotbar.autoHotbar();}
                            if(bossbar.ID() == null || bossbar.ID().isCancelled()){bossbar.autoBossbar();}
                            config.set("config.enabled features.autoMessages",true);
                            config.set("config.enabled features.autoTitles",true);
                            config.set("config.enabled features.autoHotbar",true);
                            config.set("config.enabled features.autoBossbar",true);
                            plugin.saveConfig();
                            send(prefix + config.getString("config.messages.everything started"));
                        }else{
                            send(prefix + "&cUse: &f/sbc start (messages/titles/hotbar/bossbar/all)");
                        }
                    }else{
                        send(prefix + config.getString("config.messages.too many arguments"));
                    }
            }else if(args[0].equalsIgnoreCase("list")){
                if(sender instanceof Player && !sender.hasPermission("sbc.list")){
                    send(prefix + noperm);
                    return true;
                }
                // The status words are coloured first. Each status line below turns the boolean
                // from runnableIsCancelled into text: true (stopped) shows the stopped word and
                // false the active word. Example: a running hotbar task gives "&fAutoHotbar:
                // false", and false is replaced by the active text.
                String active = StringUtils.colorizeString(config.getString("config.messages.active"));
                String stopped = StringUtils.colorizeString(config.getString("config.messages.stopped"));

                send(prefix + config.getString("config.messages.list"));
                send((prefix + "&fAutoMessages: " + runnableIsCancelled("messages")).replace("true",stopped).replace("false",active));
                send((prefix + "&fAutoTitles: " + runnableIsCancelled("titles")).replace("true",stopped).replace("false",active));
                send((prefix + "&fAutoHotbar: " + runnableIsCancelled("hotbar")).replace("true",stopped).replace("false",active));
                send((prefix + "&fAutoBossbar: " + runnableIsCancelled("bossbar")).replace("true",stopped).replace("false",active));
            }else if(args[0].equalsIgnoreCase("message")){
                    if(sender instanceof Player && !sender.hasPermission("sbc.message")){
                        send(prefix + noperm);
                        return true;
                    }
                    if(args.length == 1){
                        send(prefix + "&cUse: &f/sbc message (your message)");
                    }else{
                        // Every argument after the sub-command is joined with a space after each
                        // word, so "/sbc message hi all" gives "hi all " with a trailing space.
                        StringBuilder message = new StringBuilder();
                        for(int i = 1; args.length > i; i++){
                            message.append(args[i]).append(" ");
                        }
                        // The broadcast prefix comes from the messages options and is separate
                        // from the reply prefix read at the start of onCommand.
                        String mprefix;
                        if(config.getBoolean("config.options.messages.prefix.enabled")){
                            mprefix = config.getString("config.options.messages.prefix.prefix") + " ";
                        }else{
                            mprefix = "";
                        }
                        // Logging happens before the loop, so the console line is written once
                        // even when no player is online. It also redirects the sender field to the
                        // console.
                        log("messages",message.toString(),true);
                        // Each player gets the sound, header, message and footer in that order, so
                        // the header and footer frame the message in chat.
                        for(Player p : Bukkit.getOnlinePlayers()){
                            sound(p);
                            header(p,"header");
                            // Prefix and message pass through PlaceholderAPI together, so
                            // placeholders in the configured prefix are also resolved for each
                            // player.
                            p.sendMessage(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(p,mprefix + message.toString())));
                            header(p,"footer");
                        }
                    }
            }else if(args[0].equalsIgnoreCase("title")){
                    if(sender instanceof Player && !sender.hasPermission("sbc.title")){
                        send(prefix + noperm);
                        return true;
                    }
                    if(args.length == 1){
                        send(prefix + "&cUse: &f/sbc title (your-title) (your subtitle)");
                    }else{
                        // The first argument is the title, with dashes standing for spaces, so
                        // "Big-News" becomes "Big News". The remaining arguments form the
                        // subtitle, which stays empty when only a title is given.
                        String title = args[1].replace("-"," ");
                        StringBuilder subtitle = new StringBuilder();
                        if(args.length > 2){
                            for(int i = 2; i < args.length; i++){
                                subtitle.append(args[i]).append(" ");
                            }
                        }
                        log("titles",title + " " + subtitle.toString(),false);
                        // The config values are in seconds and sendTitle takes ticks at 20 per
                        // second, so a fade in of 1 becomes 20 ticks and a stay of 3 becomes 60.
                        int fadeIn = config.getInt("config.options.titles.fade in") * 20;
                        int stay = config.getInt("config.options.titles.stay") * 20;
                        int fadeOut = config.getInt("config.options.titles.fade out") * 20;
                        for(Player p : Bukkit.getOnlinePlayers()){
                            sound(p);
                            p.sendTitle(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(p,title)),StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(p,subtitle.toString())),fadeIn,stay,fadeOut);
                        }
                    }
            }else if(args[0].equalsIgnoreCase("hotbar")){
                    if(sender instanceof Player && !sender.hasPermission("sbc.hotbar")){
                        send(prefix + noperm);
                        return true;
                    }
                    if(args.length == 1){
                        send(prefix + "&cUse: &f/sbc hotbar (hotbar message)");
                    }else{
                        // Joined the same way as the chat message, starting at args[1], so the
                        // text keeps a trailing space.
                        StringBuilder message = new StringBuilder();
                        for(int i = 1; i < args.length; i++){
                            message.append(args[i]).append(" ");
                        }
                        log("hotbar",message.toString(),false);
                        for(Player p : Bukkit.getOnlinePlayers()){
                            sound(p);
                            // The action bar takes components, so the coloured legacy text is
                            // converted with TextComponent.fromLegacyText and sent through the
                            // Spigot API.
                            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(StringUtils.colorizeString(PlaceholderAPI.setPlaceholders(p,message.toString()))));
                        }
                    }
                }else {
                    // Reached for any first argument not matched above, and the reply uses the
                    // unknown-command text read at the start.
                    send(prefix + unknwn);
                }
        }
        // true is returned on every path, including missing permission and bad input, so Bukkit
        // never prints the usage line from the command's plugin description.
        return true;
    }
}
