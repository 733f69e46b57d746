// Stand-in for the Minecraft server's Bukkit API: a player has moved.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
    public PlayerMoveEvent(Player player) {
        super(Type.PLAYER_MOVE, player);
    }
}
