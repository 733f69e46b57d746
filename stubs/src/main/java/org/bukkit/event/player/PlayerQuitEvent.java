// Stand-in for the Minecraft server's Bukkit API: a player leaves the game.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(Type.PLAYER_QUIT, player);
    }
}
