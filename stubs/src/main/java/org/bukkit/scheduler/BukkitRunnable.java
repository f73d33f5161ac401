/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs first after delay ticks, then every period ticks of its server, until cancelled. */
public abstract class BukkitRunnable implements Runnable {
    private long wait, period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        plugin.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** One server tick. */
    public void tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
    }
}
