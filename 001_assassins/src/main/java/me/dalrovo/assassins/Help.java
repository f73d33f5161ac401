/*
 * Answers the help command with a fixed page about the blade, help and reload commands and the
 * roll, lunge and hide mechanics. A player with assassins.help gets the page with colour codes, a
 * player without it gets the configured prefix and no-permissions text, and any other sender, such
 * as the console, gets the same wording without colour. The plugin reference stored by the
 * constructor is used only to read those two config strings, and the command always reports itself
 * as handled.
 */
package me.dalrovo.assassins;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Help implements CommandExecutor {

    /**
     * Static, so constructing another Help replaces the reference for every instance; it is read
     * only in the permission-denied branch.
     */
    static Main plugin;
    public Help(Main instance) {
        plugin = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Only players are split by permission; a non-player sender always falls through to the
        // plain page below.
        if(sender instanceof Player) {
            Player p = (Player) sender;
            // Without assassins.help the player sees just one line, built from the config, instead
            // of the page.
            if(p.hasPermission("assassins.help")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&l&m-------------------------"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lAssassins Help Page:"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&l&m-------------------------"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/asblade &7- &fPulls out an Assassin's Blade!"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/ashelp &7- &fBrings up these help pages again!"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/asreload &7- &fReloads the config.yml for Assassins."));
                // Translating an empty string still sends a message, which shows as a blank spacer
                // line between sections.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lRoll Mechanic:"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7If a player sneaks whilst falling, there is a"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7chance for their fall damage to be prevented."));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lLunge Mechanic:"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7If a player is holding any sword and they left-click"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7whilst sneaking, they will lunge themselves forward!"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lHide Mechanic:"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7If a player is is any tall plants, they will completely"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7disappear to all players until they step back out again!"));
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&l&m-------------------------"));
            } else {
                // The prefix and the message are joined before translation, so '&' colour codes in
                // either config value take effect.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("Options.prefix")+ plugin.getConfig().getString("Options.no-permissions")));
            }

        } else {
            // These lines contain no '&' codes, so translation leaves them unchanged and the
            // console receives the player page's wording as plain text.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"-------------------------"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"Assassins Help Page:"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"-------------------------"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"/asblade - Pulls out an Assassin's Blade!"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"/ashelp - Brings up these help pages again!"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"/asreload - Reloads the config.yml for Assassins."));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',""));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"Roll Mechanic:"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"If a player sneaks whilst falling, there is a"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"chance for their fall damage to be prevented."));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',""));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"Lunge Mechanic:"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"If a player is holding any sword and they left-click"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"whilst sneaking, they will lunge themselves forward!"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',""));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"Hide Mechanic:"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"If a player is is any tall plants, they will completely"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"disappear to all players until they step back out again!"));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"-------------------------"));
        }

        // Returning true tells Bukkit the command was handled, so it never prints the usage text,
        // whichever branch ran.
        return true;
    }
}
