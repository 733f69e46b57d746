// Stand-in for the Minecraft server's Bukkit API: a listener for entity events; a plugin overrides what it handles.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
    public void onEntityDamage(EntityDamageEvent event) {
    }

    public void onEntityTarget(EntityTargetEvent event) {
    }
}
