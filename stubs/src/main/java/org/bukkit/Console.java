/* Stand-in for the Bukkit server's console (see README.md): loads one plugin jar and plays its
   players, blocks and ticks from lines on standard input. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private final Server server;
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> players = new HashMap<>();

    private Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stubs/target/stubs.jar PLUGIN.jar < session");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        URL jar = new File(args[0]).toURI().toURL();
        System.out.println("Enabled " + server.loadPlugin(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader())).getClass().getName());
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                try {
                    console.run(line.trim());
                } catch (Exception e) {
                    System.out.println("Error: " + e + (e.getCause() == null ? "" : ", caused by " + e.getCause()));
                }
            }
        }
    }

    private void run(String line) {
        String[] w = line.split("\\s+");
        World world = server.getWorld();
        switch (w[0]) {
            case "join" -> {
                players.put(w[1], new Player(w[1], new Location(world, 0.5, 64, 0.5, 0, 0), new HashSet<>(List.of(w).subList(2, w.length))));
                System.out.println(w[1] + " joined");
            }
            // Material.valueOf here knows only this stub enum's few names, so a name Bukkit's
            // Material defines, such as DIRT, throws, and main prints the error.
            case "block" -> world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])).setType(Material.valueOf(w[4]));
            case "wait" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tick();
                }
            }
            default -> {
                if (w[0].startsWith("/")) {
                    command(console, line);
                    return;
                }
                Player p = players.get(w[0]);
                if (p == null) {
                    throw new IllegalArgumentException("unknown player or word: " + w[0]);
                }
                player(p, w, line.substring(w[0].length()).trim());
            }
        }
    }

    private void player(Player p, String[] w, String rest) {
        Location at = p.getLocation();
        switch (w.length > 1 && w[1].startsWith("/") ? "/" : w.length > 1 ? w[1] : "") {
            case "/" -> command(p, rest);
            case "sneak", "stand" -> p.setSneaking(w[1].equals("sneak"));
            case "hold" -> p.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(w[2]), 1));
            case "look" -> p.teleport(new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), Float.parseFloat(w[2]), Float.parseFloat(w[3])));
            case "move" -> {
                p.teleport(at.add(Double.parseDouble(w[2]) - at.getX(), Double.parseDouble(w[3]) - at.getY(), Double.parseDouble(w[4]) - at.getZ()));
                event(new PlayerMoveEvent(p));
            }
            case "click" -> event(new PlayerInteractEvent(p, Action.valueOf(w[2]),
                    w.length > 5 ? at.getWorld().getBlockAt(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5])) : null, EquipmentSlot.HAND));
            case "fall" -> event(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL));
            case "show" -> System.out.println(p.getName() + " at " + at + ", " + p.getGameMode() + ", walk speed " + p.getWalkSpeed() + ", fly speed "
                    + p.getFlySpeed() + ", velocity " + p.getVelocity() + ", effects " + p.getActivePotionEffects() + ", holding " + p.getInventory().getItemInMainHand());
            default -> throw new IllegalArgumentException("unknown word: " + rest);
        }
    }

    private void command(CommandSender sender, String typed) {
        if (!server.dispatchCommand(sender, typed.substring(1))) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    private void event(Event event) {
        server.getPluginManager().callEvent(event);
        System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " was cancelled" : " was not cancelled"));
    }
}
