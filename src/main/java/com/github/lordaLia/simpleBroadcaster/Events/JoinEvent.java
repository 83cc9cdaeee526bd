package com.github.lordaLia.simpleBroadcaster.Events;

import com.github.lordaLia.simpleBroadcaster.Main;
import com.github.lordaLia.simpleBroadcaster.Utils.StringUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells a joining operator what the update check told the console: that a version other than the
 * running one is published.
 */
public class JoinEvent implements Listener {

    private final Main plugin;

    public JoinEvent(Main plugin){
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        // Same condition as Main.updateChecker(): a reply of at most 7 characters that differs.
        if(player.isOp() && plugin.latestversion != null && plugin.latestversion.length() <= 7 && !plugin.version.equals(plugin.latestversion)){
            player.sendMessage(StringUtils.colorizeString(plugin.exclamation + " &cThere is a new version available. &e(&7" + plugin.latestversion + "&e)"));
            player.sendMessage(StringUtils.colorizeString(plugin.exclamation + " &cDownload it here: &fhttp://downloads.example/plugin"));
        }
    }

}
