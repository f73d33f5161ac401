/*
 * Plugin entry point that gives players four abilities: hiding as invisibility inside certain tall
 * plants, a sneaking lunge with a sword, a chance to cancel fall damage while sneaking, and a
 * temporary enchanted blade from a command. On enable it registers itself as the event listener
 * and as the asblade executor, and hands the reload and help commands to their own executors that
 * share this instance's config. Each handler reads the config at the time of the event, so
 * reloaded values apply at once. Lunge and blade cooldowns live in memory maps keyed by player
 * name and are lost on restart.
 */
package me.dalrovo.assassins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Player name to the epoch-millisecond time when that player may lunge again; entries are only
     * overwritten, never removed.
     */
    Map<String, Long> lungeCooldown = new HashMap<>();
    /**
     * Same scheme as the lunge map, for the blade command.
     */
    Map<String, Long> bladeCooldown = new HashMap<>();
    List<String> enabledWorlds = getConfig().getStringList("EnabledWorlds");

    @Override
    public void onEnable() {
        // Registering this object is what makes the three @EventHandler methods below receive
        // events.
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("asblade").setExecutor(this);
        getCommand("asreload").setExecutor(new Reload(this));
        getCommand("ashelp").setExecutor(new Help(this));
        // Writes the bundled config.yml only when no config file exists yet, so a server's edited
        // file is kept.
        saveDefaultConfig();
    }

    @Override
    public void onDisable() {

    }

    /**
     * Runs on every move. Stepping outside the listed plants, leaving the enabled worlds or losing
     * assassins.hide removes the invisibility that hiding gave, and no other.
     */
    @EventHandler
    public void inGrass(PlayerMoveEvent e) {

        Player p = e.getPlayer();
        Location loc = p.getLocation();
        // Hiding applies only in worlds whose names appear in EnabledWorlds; any other world goes
        // to the final else.
        if (getConfig().getStringList("EnabledWorlds").contains(p.getWorld().getName())) {

            if (p.hasPermission("assassins.hide")) {

                if (getConfig().getBoolean("Options.hide-requires-sneaking")) {

                    // The block at the player's location is the one their feet are in, so the
                    // player must stand inside one of these five two-block-tall plants.
                    if (loc.getBlock().getType() == Material.TALL_GRASS || loc.getBlock().getType() == Material.LARGE_FERN || loc.getBlock().getType() == Material.ROSE_BUSH ||
                            loc.getBlock().getType() == Material.PEONY || loc.getBlock().getType() == Material.LILAC) {
                        if (p.isSneaking()) {
                            // The effect lasts Integer.MAX_VALUE ticks, so it ends only when
                            // removed; it is ambient with particles off, the pair removeHideEffect
                            // checks for, and it is reapplied on each move while the conditions
                            // hold.
                            p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, true, false));
                        } else {
                            // In the sneaking mode, standing up while still in the plant ends the
                            // hiding.
                            removeHideEffect(p);
                        }
                    } else {
                        removeHideEffect(p);
                    }


                } else {

                    if (loc.getBlock().getType() == Material.TALL_GRASS || loc.getBlock().getType() == Material.LARGE_FERN || loc.getBlock().getType() == Material.ROSE_BUSH ||
                            loc.getBlock().getType() == Material.PEONY || loc.getBlock().getType() == Material.LILAC) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, true, false));
                    } else {
                        removeHideEffect(p);
                    }

                }

            } else {
                removeHideEffect(p);
            }
        } else {
            // Covers leaving an enabled world, so the invisibility does not carry into a world
            // where hiding is off.
            removeHideEffect(p);
        }

    }

    /**
     * Hiding's invisibility is the only one that is ambient with no particles, so a potion's stays.
     */
    void removeHideEffect(Player p) {
        PotionEffect effect = p.getPotionEffect(PotionEffectType.INVISIBILITY);
        if (effect != null && effect.isAmbient() && !effect.hasParticles()) {
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
        }
    }

    //Lunge mechanic
    @EventHandler
    public void onLunge(PlayerInteractEvent e) {

        Player p = e.getPlayer();

        if (getConfig().getStringList("EnabledWorlds").contains(p.getWorld().getName())) {

            // Requires the permission, sneaking, the main-hand copy of the event (so the off-hand
            // copy does not trigger a second lunge), a right click on air or a block, and one of
            // five sword types; a wooden sword is not in the list.
            if (p.hasPermission("assassins.lunge") && p.isSneaking() && e.getHand() == EquipmentSlot.HAND && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
                    && (p.getInventory().getItemInMainHand().getType() == Material.DIAMOND_SWORD || p.getInventory().getItemInMainHand().getType() == Material.IRON_SWORD ||
                    p.getInventory().getItemInMainHand().getType() == Material.GOLDEN_SWORD || p.getInventory().getItemInMainHand().getType() == Material.NETHERITE_SWORD ||
                    p.getInventory().getItemInMainHand().getType() == Material.STONE_SWORD)) {

                // A stored expiry later than now means the cooldown is still running.
                if (lungeCooldown.containsKey(p.getName()) && lungeCooldown.get(p.getName()) > System.currentTimeMillis()) {

                    if (getConfig().getBoolean("Options.lunge-cooldown-message-enabled")) {

                        // Integer division truncates: 2,700 ms left shows as 2 seconds, and under
                        // 1,000 ms shows as 0.
                        long timeleft = (lungeCooldown.get(p.getName()) - System.currentTimeMillis()) / 1000;
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + "&7You can't lunge again for another &f" + timeleft + " &7seconds."));

                    }
                    // Returns whether or not the message is enabled, so no lunge happens during
                    // the cooldown.
                    return;
                }
                // The look direction is a unit vector scaled by 1.8 and replaces the current
                // velocity instead of adding to it; looking upward launches the player upward.
                p.setVelocity(p.getLocation().getDirection().multiply(1.8));
                // The cooldown starts at the moment of the lunge: a setting of 5 stores now plus
                // 5,000 ms.
                lungeCooldown.put(p.getName(), System.currentTimeMillis() + (getConfig().getInt("Options.lunge-cooldown-time") * 1000));

            }
        }

    }


    //Roll mechanic
    @EventHandler
    public void onEntityDamageEvent(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();
            // Only fall damage counts, and the player must hold the permission and be sneaking at
            // the moment the damage is applied.
            if (e.getCause() == EntityDamageEvent.DamageCause.FALL && p.hasPermission("assassins.roll") && p.isSneaking()) {
                Random random = new Random();
                // nextInt(100) yields 0 to 99, giving 100 outcomes. A setting of 50 succeeds on 50
                // of them, 0 never succeeds, and 100 or more always does.
                int chance = random.nextInt(100);
                if (chance <= getConfig().getInt("Options.roll-success-percent") - 1) {
                    e.setCancelled(true);

                    // The roll message is sent only on success; a failed roll lets the damage
                    // through silently.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + getConfig().getString("Options.roll-message")));

                }

            }

        }
    }

    // Asassin's Blade (Diamond Sword)
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Non-players are turned away before the command name or permission is checked.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Sorry, you cannot perform this command from the console!");
            return true;
        }
        Player p = (Player) sender;
        // A fresh blade is built on every call, and the timer below removes stacks with this
        // lore, however damaged.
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

        // The blade was built above, but it is used only when this branch reaches the hand-out.
        if (cmd.getName().equalsIgnoreCase("asblade")) {

            if (p.hasPermission("assassins.blade")) {

                // An empty main hand is required, so the blade never replaces an item; this check
                // comes before the cooldown, so a full hand gets this message even during a
                // cooldown.
                if (p.getInventory().getItemInMainHand().getType() == Material.AIR) {
                    if (bladeCooldown.containsKey(p.getName()) && bladeCooldown.get(p.getName()) > System.currentTimeMillis()) {

                        long timeleft = (bladeCooldown.get(p.getName()) - System.currentTimeMillis()) / 1000;
                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + "&7You can't use the blade again for another &f" + timeleft + " &7seconds."));
                        return true;
                    }
                    p.getInventory().setItemInMainHand(blade);
                    // The cooldown counts from the hand-out, so blade-cooldown-time overlaps the
                    // time the blade is held.
                    bladeCooldown.put(p.getName(), System.currentTimeMillis() + (getConfig().getInt("Options.blade-cooldown-time") * 1000));
                    Integer useTime = getConfig().getInt("Options.blade-use-time");

                    // First run after 20 ticks, then every 20 ticks, so each run is about one
                    // second at the normal tick rate; the blade is removed on the run where count
                    // equals blade-use-time, e.g. a setting of 10 removes it about ten seconds
                    // later.
                    new BukkitRunnable() {

                        private int count = 0;

                        @Override
                        public void run() {

                            count++;
                            if (count == useTime) {
                                // Removes blade stacks from the player's inventory. A blade that
                                // has been dropped or stored elsewhere is left alone.
                                for (ItemStack item : p.getInventory().getContents()) {
                                    // Blades are recognised by their lore list compared element by
                                    // element, colour codes included, so renaming one does not
                                    // stop its removal.
                                    if (item != null && item.hasItemMeta() && bladeLore.equals(item.getItemMeta().getLore())) {
                                        p.getInventory().remove(item);
                                    }
                                }
                                // Stops the timer after the removal pass so the task runs no
                                // further.
                                cancel();
                            }

                        }
                    }.runTaskTimer(Main.this, 20, 20);



                } else {
                    // Reached when the main hand holds anything; no cooldown is started.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + "&cYou need an empty hand to use the Assassin's Blade."));
                }

            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + getConfig().getString("Options.no-permissions")));
            }


            }
        // Every path reports the command as handled, so Bukkit never shows its usage text.
        return true;
        }

    }
