/*
 * Stand-in for the Bukkit API's NamespacedKey, the key a boss bar is registered under.
 */
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }
}
