// Stand-in for the Minecraft server's Bukkit API: what a plugin registers for events.
package org.bukkit.event;

public interface Listener {
}
