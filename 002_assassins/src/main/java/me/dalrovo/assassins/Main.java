/*
 * Acts as the plugin entry point: it wires up the command executor and listens for movement,
 * interaction and damage events to add stealth and movement abilities. Standing in certain tall
 * plants grants a marked invisibility, which removeHideEffect takes away again. A sneaking
 * right-click with a sword launches the player forward, and a sneaking click on a block with an
 * empty hand pushes them upwards. Sneaking during a fall can, by chance, cancel the fall damage.
 * Lunge and climb cooldowns are expiry times in milliseconds, keyed by player name and held in
 * memory.
 */
package me.dalrovo.assassins;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Main extends JavaPlugin implements Listener {

    /**
     * Maps a player name to the epoch millisecond at which the next lunge is allowed.
     */
    Map<String, Long> lungeCooldown = new HashMap<>();
    Map<String, Long> climbCooldown = new HashMap<>();

    List<String> enabledWorlds = getConfig().getStringList("EnabledWorlds");


    public void onEnable() {

        // The plugin registers itself, so the @EventHandler methods of this class are the
        // listeners.
        getServer().getPluginManager().registerEvents(this, this);

        this.getCommand("assassins").setExecutor(new Commands(this));


        // saveDefaultConfig writes the bundled config.yml only when no file exists yet.
        this.saveDefaultConfig();

    }
    public void onDisable() {
    }





    /**
     * Runs on every move event, so the effect follows the player step by step. Leaving the enabled
     * worlds or losing assassins.hide also removes it.
     */
    @EventHandler
    public void inGrass(PlayerMoveEvent e) {

        Player p = e.getPlayer();
        Location loc = p.getLocation();

        // The world list is reread from the config on every move, so a reload takes effect at
        // once.
        if(getConfig().getStringList("EnabledWorlds").contains(p.getWorld().getName())) {

            if(p.hasPermission("assassins.hide")){
                if(getConfig().getBoolean("Options.hide-requires-sneaking")){
                    // loc.getBlock() is the block the feet are in, so the player must stand inside
                    // the lower part of one of these plants.
                    if (loc.getBlock().getType() == Material.TALL_GRASS || loc.getBlock().getType() == Material.LARGE_FERN || loc.getBlock().getType() == Material.ROSE_BUSH || loc.getBlock().getType() == Material.PEONY || loc.getBlock().getType() == Material.LILAC  ) {
                        if (p.isSneaking()) {

                            // The ambient flag with particles off is the marker removeHideEffect
                            // looks for; the maximum duration means the effect lasts until that
                            // method removes it.
                            p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, true, false));

                        }
                        else {
                            // Only hiding's own effect is removed, so a potion's stays.
                            removeHideEffect(p);

                        }
                    }
                    else {
                        removeHideEffect(p);
                    }
                }
                else {
                    if (loc.getBlock().getType() == Material.TALL_GRASS || loc.getBlock().getType() == Material.LARGE_FERN || loc.getBlock().getType() == Material.ROSE_BUSH || loc.getBlock().getType() == Material.PEONY || loc.getBlock().getType() == Material.LILAC  ) {

                        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, true, false));

                    }
                    else {
                        removeHideEffect(p);
                    }
                }



            }
            else {
                removeHideEffect(p);
            }
        }
        else {
            removeHideEffect(p);
        }
    }

    /**
     * Hiding's invisibility is the only one that is ambient with no particles.
     */
    void removeHideEffect(Player p) {
        // getPotionEffect gives null when the player has no invisibility at all.
        PotionEffect effect = p.getPotionEffect(PotionEffectType.INVISIBILITY);
        if (effect != null && effect.isAmbient() && !effect.hasParticles()) {
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
        }
    }

    @EventHandler
    public void onLunge(PlayerInteractEvent e) {

        Player p = e.getPlayer();

        if(getConfig().getStringList("EnabledWorlds").contains(p.getWorld().getName())) {

            if(p.hasPermission("assassins.lunge")) {
                // Only the main-hand event is used, since an interaction can fire once for each
                // hand.
                if(p.isSneaking() && e.getHand() == EquipmentSlot.HAND) {
                    if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // Wooden swords are not in this list. Climbing needs an empty main hand,
                        // so the lunge and climb handlers never both act on the same event.
                        if (p.getInventory().getItemInMainHand().getType() == Material.DIAMOND_SWORD ||
                                p.getInventory().getItemInMainHand().getType() == Material.IRON_SWORD ||
                                p.getInventory().getItemInMainHand().getType() == Material.GOLDEN_SWORD ||
                                p.getInventory().getItemInMainHand().getType() == Material.NETHERITE_SWORD ||
                                p.getInventory().getItemInMainHand().getType() == Material.STONE_SWORD) {
                            if (lungeCooldown.containsKey(p.getName())) {
                                if (lungeCooldown.get(p.getName()) > System.currentTimeMillis()) {
                                    // With the message disabled the click is ignored silently; in
                                    // both cases the stored expiry is left unchanged.
                                    if(getConfig().getBoolean("Options.lunge-cooldown-message-enabled")){
                                        long timeleft = (lungeCooldown.get(p.getName()) - System.currentTimeMillis()) / 1000;
                                        p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + "&7You can't lunge again for another &f" + timeleft + " &7seconds."));

                                        return;
                                    }
                                    return;
                                }
                            }

                            // getDirection is a unit vector, so the launch speed is 1.8 along the
                            // view; looking 45 degrees up gives a vertical part of about 1.27.
                            p.setVelocity(p.getLocation().getDirection().multiply(1.8));
                            // The cooldown starts at the lunge; with lunge-cooldown-time 5 the
                            // next lunge is allowed 5,000 ms later.
                            lungeCooldown.put(p.getName(), System.currentTimeMillis() + (getConfig().getInt("Options.lunge-cooldown-time") * 1000));
                        }
                    }


                }
            }
        }

    }

    @EventHandler
    public void onEntityDamageEvent(EntityDamageEvent e) {

        // Unlike the other handlers, this one has no EnabledWorlds check, so the roll works in
        // every world.
        if (e.getEntity() instanceof Player) {
            Player p = (Player) e.getEntity();

            if (e.getCause() == EntityDamageEvent.DamageCause.FALL) {
                if(p.hasPermission("assassins.roll")) {
                    if (p.isSneaking()) {
                        Random random = new Random();
                        // nextInt(100) returns a value from 0 to 99. With roll-success-percent 30,
                        // the values 0 to 29 succeed, which is 30 of the 100 possible outcomes. A
                        // setting of 100 or more always succeeds, and 0 or less never does.
                        int chance = random.nextInt(100);

                        if (chance <= getConfig().getInt("Options.roll-success-percent") - 1) {
                            // Cancelling the event removes all of the fall damage for this
                            // landing.
                            e.setCancelled(true);
                            p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Options.prefix") + getConfig().getString("Options.roll-message")));

                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onClimb(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // The permission and the world list are checked together; failing either makes the click
        // act normally.
        if(p.hasPermission("assassins.climb") && getConfig().getStringList("EnabledWorlds").contains(p.getWorld().getName())) {
            if(e.getHand() == EquipmentSlot.HAND) {
                if(p.getInventory().getItemInMainHand().getType() == Material.AIR) {
                    if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                        // getClickedBlock is non-null for the two block-click actions tested
                        // above. The listed terrain blocks cannot be climbed, while any other
                        // block can.
                        if(e.getClickedBlock().getType() != Material.AIR && e.getClickedBlock().getType() != Material.GRASS_BLOCK && e.getClickedBlock().getType() != Material.NETHERRACK && e.getClickedBlock().getType() != Material.STONE && e.getClickedBlock().getType() != Material.END_STONE && e.getClickedBlock().getType() != Material.WATER) {
                            if(p.isSneaking()) {
                                if(climbCooldown.containsKey(p.getName())){
                                    if(climbCooldown.get(p.getName()) > System.currentTimeMillis()){
                                        if(getConfig().getBoolean("Options.climb-cooldown-message-enabled")){
                                            long timeleft = (climbCooldown.get(p.getName()) - System.currentTimeMillis())/1000;
                                            p.sendMessage(ChatColor.translateAlternateColorCodes('&' , getConfig().getString("Options.prefix") + "&7You can't climb again for another &f" + timeleft + " &7seconds."));
                                            return;
                                        }
                                        return;
                                    }
                                }

                                // Cancelling stops the click's normal effect on the block, such as
                                // starting to break it or using it.
                                e.setCancelled(true);
                                // Push along the view direction, always upwards
                                Vector playerDirection = p.getLocation().getDirection();
                                // Worked example: a downward view direction of (0.6, -0.8, 0)
                                // becomes (0.6, 0.8, 0) and then, after multiplying by 1.4, (0.84,
                                // 1.12, 0).
                                p.setVelocity(playerDirection.setY(Math.abs(playerDirection.getY())).multiply( 1.4 ));
                                p.sendMessage(ChatColor.translateAlternateColorCodes('&' , getConfig().getString("Options.prefix") + getConfig().getString("Options.climb-message")));
                                // The climb cooldown is set only after a successful climb, so
                                // blocked clicks never extend it.
                                climbCooldown.put(p.getName(), System.currentTimeMillis() + (getConfig().getInt("Options.climb-cooldown-time") * 1000));

                            }
                        }

                    }

                }
            }

        }
    }
}
