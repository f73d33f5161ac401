/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * A plugin, made by {@link #load} from the plugin.yml and classes of one class loader. Its server,
 * plugin.yml and data folder (plugins/NAME under the server's folder) are set before the plugin's
 * own fields, so these may already read the config.
 */
public abstract class JavaPlugin {
    private static Server loadingServer;
    private static Map<String, Object> loadingDescription;

    private final Server server = loadingServer;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File configFile;
    private FileConfiguration config;

    protected JavaPlugin() {
        configFile = new File(server.getWorldContainer(), "plugins/" + loadingDescription.get("name") + "/config.yml");
        Object declared = loadingDescription.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((name, options) -> {
                Map<?, ?> o = options instanceof Map<?, ?> m ? m : Map.of();
                PluginCommand command = new PluginCommand(name.toString(), (String) o.get("usage"));
                commands.put(command.getName(), command);
                if (o.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(String.valueOf(alias), command));
                }
            });
        }
    }

    /** Reads plugin.yml from the loader and makes its main class, for the server to enable. */
    public static JavaPlugin load(Server server, ClassLoader loader) throws ReflectiveOperationException, IOException {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml");
            }
            loadingDescription = new Yaml().load(in);
        }
        loadingServer = server;
        try {
            return (JavaPlugin) loader.loadClass((String) loadingDescription.get("main")).getDeclaredConstructor().newInstance();
        } finally {
            loadingServer = null;
            loadingDescription = null;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    /** The command of plugin.yml with this name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Writes the jar's config.yml to the data folder when no file is there yet. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                configFile.getParentFile().mkdirs();
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new IllegalStateException("Could not save config.yml", e);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Rereads config.yml from the data folder, with the jar's config.yml for the keys it lacks. */
    public void reloadConfig() {
        Yaml yaml = new Yaml();
        Map<?, ?> values = null, defaults = null;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in != null) {
                defaults = yaml.load(in);
            }
            if (configFile.exists()) {
                try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
                    values = yaml.load(reader);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read config.yml", e);
        }
        config = new FileConfiguration(values, defaults);
    }
}
