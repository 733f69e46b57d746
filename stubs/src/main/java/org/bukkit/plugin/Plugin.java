// Stand-in for the Minecraft server's Bukkit API: a plugin, as the server knows it.
package org.bukkit.plugin;

/**
 * Declares no methods in this stub, unlike Bukkit's Plugin.
 */
public interface Plugin {
}
