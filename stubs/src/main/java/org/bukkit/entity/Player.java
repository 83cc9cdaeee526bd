/*
 * Stand-in for the Bukkit API's Player. Operators have every permission, other players none.
 * Everything the player gets is kept in received and printed on the console with the name.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    public final List<String> received = new ArrayList<>();
    private final String name;
    private final boolean op;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        // Ignores the name, unlike Bukkit, where non-operators still hold permissions that default
        // to true or are granted.
        return op;
    }

    public void sendMessage(String message) {
        got("chat: " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        got("title: " + title + " | subtitle: " + subtitle + " | ticks " + fadeIn + "/" + stay + "/" + fadeOut);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        got("sound: " + sound + " " + volume + " " + pitch);
    }

    public Location getLocation() {
        // A fresh Location, not where the player stands.
        return new Location();
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public void got(String line) {
        received.add(line);
        Bukkit.getServer().print("[" + name + "] " + line);
    }

    public class Spigot {

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            got(type + ": " + BaseComponent.toLegacyText(components));
        }
    }
}
