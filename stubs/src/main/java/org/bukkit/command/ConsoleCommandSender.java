/*
 * Stand-in for the Bukkit API's ConsoleCommandSender: prints on the stand-in server's console and
 * has every permission.
 */
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    public void sendMessage(String message) {
        Bukkit.getServer().print(message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
