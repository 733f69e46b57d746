// Stand-in for the Minecraft server's Bukkit API: keeps the registered listeners and calls each event on them.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * Files listeners by priority and event type; callEvent gives each event to every listener of its
 * type, priority by priority, logging a RuntimeException and going on. In Bukkit PluginManager is
 * an interface, not a class.
 */
public class PluginManager {
    // By priority, in the order the priorities are called, then by event type.
    private final Map<Event.Priority, Map<Event.Type, List<Listener>>> listeners = new EnumMap<>(Event.Priority.class);

    /**
     * The plugin is ignored here, unlike Bukkit, which ties the listener to it.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        listeners.computeIfAbsent(priority, p -> new EnumMap<>(Event.Type.class))
                .computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    public void callEvent(Event event) {
        for (Map<Event.Type, List<Listener>> byType : listeners.values()) {
            for (Listener listener : byType.getOrDefault(event.getType(), List.of())) {
                try {
                    call(listener, event);
                } catch (RuntimeException e) {
                    Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getType(), e);
                }
            }
        }
    }

    private void call(Listener listener, Event event) {
        switch (event.getType()) {
            case PLAYER_MOVE -> ((PlayerListener) listener).onPlayerMove((PlayerMoveEvent) event);
            case PLAYER_CHAT -> ((PlayerListener) listener).onPlayerChat((PlayerChatEvent) event);
            case PLAYER_COMMAND_PREPROCESS -> ((PlayerListener) listener).onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
            case PLAYER_QUIT -> ((PlayerListener) listener).onPlayerQuit((PlayerQuitEvent) event);
            case PLAYER_TOGGLE_SNEAK -> ((PlayerListener) listener).onPlayerToggleSneak((PlayerToggleSneakEvent) event);
            case ENTITY_DAMAGE -> ((EntityListener) listener).onEntityDamage((EntityDamageEvent) event);
            case ENTITY_TARGET -> ((EntityListener) listener).onEntityTarget((EntityTargetEvent) event);
        }
    }
}
