// Stand-in for the Minecraft server's Bukkit API: a command line a player typed, before the server runs it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(Type.PLAYER_COMMAND_PREPROCESS, player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
