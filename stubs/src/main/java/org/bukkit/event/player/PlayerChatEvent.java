// Stand-in for the Minecraft server's Bukkit API: a player's chat line and who is to receive it.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
    private final String message;
    private final Set<Player> recipients;

    public PlayerChatEvent(Player player, String message, Set<Player> recipients) {
        super(Type.PLAYER_CHAT, player);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }
}
