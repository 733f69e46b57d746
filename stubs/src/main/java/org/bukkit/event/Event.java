// Stand-in for the Minecraft server's Bukkit API: something that happens on the server, which listeners may cancel.
package org.bukkit.event;

public abstract class Event {
    public enum Type {
        PLAYER_MOVE, PLAYER_CHAT, PLAYER_COMMAND_PREPROCESS, PLAYER_QUIT, PLAYER_TOGGLE_SNEAK, ENTITY_DAMAGE, ENTITY_TARGET
    }

    // Listeners are called in this order.
    public enum Priority {
        Normal, Highest
    }

    private final Type type;
    private boolean cancelled;

    protected Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Unlike Bukkit, every event here is cancellable.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
