// Stand-in for the Minecraft server that hosts a Bukkit plugin: loads one plugin through its
// plugin.yml and plays the players' part from lines of text, "NAME ACTION" (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream out;
    private Set<String> commands;
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
    }

    // Starts the server with the plugin jar that args[0] names, reads the players' lines from
    // standard input and, at its end, disables the plugin.
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.line(line);
        }
        server.disable();
        // The plugin's timers would keep the server running.
        System.exit(0);
    }

    // Reads plugin.yml through the loader, creates the plugin's main class and enables it.
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.setServer(this);
        plugin.onEnable();
    }

    /**
     * Only onDisable: unlike Bukkit's disablePlugin, the plugin's scheduled tasks are not
     * cancelled.
     */
    public void disable() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public void show(Player player, String message) {
        out.println("[" + player.getName() + "] " + message);
    }

    // One player's line: the first line that names a player makes it join.
    public void line(String line) {
        String[] words = line.split(" ", 2);
        String action = words.length > 1 ? words[1] : "";
        Player p = players.computeIfAbsent(words[0], name -> new Player(this, name, new Location(world, 0.5, 64, 0.5, 0, 0)));
        if (action.startsWith("/")) {
            command(p, action);
        } else if (action.startsWith("!grant ")) {
            p.grant(action.substring("!grant ".length()));
        } else {
            switch (action) {
                case "!creative" -> p.setGameMode(GameMode.CREATIVE);
                case "!survival" -> p.setGameMode(GameMode.SURVIVAL);
                case "!w" -> walk(p, 1, 0);
                case "!a" -> walk(p, 0, -1);
                case "!s" -> walk(p, -1, 0);
                case "!d" -> walk(p, 0, 1);
                case "!jump" -> jump(p);
                case "!sneak" -> {
                    pluginManager.callEvent(new PlayerToggleSneakEvent(p, true));
                    pluginManager.callEvent(new PlayerToggleSneakEvent(p, false));
                }
                case "!hurt" -> out.println(p.getName() + (cancelled(new EntityDamageEvent(p)) ? " was not hurt" : " was hurt"));
                case "!target" -> out.println((cancelled(new EntityTargetEvent(p)) ? "no mob targets " : "a mob targets ") + p.getName());
                case "!quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(p));
                    players.remove(p.getName());
                }
                default -> chat(p, action);
            }
        }
    }

    private boolean cancelled(Event event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private void command(Player p, String message) {
        if (cancelled(new PlayerCommandPreprocessEvent(p, message))) {
            return;
        }
        String[] words = message.substring(1).split(" ");
        // Matches plugin.yml names only, not aliases as Bukkit does; onCommand returning false
        // sends no usage text.
        if (commands.contains(words[0])) {
            plugin.onCommand(p, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else {
            p.sendMessage("Unknown command.");
        }
    }

    private void chat(Player p, String message) {
        PlayerChatEvent event = new PlayerChatEvent(p, message, new LinkedHashSet<>(players.values()));
        if (!cancelled(event)) {
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage("<" + p.getName() + "> " + message);
            }
        }
    }

    // One block forward (or back) and right (or left) of where the player faces: yaw 0 faces +Z,
    // yaw 270 faces +X, and right of +X is +Z.
    private void walk(Player p, int forward, int right) {
        double yaw = Math.toRadians(p.getLocation().getYaw());
        long faceX = -Math.round(Math.sin(yaw)), faceZ = Math.round(Math.cos(yaw));
        move(p, forward * faceX - right * faceZ, 0, forward * faceZ + right * faceX);
    }

    // Up 1.25 blocks, and back down unless a plugin teleported the player meanwhile.
    private void jump(Player p) {
        Location up = move(p, 0, 1.25, 0);
        if (p.getLocation() == up) {
            move(p, 0, -1.25, 0);
        }
    }

    // Moves the player by the offsets, facing the same way, and tells the plugins; gives where to.
    private Location move(Player p, double dx, double dy, double dz) {
        Location from = p.getLocation();
        Location to = new Location(world, from.getX() + dx, from.getY() + dy, from.getZ() + dz, from.getYaw(), from.getPitch());
        // Moves before the event and ignores a cancel; Bukkit fires the move event first and
        // undoes a cancelled move.
        p.teleport(to);
        pluginManager.callEvent(new PlayerMoveEvent(p));
        return to;
    }
}
