// Stand-in for the Minecraft server's Bukkit API: a mob is about to target an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTargetEvent extends Event {
    private final Entity target;

    public EntityTargetEvent(Entity target) {
        super(Type.ENTITY_TARGET);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }
}
