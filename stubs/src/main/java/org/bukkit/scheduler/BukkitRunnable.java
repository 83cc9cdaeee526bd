/*
 * Stand-in for the Bukkit API's BukkitRunnable. "Asynchronously" is kept in the name only: the
 * stand-in server runs every task on its own ticks.
 */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        task = Bukkit.getServer().schedule(this, delay, period);
        return task;
    }

    public void cancel() {
        task.cancel();
    }
}
