/*
 * Tests the Assassins plugin end to end by building a new Server in a JUnit temporary folder for
 * each test, loading the plugin through the test class loader, and giving a player named alex
 * every permission the plugin checks. Commands go through Server.dispatchCommand, and interact,
 * fall-damage and move events go through PluginManager.callEvent. Scheduled work runs only when a
 * test calls Server.tick, so time passes in whole ticks under the test's control. Results are read
 * back from the player's messages, main-hand item, velocity and potion effects, and config changes
 * go through edit, which writes config.yml and then reloads it.
 */
package me.dalrovo.assassins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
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
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin from this module's plugin.yml into the stand-in server and drives each job. */
class AssassinsTest {
    static final String PREFIX = "§8[§cAssassins§8] ";
    /**
     * Every refusal to a player is this single line; tests compare the whole message list with
     * List.of(DENIED), which also proves nothing else was sent.
     */
    static final String DENIED = PREFIX + "§cYou do not have permission to do that.";

    /**
     * JUnit gives each test a new empty folder, and the server takes it as its world container, so
     * each test starts from the bundled config.yml with no earlier edits.
     */
    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        // Loading also enables the plugin, which writes config.yml and registers the commands;
        // config() and every dispatch depend on this having run first.
        plugin = server.loadPlugin(getClass().getClassLoader());
        alex = join("assassins.help", "assassins.blade", "assassins.reload", "assassins.hide", "assassins.lunge", "assassins.roll");
    }

    /**
     * Every joined player is called alex, stands at 0.5, 64, 0.5 with yaw and pitch 0, inside
     * block 0, 64, 0, and keeps only the permissions passed here; join() with none gives a player
     * for checking refusals.
     */
    Player join(String... permissions) {
        return new Player("alex", new Location(server.getWorld(), 0.5, 64, 0.5, 0, 0), Set.of(permissions));
    }

    Path config() {
        return dir.toPath().resolve("plugins/Assassins/config.yml");
    }

    /** Changes the data folder's config.yml, then rereads it as the server would. */
    void edit(String regex, String replacement) throws IOException {
        // replaceFirst treats the first argument as a regular expression and changes only its
        // first match; reloadConfig afterwards makes the plugin's next config read see the change.
        Files.writeString(config(), Files.readString(config()).replaceFirst(regex, replacement));
        plugin.reloadConfig();
    }

    static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    boolean interact(Player p, Action action, EquipmentSlot hand) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, null, hand);
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    boolean fall(Player p) {
        EntityDamageEvent e = new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL);
        server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    boolean invisibleAfterMove(Player p) {
        server.getPluginManager().callEvent(new PlayerMoveEvent(p));
        return p.getActivePotionEffects().stream().anyMatch(effect -> effect.type() == PotionEffectType.INVISIBILITY);
    }

    @Test
    void startRegistersCommandsAndWritesConfig() throws IOException {
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
        for (String command : List.of("asblade", "asreload", "ashelp")) {
            assertTrue(server.dispatchCommand(alex, command), command);
        }
        assertFalse(server.dispatchCommand(alex, "assassins"));
    }

    @Test
    void helpNeedsPermissionFromPlayersButNotFromConsole() {
        server.dispatchCommand(alex, "ashelp");
        // A permitted player gets 19 help lines with the /asreload entry at index 5, so adding or
        // reordering help lines changes both numbers.
        assertEquals(19, alex.getMessages().size());
        assertEquals("§6/asreload §7- §fReloads the config.yml for Assassins.", alex.getMessages().get(5));

        Player stranger = join();
        server.dispatchCommand(stranger, "ashelp");
        assertEquals(List.of(DENIED), stranger.getMessages());

        // A CommandSender that is not a Player skips the permission check and receives the help
        // text without colour codes.
        CommandSender console = new CommandSender("CONSOLE");
        server.dispatchCommand(console, "ashelp");
        assertEquals("/asreload - Reloads the config.yml for Assassins.", console.getMessages().get(5));
    }

    @Test
    void reloadReadsChangedConfigOnlyWithPermission() throws IOException {
        // The file is changed without reloading: the refused player still sees the old prefix, so
        // refusal happens before reloadConfig, while alex's reply already carries the new prefix
        // because it is built after the reload.
        Files.writeString(config(), Files.readString(config()).replace("prefix: '&8[&cAssassins&8] '", "prefix: '&2[New] '"));
        Player stranger = join();
        server.dispatchCommand(stranger, "asreload");
        assertEquals(List.of(DENIED), stranger.getMessages());

        server.dispatchCommand(alex, "asreload");
        assertEquals(List.of("§2[New] §aThe config.yml has been reloaded."), alex.getMessages());
    }

    @Test
    void bladeIsGivenIntoEmptyHandThenTakenAfterUseTime() {
        server.dispatchCommand(alex, "asblade");
        ItemStack blade = alex.getInventory().getItemInMainHand();
        ItemMeta meta = blade.getItemMeta();
        assertEquals(Material.DIAMOND_SWORD, blade.getType());
        assertEquals("§c§lAssassin's Blade", meta.getDisplayName());
        assertEquals(List.of("§4A sharp blade that comes", "§4in handy on occasion!"), meta.getLore());
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 5), meta.getEnchants());
        assertEquals(Set.of(ItemFlag.HIDE_ENCHANTS), meta.getItemFlags());
        blade.setDurability((short) 3);

        server.dispatchCommand(alex, "asblade");
        assertEquals(PREFIX + "§cYou need an empty hand to use the Assassin's Blade.", last(alex));

        // Ticks 1 to 199 leave the damaged blade in hand and tick 200 takes it, so under the
        // bundled config the blade lasts exactly 200 ticks.
        for (int tick = 1; tick < 200; tick++) {
            server.tick();
        }
        assertEquals(blade, alex.getInventory().getItemInMainHand());
        server.tick();
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());

        server.dispatchCommand(alex, "asblade");
        assertTrue(last(alex).startsWith(PREFIX + "§7You can't use the blade again for another §f"), last(alex));
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());

        Player stranger = join();
        server.dispatchCommand(stranger, "asblade");
        assertEquals(List.of(DENIED), stranger.getMessages());

        CommandSender console = new CommandSender("CONSOLE");
        server.dispatchCommand(console, "asblade");
        assertEquals(List.of("§cSorry, you cannot perform this command from the console!"), console.getMessages());
    }

    @Test
    void hideInTallPlantsWhileSneakingWhenRequired() throws IOException {
        // Block 0, 64, 0 is the one the player's location floors to, so the player stands inside
        // the tall grass.
        server.getWorld().getBlockAt(0, 64, 0).setType(Material.TALL_GRASS);
        assertFalse(invisibleAfterMove(alex));
        alex.setSneaking(true);
        assertTrue(invisibleAfterMove(alex));
        alex.teleport(new Location(server.getWorld(), 2.5, 64, 0.5, 0, 0));
        assertFalse(invisibleAfterMove(alex));
        alex.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 3600, 0, false, true));
        assertTrue(invisibleAfterMove(alex));

        edit("hide-requires-sneaking: true", "hide-requires-sneaking: false");
        alex.setSneaking(false);
        alex.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 0));
        assertTrue(invisibleAfterMove(alex));
        // bob holds only assassins.lunge and stands in the same grass; the invisibility copied
        // from alex is gone after his move, so without assassins.hide the effect is stripped
        // rather than kept.
        Player bob = join("assassins.lunge");
        bob.addPotionEffect(alex.getPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(invisibleAfterMove(bob));

        edit("  - world", "  - world_nether");
        assertFalse(invisibleAfterMove(alex));
    }

    @Test
    void lungeAlongLookThenCooldown() throws IOException {
        alex.setSneaking(true);
        alex.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD, 1));
        // Pitch -90 looks straight up, so Location.getDirection gives (0, 1, 0) up to rounding and
        // a lunge speed of 1.8 shows up wholly as the y velocity.
        alex.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, -90));
        interact(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals(1.8, alex.getVelocity().getY(), 1e-9);

        alex.setVelocity(new Vector(0, 0, 0));
        interact(alex, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND);
        assertTrue(last(alex).startsWith(PREFIX + "§7You can't lunge again for another §f"), last(alex));
        edit("lunge-cooldown-message-enabled: true", "lunge-cooldown-message-enabled: false");
        interact(alex, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals(1, alex.getMessages().size());
        assertEquals(0, alex.getVelocity().getY());
    }

    @Test
    void lungeNeedsSneakingListedSwordMainHandAndRightClick() {
        // bob fails one condition per click: not sneaking, off hand, left click, then a wooden
        // sword the config is expected not to list; at yaw 0 a lunge would push along +z, so z
        // velocity 0 shows none fired.
        Player bob = join("assassins.lunge");
        bob.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD, 1));
        interact(bob, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        bob.setSneaking(true);
        interact(bob, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
        interact(bob, Action.LEFT_CLICK_BLOCK, EquipmentSlot.HAND);
        bob.getInventory().setItemInMainHand(new ItemStack(Material.WOODEN_SWORD, 1));
        interact(bob, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
        assertEquals(0, bob.getVelocity().getZ());
    }

    @Test
    void rollCancelsSneakingFallDamageBySuccessPercent() throws IOException {
        // The \d+ pattern replaces whatever percentage the bundled config holds; at 100 every
        // sneaking fall is expected to be cancelled.
        edit("roll-success-percent: \\d+", "roll-success-percent: 100");
        assertFalse(fall(alex));
        alex.setSneaking(true);
        assertTrue(fall(alex));
        assertEquals(List.of(PREFIX + "§7You rolled and took no fall damage!"), alex.getMessages());

        edit("roll-success-percent: \\d+", "roll-success-percent: 0");
        // At 0 percent none of 200 sneaking falls may be cancelled, so a chance check that lets an
        // occasional roll through would most likely fail here.
        for (int i = 0; i < 200; i++) {
            assertFalse(fall(alex));
        }
    }
}
