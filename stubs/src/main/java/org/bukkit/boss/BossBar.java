/*
 * Stand-in for the Bukkit API's BossBar: each player it is shown to gets every change as a line.
 */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void addPlayer(Player player) {
        players.add(player);
        player.got("boss bar shown: " + title + " (" + color + ", " + style + ")");
    }

    public void removePlayer(Player player) {
        players.remove(player);
        player.got("boss bar removed: " + title);
    }

    public void removeAll() {
        for (Player player : new ArrayList<>(players)) {
            removePlayer(player);
        }
    }

    /**
     * No range check here; Bukkit's bar throws for progress outside 0.0 to 1.0.
     */
    public void setProgress(double progress) {
        for (Player player : players) {
            player.got("boss bar progress " + progress + ": " + title);
        }
    }
}
