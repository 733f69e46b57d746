// Stand-in for the Minecraft server's Bukkit API: a player, with its name, granted permission nodes, game mode and location.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.show(this, message);
    }

    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void grant(String node) {
        permissions.add(node);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Returns the stored object itself, unlike Bukkit, which gives a fresh copy on each call.
     */
    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public void teleport(Location location) {
        this.location = location;
    }
}
