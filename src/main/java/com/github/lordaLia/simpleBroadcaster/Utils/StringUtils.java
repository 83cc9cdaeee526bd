/*
 * One static helper: Bukkit's ChatColor translation with '&' as the colour code character, so &a
 * becomes §a.
 */
package com.github.lordaLia.simpleBroadcaster.Utils;

import org.bukkit.ChatColor;

public class StringUtils {

    /**
     * Turns & colour codes into colours.
     */
    public static String colorizeString(String string){
        return ChatColor.translateAlternateColorCodes('&', string);
    }

}
