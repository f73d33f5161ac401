package me.dalrovo.assassins;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /asreload. Players need assassins.reload, while any other sender reloads with no
 * permission check.
 */
public class Reload implements CommandExecutor {

    static Main plugin;
    public Reload(Main instance) {
        plugin = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if(sender instanceof Player) {
            Player p = (Player) sender;
            if(!p.hasPermission("assassins.reload")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.no-permissions")));
                return true;
            }
        }

        // Rereads config.yml from disk, so the next read of any option sees the file's values.
        plugin.reloadConfig();
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.reload-message")));
        return true;
    }
}
