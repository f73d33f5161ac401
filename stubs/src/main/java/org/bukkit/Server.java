/* Stand-in for the Bukkit server (see README.md): loads and enables plugins, delivers their
   commands and events, and ticks their scheduler, in one world named "world". */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final File worldContainer;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();

    public Server(File worldContainer) {
        this.worldContainer = worldContainer;
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Makes the plugin that the loader's plugin.yml names, then enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException, IOException {
        JavaPlugin plugin = JavaPlugin.load(this, loader);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs a typed command line, without its slash; false when no plugin has the command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        return false;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    /** Advances the scheduler by one tick. */
    public void tick() {
        for (BukkitRunnable task : List.copyOf(tasks)) {
            task.tick();
        }
        tasks.removeIf(BukkitRunnable::isCancelled);
    }
}
