/*
 * Bukkit plugin entry point that creates the four broadcasters, loads config.yml plus four YAML
 * files, and starts each broadcaster the main config enables. Each YAML file has the same trio of
 * methods: a lazy getter that loads on first use, a reload that reads the data-folder copy with
 * the jar copy as defaults, and a register that writes a default file with sample entries only
 * when none exists. onEnable runs each registration before the matching start, because a
 * broadcaster fetches its file through the getter when it starts. The broadcaster instances are
 * then handed to the command executor, and an update check compares the plugin version with a
 * remote string.
 */
package com.github.lordaLia.simpleBroadcaster;

import com.github.lordaLia.simpleBroadcaster.Commands.MainCommand;
import com.github.lordaLia.simpleBroadcaster.Commands.MainCommandTabAutocomplete;
import com.github.lordaLia.simpleBroadcaster.Events.JoinEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    final PluginDescriptionFile pdfFile = this.getDescription();
    public final String version = pdfFile.getVersion();
    final char color = 'c';
    /**
     * Console prefix made of the plugin name in red inside white brackets; color also supplies the
     * code letter used in the credit lines.
     */
    final String name = ChatColor.translateAlternateColorCodes('&', "&f[&" + color + pdfFile.getName() + "&f]");

    /**
     * Set by updateChecker, and stays null if the check fails before a line is read.
     */
    public String latestversion;
    public String exclamation = ChatColor.translateAlternateColorCodes('&', "&e&l(&4&l!&e&l)");

    /**
     * Each configuration stays null until its getter or reload first loads it, and each File is
     * assigned by its register or reload method.
     */
    private FileConfiguration messages = null;
    private File messagesFile = null;
    private FileConfiguration titles = null;
    private File titlesFile = null;
    private FileConfiguration hotbar = null;
    private File hotbarFile = null;
    private FileConfiguration bossbar = null;
    private File bossbarFile = null;

    public void onEnable(){
        send("&aEnabled&f. Version: &e" + version);
        send("&fThank you for using my plugin! &" + color + "" + pdfFile.getName() + "&f By " + pdfFile.getAuthors().get(0));
        send("&fJoin my discord server at &chttps://chat.example/invite/server");
        send("Please consider subscribing to my yt channel: &" + color + "" + pdfFile.getWebsite());

        // config.yml must exist before checkAndCorrectFields and the start methods read it.
        registerConfig();

        checkAndCorrectFields();

        // Each file is written with defaults before its broadcaster starts and reads it through
        // the lazy getter.
        registerTitles();
        startTitles();

        registerMessages();
        startMessages();

        registerHotbar();
        startHotbar();

        registerBossbar();
        startBossbar();

        registerevents();
        updateChecker();
        // Commands are registered last, after every broadcaster has been started or skipped.
        registercommands();
    }

    public void onDisable(){
        send("&cDisabled. &eVersion: " + this.getVersion());
        send("&fThank you for using my plugin! &" + color + "" + pdfFile.getName() + "&f By " + pdfFile.getAuthors().get(0));
        send("&fJoin my discord server at &chttps://chat.example/invite/server");
        send("Please consider subscribing to my yt channel: &" + color + "" + pdfFile.getWebsite());
    }

    /**
     * Unlike the broadcasters' send, this prefix comes from the plugin description, so it works
     * before config.yml is read.
     */
    public void send(String msg) {
        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', name + " " + msg));
    }

    /**
     * The broadcasters are built during construction with this plugin but read their files only
     * when started.
     */
    MessagesBroadcast msg = new MessagesBroadcast(this);

    /**
     * A disabled feature flag leaves the broadcaster unstarted, so its timer stays null.
     */
    public void startMessages() {
        if (this.getConfig().getBoolean("config.enabled features.autoMessages")){
            msg.autoMessage();
        } else {
            send("&cAutoMessages is disabled in config, so it will not start this time");
        }
    }

    TitlesBroadcast titlesBcast = new TitlesBroadcast(this);

    public void startTitles() {
        if (this.getConfig().getBoolean("config.enabled features.autoTitles")){
            titlesBcast.autoTitles();
        } else {
            send("&cAutoTitles is disabled in config, so it will not start this time");
        }
    }

    HotbarBroadcast hotbarBcast = new HotbarBroadcast(this);

    public void startHotbar() {
        if (this.getConfig().getBoolean("config.enabled features.autoHotbar")){
            hotbarBcast.autoHotbar();
        } else {
            send("&cAutoHotbar is disabled in config, so it will not start this time");
        }
    }

    BossbarBroadcast bossbarBcast = new BossbarBroadcast(this);

    public void startBossbar() {
        if (this.getConfig().getBoolean("config.enabled features.autoBossbar")){
            bossbarBcast.autoBossbar();
        } else {
            send("&cAutoBossbar is disabled in config, so it will not start this time");
        }
    }

    public void updateChecker() {
        try {
            // A system property can replace the query address; otherwise the resource's public
            // version endpoint is asked.
            HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("simplebroadcaster.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=71534")).openConnection();
            // Connect and read timeouts are in milliseconds. The request runs on the calling
            // thread, so enabling can wait for them.
            int timed_out = 1250;
            con.setConnectTimeout(timed_out);
            con.setReadTimeout(timed_out);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                // Only the first line of the response is kept as the version string.
                latestversion = reader.readLine();
            }
            // Replies longer than 7 characters are ignored, so a long error text is not shown as a
            // version, while a version such as 2.1.0 passes. An empty reply leaves latestversion
            // null, and length() then ends in the catch.
            if (latestversion.length() <= 7) {
                if (!this.version.equals(latestversion)) {
                    //Versions are different
                    send(exclamation + " &cThere is a new version available. &e(&7" + latestversion + "&e)");
                    send(exclamation + " &cDownload it here: &fhttps://www.spigotmc.org/resources/mp-simple-broadcaster.71534");
                }
            }
        } catch (Exception ex) {
            // Any failure, from the network to reading the reply, produces this single line.
            send("&cThere was an error while checking for updates");
        }
    }

    public String getVersion(){
        return version;
    }

    public String getlatestVersion(){
        return latestversion;
    }

    /**
     * Writes the jar's config.yml only when the data folder has none, so existing edits are kept.
     */
    public void registerConfig(){
        File config = new File(this.getDataFolder(),"config.yml");
        if (!config.exists())
        {
            this.saveDefaultConfig();
        }
    }

    /**
     * Moves config version 2.0.0 forward to 2.1.0 and saves; any other value is left unchanged.
     */
    public void checkAndCorrectFields() {
        if (this.getConfig().getString("config.config version").equalsIgnoreCase("2.0.0")) {
            this.getConfig().set("config.config version", "2.1.0");
            this.saveConfig();
        }
    }

    /**
     * JoinEvent receives the plugin instance and is the only listener registered.
     */
    public void registerevents(){
        PluginManager pm =  this.getServer().getPluginManager();

        //===================EVENTS=================================================
        pm.registerEvents(new JoinEvent(this), this);
    }

    public void registercommands(){//Regcommands
        // The executor is given all four broadcaster instances created above, so commands act on
        // the same objects onEnable started.
        this.getCommand("simplebroadcaster").setExecutor(new MainCommand(this, msg, titlesBcast, hotbarBcast, bossbarBcast));
        this.getCommand("simplebroadcaster").setTabCompleter(new MainCommandTabAutocomplete());
    }

    /**
     * Loads messages.yml on the first call and returns the cached copy afterwards; reloadMessages
     * replaces that cache.
     */
    public FileConfiguration getMessages() {
        if (messages == null) {
            reloadMessages();
        }
        return messages;
    }

    /**
     * On first load the file path is set here, and later reloads reuse the stored path. Keys
     * missing from the data-folder file are then answered from the jar copy through setDefaults.
     */
    public void reloadMessages() {
        if (messages == null) {
            messagesFile = new File(getDataFolder(), "messages.yml");
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        // Look for defaults in the jar
        Reader defConfigStream = new InputStreamReader(this.getResource("messages.yml"), StandardCharsets.UTF_8);
        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        messages.setDefaults(defConfig);
    }

    /**
     * Writes the cached messages to messagesFile; an I/O failure is printed and otherwise ignored.
     */
    public void saveMessages() {
        try {
            messages.save(messagesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Registers messages.yml if it doesn't already exist
    public void registerMessages() {
        // copyDefaults makes the save write the jar's values into the new file along with the
        // sample list from addPathsMessages. An existing file is left untouched and is loaded
        // later by getMessages.
        messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            getMessages().options().copyDefaults(true);
            addPathsMessages();
            saveMessages();
        }
    }

    /**
     * Writes three sample lines as one string list; set replaces any value already at that path.
     */
    public void addPathsMessages(){
        List<String> defMessages = new ArrayList<>();
        defMessages.add("Hey &5%player_name% &fdid you vote today?");
        defMessages.add("Go tell your friends to come over!");
        defMessages.add("Are you having fun today &5%player_name%&f?");
        getMessages().set("messages.list of messages", defMessages);
    }

    public FileConfiguration getTitles() {
        if (titles == null) {
            reloadTitles();
        }
        return titles;
    }

    /**
     * Follows the same load-then-defaults pattern as reloadMessages, for titles.yml.
     */
    public void reloadTitles() {
        if (titles == null) {
            titlesFile = new File(getDataFolder(), "titles.yml");
        }
        titles = YamlConfiguration.loadConfiguration(titlesFile);

        // Look for defaults in the jar
        Reader defConfigStream = new InputStreamReader(this.getResource("titles.yml"), StandardCharsets.UTF_8);
        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        titles.setDefaults(defConfig);
    }

    public void saveTitles() {
        try {
            titles.save(titlesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Registers titles.yml if it doesn't already exist
    public void registerTitles() {
        titlesFile = new File(getDataFolder(), "titles.yml");
        if (!titlesFile.exists()) {
            getTitles().options().copyDefaults(true);
            addPathsTitles();
            saveTitles();
        }
    }

    /**
     * Entries are keyed by index, each holding a title and a subtitle, so indexes 0 to 2 form
     * three title pairs.
     */
    public void addPathsTitles(){
        //TITLES
        getTitles().set("titles.list of titles.0.title", "&6%player_name%");
        getTitles().set("titles.list of titles.0.subtitle", "&6We hope you are doing well");

        getTitles().set("titles.list of titles.1.title", "&6Hey!");
        getTitles().set("titles.list of titles.1.subtitle", "&fYou can talk to an admin if you have any doubts");

        getTitles().set("titles.list of titles.2.title", "&6%player_ping%");
        getTitles().set("titles.list of titles.2.subtitle", "&fthat is your ping!");
    }

    public FileConfiguration getHotbar() {
        if (hotbar == null) {
            reloadHotbar();
        }
        return hotbar;
    }

    public void reloadHotbar() {
        if (hotbar == null) {
            hotbarFile = new File(getDataFolder(), "hotbar.yml");
        }
        hotbar = YamlConfiguration.loadConfiguration(hotbarFile);

        // Look for defaults in the jar
        Reader defConfigStream = new InputStreamReader(this.getResource("hotbar.yml"), StandardCharsets.UTF_8);
        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        hotbar.setDefaults(defConfig);
    }

    public void saveHotbar() {
        try {
            hotbar.save(hotbarFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Registers hotbar.yml if it doesn't already exist
    public void registerHotbar() {
        hotbarFile = new File(getDataFolder(), "hotbar.yml");
        if (!hotbarFile.exists()) {
            getHotbar().options().copyDefaults(true);
            addPathsHotbar();
            saveHotbar();
        }
    }

    /**
     * HotbarBroadcast reads these strings with getStringList and rotates through them in list
     * order.
     */
    public void addPathsHotbar(){
        List<String> defHotbar = new ArrayList<>();
        defHotbar.add("&6Now playing on &5SERVER_NAME &6server!");
        defHotbar.add("&6Your ping is &2%player_ping%");
        defHotbar.add("&4&lVote &6today with /vote!");
        getHotbar().set("hotbar.list of hotbar messages", defHotbar);
    }

    public FileConfiguration getBossbar() {
        if (bossbar == null) {
            reloadBossbar();
        }
        return bossbar;
    }

    public void reloadBossbar() {
        if (bossbar == null) {
            bossbarFile = new File(getDataFolder(), "bossbar.yml");
        }
        bossbar = YamlConfiguration.loadConfiguration(bossbarFile);

        // Look for defaults in the jar
        Reader defConfigStream = new InputStreamReader(this.getResource("bossbar.yml"), StandardCharsets.UTF_8);
        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        bossbar.setDefaults(defConfig);
    }

    public void saveBossbar() {
        try {
            bossbar.save(bossbarFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Registers bossbar.yml if it doesn't already exist
    public void registerBossbar() {
        // Follows the same first-run pattern as registerMessages; afterwards startBossbar reads
        // this file through getBossbar.
        bossbarFile = new File(getDataFolder(), "bossbar.yml");
        if (!bossbarFile.exists()) {
            getBossbar().options().copyDefaults(true);
            addPathsBossbar();
            saveBossbar();
        }
    }

    /**
     * Each index holds the text, color and style that BossbarBroadcast reads as bossbar.list of
     * bossbar messages.<i>.*. Color and style must be BarColor and BarStyle constant names such as
     * BLUE and SOLID. That class shows indexes 0 through max i, so with these three entries that
     * setting should stay at or below 2.
     */
    public void addPathsBossbar(){
        //BOSSBAR
        getBossbar().set("bossbar.list of bossbar messages.0.text", "&6Now playing on &5SERVER_NAME &6Server!");
        getBossbar().set("bossbar.list of bossbar messages.0.color", "BLUE");
        getBossbar().set("bossbar.list of bossbar messages.0.style", "SOLID");

        getBossbar().set("bossbar.list of bossbar messages.1.text", "&fYour ping is %player_ping%");
        getBossbar().set("bossbar.list of bossbar messages.1.color", "RED");
        getBossbar().set("bossbar.list of bossbar messages.1.style", "SOLID");

        getBossbar().set("bossbar.list of bossbar messages.2.text", "&4&lVote &6today with /vote!");
        getBossbar().set("bossbar.list of bossbar messages.2.color", "YELLOW");
        getBossbar().set("bossbar.list of bossbar messages.2.style", "SOLID");
    }

}
