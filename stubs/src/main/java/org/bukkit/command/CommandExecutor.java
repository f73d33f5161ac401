/* Stand-in for the Bukkit API (see README.md): only what the Assassins plugins and the console use. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
