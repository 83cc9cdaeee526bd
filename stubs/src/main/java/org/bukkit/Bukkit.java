/*
 * Stand-in for the Bukkit API's static entry point: it hands each call on to the running stand-in
 * Server.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * Bukkit's version also takes BarFlag flags and returns a KeyedBossBar; this stub takes no
     * flags and returns a plain BossBar.
     */
    public static BossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style) {
        BossBar bossBar = new BossBar(title, color, style);
        server.bossBars.put(key, bossBar);
        return bossBar;
    }

    public static boolean removeBossBar(NamespacedKey key) {
        BossBar bossBar = server.bossBars.remove(key);
        if (bossBar != null) {
            bossBar.removeAll();
        }
        return bossBar != null;
    }
}
