/*
 * Handles the /assassins command for players only, choosing by the first argument whether to
 * reload the config, hand out a timed blade, print help, or toggle a raised spectator view. Each
 * subcommand checks its own permission node and otherwise answers with the configured
 * no-permissions message. Replies join the config prefix with either a config string or fixed
 * text, and ampersand colour codes are translated. Blade cooldown expiries and the set of players
 * in the view are kept only in memory, in fields of this executor instance.
 */
package me.dalrovo.assassins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Commands implements CommandExecutor{
    /**
     * Set by the constructor; every config lookup here and the scheduling of the blade removal
     * task go through it.
     */
    static Main plugin;
    public Commands(Main main) {
        this.plugin = main;
    }

    Map<String, Long> cooldown = new HashMap<>();
    /**
     * Maps a player name to the epoch millisecond at which that player may take the blade again;
     * an expired entry is simply overwritten on the next successful use.
     */
    Map<String, Long> bladeCooldown = new HashMap<>();
    /**
     * UUIDs of players currently in the raised view; membership decides whether the view
     * subcommand turns the view on or off.
     */
    ArrayList<UUID> view = new ArrayList<>();

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("assassins")) {
            if (sender instanceof Player) {
                Player p = (Player) sender;

                // With no arguments only the usage line is shown, and no permission is checked.
                if (args.length == 0) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',  "&6Usage: &7/assassins &7&oor &7/as <blade/view/reload/help>"));
                    return true;
                }



                // Subcommands are matched ignoring case; an argument that matches none of them
                // falls through to the final return true with no reply.
                if(args.length >= 1) {
                    if(args[0].equalsIgnoreCase("reload")) {
                        if(p.hasPermission("assassins.reload")) {

                            // reloadConfig rereads config.yml, so later getConfig calls here and
                            // in the listeners see the new values.
                            plugin.reloadConfig();
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.reload-message")));
                            return true;
                        } else {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.no-permissions")));
                            return true;
                        }
                    }
                    if(args[0].equalsIgnoreCase("blade")) {
                        if(p.hasPermission("assassins.blade")) {


                            // A new blade is built on every call. The removal task below matches
                            // stacks by this lore, however damaged, so the lore must stay as it is
                            // here.
                            ItemStack blade = new ItemStack(Material.DIAMOND_SWORD, 1);
                            ItemMeta bladeMeta = blade.getItemMeta();
                            List<String> bladeLore = new ArrayList<>();
                            bladeLore.add(ChatColor.translateAlternateColorCodes('&', "&4A sharp blade that comes"));
                            bladeLore.add(ChatColor.translateAlternateColorCodes('&', "&4in handy on occasion!"));
                            bladeMeta.setLore(bladeLore);
                            bladeMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&c&lAssassin's Blade"));
                            bladeMeta.addEnchant(Enchantment.DAMAGE_ALL, 5, true);
                            bladeMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            blade.setItemMeta(bladeMeta);


                            // The empty-hand check comes before the cooldown check, so a player
                            // holding something is told to empty their hand even while on
                            // cooldown.
                            if (p.getInventory().getItemInMainHand().getType() == Material.AIR) {
                                if(bladeCooldown.containsKey(p.getName())){
                                    if(bladeCooldown.get(p.getName()) > System.currentTimeMillis()){
                                        // Integer division truncates: with 4,500 ms left the
                                        // message says 4 seconds, and with under a second left it
                                        // says 0.
                                        long timeleft = (bladeCooldown.get(p.getName()) - System.currentTimeMillis())/1000;
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + "&7You can't use the blade again for another &f" + timeleft + " &7seconds."));
                                        return true;
                                    }
                                }

                                p.getInventory().setItemInMainHand(blade);
                                // The cooldown starts when the blade is given, not when it is
                                // taken away; with blade-cooldown-time 60 the next blade is
                                // allowed 60,000 ms from now.
                                bladeCooldown.put(p.getName(), System.currentTimeMillis() + (plugin.getConfig().getInt("Options.blade-cooldown-time")*1000));


                                //Removing the blade from hand handler
                                Integer useTime = plugin.getConfig().getInt("Options.blade-use-time");
                                // The task first runs after 20 ticks and then every 20 ticks,
                                // about once a second at the normal tick rate, counting its runs.
                                // With blade-use-time 10, the tenth run, about ten seconds after
                                // the blade is given, clears it.
                                new BukkitRunnable() {
                                    private int count = 0;
                                    public void run(){
                                        count++;
                                        if (count == useTime){
                                            // This removes every blade stack anywhere in the
                                            // inventory, not just the one in hand. It does nothing
                                            // if the blade has already left the inventory.
                                            for (ItemStack item : p.getInventory().getContents()) {
                                                if (item != null && item.hasItemMeta() && bladeLore.equals(item.getItemMeta().getLore())) {
                                                    p.getInventory().remove(item);
                                                }
                                            }
                                            // Cancelling stops the timer, so the removal happens
                                            // on a single run.
                                            cancel();
                                        }
                                    }
                                }.runTaskTimer(plugin, 20, 20);

                                return true;

                            } else {
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + "&cYou need an empty hand to use the Assassin's Blade."));
                                return true;
                            }

                        } else {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.no-permissions")));
                            return true;
                        }

                    }
                    if(args[0].equalsIgnoreCase("help")) {

                        if(p.hasPermission("assassins.help")) {

                            // Each line is its own chat message, and the empty strings below
                            // produce blank spacer lines.
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&l&m-------------------------"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lAssassins Help Page:"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&l&m-------------------------"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/assassins blade &7- &fPulls out an Assassin's Blade!"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/assassins view &7- &fToggles your bird's-eye view on/off!"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/assassins help &7- &fBrings up these help pages again!"));
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6/assassins reload &7- &fReloads the config.yml for Assassins."));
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
                            return true;
                        } else {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.no-permissions")));
                            return true;
                        }

                    }
                    if(args[0].equalsIgnoreCase("view")) {

                        if(p.hasPermission("assassins.view")) {

                            // The target is 20 blocks straight above the player's feet, keeping
                            // the same facing.
                            Location viewLoc = p.getLocation().add(0 , 20 , 0);
                            // The free-space check runs before the toggle direction is decided, so
                            // turning the view off also needs air 20 blocks above the player's
                            // current, raised position.
                            if (viewLoc.getBlock().getType() == Material.AIR) {

                                if(view.contains(p.getUniqueId())) {
                                    view.remove(p.getUniqueId());
                                    // Leaving sets both speeds to 0.2 and puts the player in
                                    // survival, whatever mode they had before. Because both speeds
                                    // were zero while in the view, moving 20 blocks down returns
                                    // them to where they entered.
                                    p.setWalkSpeed(0.2f);
                                    p.setFlySpeed(0.2f);
                                    p.setGameMode(GameMode.SURVIVAL);
                                    p.teleport(p.getLocation().subtract(0 , 20 , 0));
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.view-toggled-off-message")));
                                }

                                else {
                                    view.add(p.getUniqueId());
                                    p.teleport(viewLoc);
                                    // Zero walk and fly speed keeps the player hovering at the
                                    // raised point while in spectator mode.
                                    p.setWalkSpeed(0);
                                    p.setFlySpeed(0);
                                    p.setGameMode(GameMode.SPECTATOR);
                                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.view-toggled-on-message")));
                                }

                                return true;

                            } else {
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Options.prefix") + "&cThere's no free space above you to use the view!"));
                                return true;
                            }
                        } else {
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , plugin.getConfig().getString("Options.prefix") + plugin.getConfig().getString("Options.no-permissions")));
                            return true;
                        }


                    }
                }

            } else {
                // Returning false also makes Bukkit show the command's usage text after this
                // message.
                sender.sendMessage(ChatColor.RED + "Sorry, you cannot perform this command from the console!");
                return false;
            }
            // Reached when the first argument matches no subcommand.
            return true;
        }
        // Any other command name routed to this executor is reported as not handled.
        return false;
    }
}
