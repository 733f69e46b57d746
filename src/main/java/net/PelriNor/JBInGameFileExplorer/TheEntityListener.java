/*
 * Shields every player listed in the plugin's playersInExplorer from harm: damage events aimed at
 * them and mob targeting of them are cancelled.
 */
package net.PelriNor.JBInGameFileExplorer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;

public class TheEntityListener extends EntityListener {
    private JBInGameFileExplorer plugin;

    public TheEntityListener(JBInGameFileExplorer plugin) {
        this.plugin = plugin;
    }

    public void onEntityDamage(EntityDamageEvent event) {
        Entity e = event.getEntity();
        if (e instanceof Player) {
            Player p = (Player) e;
            if (plugin.playersInExplorer.contains(p)) {
                event.setCancelled(true);
            }
        }
    }

    public void onEntityTarget(EntityTargetEvent event) {
        // The target can be null when a mob drops its target, and the instanceof check then simply
        // fails.
        Entity e = event.getTarget();
        if (e instanceof Player) {
            Player p = (Player) e;
            if (plugin.playersInExplorer.contains(p)) {
                event.setCancelled(true);
            }
        }
    }
}
