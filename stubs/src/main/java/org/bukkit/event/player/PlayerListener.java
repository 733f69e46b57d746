// Stand-in for the Minecraft server's Bukkit API: a listener for player events; a plugin overrides what it handles.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
    public void onPlayerMove(PlayerMoveEvent event) {
    }

    public void onPlayerChat(PlayerChatEvent event) {
    }

    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
    }

    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
    }
}
