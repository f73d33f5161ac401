/*
 * Tests the Assassins plugin through one command, /assassins or its alias /as, whose first
 * argument picks blade, view, reload or help, and through the lunge, hide, roll and climb
 * listeners. Each test builds a new Server in a JUnit temporary folder, loads and enables the
 * plugin through the test class loader, and gives alex all eight permissions the tests use.
 * Commands go through Server.dispatchCommand, events through PluginManager.callEvent, and timed
 * tasks advance only on Server.tick. Config changes go through edit, which rewrites config.yml and
 * reloads it, and results are read from the player's messages, item, game mode, speeds, location,
 * velocity and effects.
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
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.block.Block;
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
    static final String DENIED = PREFIX + "§cYou do not have permission to do that.";

    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        // The temporary folder is the world container, so each test writes a fresh config.yml and
        // no edits from earlier tests remain.
        server = new Server(dir);
        plugin = server.loadPlugin(getClass().getClassLoader());
        alex = join("assassins.help", "assassins.blade", "assassins.reload", "assassins.hide", "assassins.lunge", "assassins.roll", "assassins.view", "assassins.climb");
    }

    /**
     * Every player made here is named alex and starts at 0.5, 64, 0.5 facing +z and level, the
     * middle of block 0, 64, 0; the tests rely on that spot for the grass, the log at z 1 and the
     * view's headroom.
     */
    Player join(String... permissions) {
        return new Player("alex", new Location(server.getWorld(), 0.5, 64, 0.5, 0, 0), Set.of(permissions));
    }

    Path config() {
        return dir.toPath().resolve("plugins/Assassins/config.yml");
    }

    /** Changes the data folder's config.yml, then rereads it as the server would. */
    void edit(String regex, String replacement) throws IOException {
        Files.writeString(config(), Files.readString(config()).replaceFirst(regex, replacement));
        plugin.reloadConfig();
    }

    static String last(CommandSender sender) {
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    boolean interact(Player p, Action action, EquipmentSlot hand) {
        return click(p, action, null, hand);
    }

    /**
     * Unlike interact, click can name the clicked block, which climb needs, while lunge tests pass
     * null; it returns whether a listener cancelled the event.
     */
    boolean click(Player p, Action action, Block block, EquipmentSlot hand) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action, block, hand);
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
    void startRegistersAssassinsWithAliasAndWritesConfig() throws IOException {
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
        // Both names reach the same command and, with no argument, each prints the usage line
        // once.
        assertTrue(server.dispatchCommand(alex, "assassins"));
        assertTrue(server.dispatchCommand(alex, "as"));
        String usage = "§6Usage: §7/assassins §7§oor §7/as <blade/view/reload/help>";
        assertEquals(List.of(usage, usage), alex.getMessages());
        // asblade is not registered here, so dispatchCommand returns false.
        assertFalse(server.dispatchCommand(alex, "asblade"));
    }

    @Test
    void consoleIsRefusedWithUsage() {
        CommandSender console = new CommandSender("CONSOLE");
        server.dispatchCommand(console, "as help");
        // The console is refused before the subcommand is read, even for help, and then gets the
        // usage without colour codes.
        assertEquals(List.of("§cSorry, you cannot perform this command from the console!", "Usage: /as <blade/view/reload/help>"), console.getMessages());
    }

    @Test
    void helpNeedsPermission() {
        server.dispatchCommand(alex, "assassins help");
        // A permitted player gets 20 help lines with the view entry at index 4; changing the help
        // text moves these numbers.
        assertEquals(20, alex.getMessages().size());
        assertEquals("§6/assassins view §7- §fToggles your bird's-eye view on/off!", alex.getMessages().get(4));

        Player stranger = join();
        server.dispatchCommand(stranger, "assassins help");
        assertEquals(List.of(DENIED), stranger.getMessages());
    }

    @Test
    void reloadReadsChangedConfigOnlyWithPermission() throws IOException {
        Files.writeString(config(), Files.readString(config()).replace("prefix: '&8[&cAssassins&8] '", "prefix: '&2[New] '"));
        Player stranger = join();
        server.dispatchCommand(stranger, "assassins reload");
        assertEquals(List.of(DENIED), stranger.getMessages());

        server.dispatchCommand(alex, "assassins reload");
        assertEquals(List.of("§2[New] §aThe config.yml has been reloaded."), alex.getMessages());
    }

    @Test
    void bladeIsGivenIntoEmptyHandThenTakenAfterUseTime() {
        server.dispatchCommand(alex, "as blade");
        ItemStack blade = alex.getInventory().getItemInMainHand();
        ItemMeta meta = blade.getItemMeta();
        assertEquals(Material.DIAMOND_SWORD, blade.getType());
        assertEquals("§c§lAssassin's Blade", meta.getDisplayName());
        assertEquals(List.of("§4A sharp blade that comes", "§4in handy on occasion!"), meta.getLore());
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 5), meta.getEnchants());
        assertEquals(Set.of(ItemFlag.HIDE_ENCHANTS), meta.getItemFlags());
        blade.setDurability((short) 3);

        server.dispatchCommand(alex, "as blade");
        assertEquals(PREFIX + "§cYou need an empty hand to use the Assassin's Blade.", last(alex));

        // Ticks 1 to 199 keep the damaged blade in hand and the 200th takes it, a use time of 200
        // ticks under the bundled config.
        for (int tick = 1; tick < 200; tick++) {
            server.tick();
        }
        assertEquals(blade, alex.getInventory().getItemInMainHand());
        server.tick();
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());

        server.dispatchCommand(alex, "as blade");
        assertTrue(last(alex).startsWith(PREFIX + "§7You can't use the blade again for another §f"), last(alex));
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());

        Player stranger = join();
        server.dispatchCommand(stranger, "as blade");
        assertEquals(List.of(DENIED), stranger.getMessages());
    }

    @Test
    void viewTogglesSpectatorTwentyBlocksUpWhereThereIsRoom() {
        server.dispatchCommand(alex, "as view");
        // Turning the view on puts alex in spectator mode with walk and fly speed 0 and lifts him
        // 20 blocks, from y 64 to 84.
        assertEquals(List.of(GameMode.SPECTATOR, 0f, 0f, 84.0), List.of(alex.getGameMode(), alex.getWalkSpeed(), alex.getFlySpeed(), alex.getLocation().getY()));
        assertEquals(PREFIX + "§7Bird's-eye view §aon§7.", last(alex));

        // Turning it off restores survival, both speeds to 0.2 and the y of 64 he had before.
        server.dispatchCommand(alex, "as view");
        assertEquals(List.of(GameMode.SURVIVAL, 0.2f, 0.2f, 64.0), List.of(alex.getGameMode(), alex.getWalkSpeed(), alex.getFlySpeed(), alex.getLocation().getY()));
        assertEquals(PREFIX + "§7Bird's-eye view §coff§7.", last(alex));

        // Stone at 0, 84, 0 fills the block the view would move alex into, so the command refuses
        // and leaves his game mode unchanged.
        server.getWorld().getBlockAt(0, 84, 0).setType(Material.STONE);
        server.dispatchCommand(alex, "as view");
        assertEquals(PREFIX + "§cThere's no free space above you to use the view!", last(alex));
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void climbPushesUpAlongLookThenCooldownButNotOnStoneNorOutsideEnabledWorlds() throws IOException {
        Block log = server.getWorld().getBlockAt(0, 64, 1);
        log.setType(Material.OAK_LOG);
        alex.setSneaking(true);
        // Pitch 45 looks down and forward; getDirection gives (0, -√0.5, √0.5), about (0, -0.71,
        // 0.71), toward the log at z 1.
        alex.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 45));
        assertTrue(click(alex, Action.RIGHT_CLICK_BLOCK, log, EquipmentSlot.HAND));
        // The expected push is 1.4 times that direction with y turned upward: y and z are both 1.4
        // × √0.5, about 0.99, and the right-click on the log is cancelled.
        assertEquals(1.4 * Math.sqrt(0.5), alex.getVelocity().getY(), 1e-9);
        assertEquals(1.4 * Math.sqrt(0.5), alex.getVelocity().getZ(), 1e-9);
        assertEquals(List.of(PREFIX + "§7You climbed up!"), alex.getMessages());

        // A second click, even a left click, hits the climb cooldown; this one is not cancelled,
        // and only the start of the reply is checked because the remaining time follows it.
        assertFalse(click(alex, Action.LEFT_CLICK_BLOCK, log, EquipmentSlot.HAND));
        assertTrue(last(alex).startsWith(PREFIX + "§7You can't climb again for another §f"), last(alex));

        Player bob = join("assassins.climb");
        bob.setSneaking(true);
        // bob has assassins.climb and sneaks, yet clicking stone neither climbs nor cancels the
        // event.
        log.setType(Material.STONE);
        assertFalse(click(bob, Action.RIGHT_CLICK_BLOCK, log, EquipmentSlot.HAND));
        log.setType(Material.OAK_LOG);
        // With the log back but world dropped from the first world list in config.yml, the click
        // is also ignored, and bob gets no message in either refused case.
        edit("  - world", "  - world_nether");
        assertFalse(click(bob, Action.RIGHT_CLICK_BLOCK, log, EquipmentSlot.HAND));
        assertEquals(List.of(), bob.getMessages());
    }

    @Test
    void hideInTallPlantsWhileSneakingWhenRequired() throws IOException {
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
        // bob lacks assassins.hide, so the invisibility copied onto him is removed even though he
        // stands in the grass.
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
        // Pitch -90 faces straight up, making the look direction (0, 1, 0) and the expected lunge
        // velocity y 1.8.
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
        Player bob = join("assassins.lunge");
        bob.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD, 1));
        // bob misses one condition per click: sneaking, the main hand, a right click, then a sword
        // from the config's list; z velocity 0 proves no lunge, since at yaw 0 one would push
        // along +z.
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
        // At 100 percent a sneaking fall is cancelled with exactly one message, while a fall
        // without sneaking is not.
        edit("roll-success-percent: \\d+", "roll-success-percent: 100");
        assertFalse(fall(alex));
        alex.setSneaking(true);
        assertTrue(fall(alex));
        assertEquals(List.of(PREFIX + "§7You rolled and took no fall damage!"), alex.getMessages());

        edit("roll-success-percent: \\d+", "roll-success-percent: 0");
        // At 0 percent every one of 200 sneaking falls takes its damage.
        for (int i = 0; i < 200; i++) {
            assertFalse(fall(alex));
        }
    }
}
