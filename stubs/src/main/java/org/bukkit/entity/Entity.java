// Stand-in for the Minecraft server's Bukkit API: a thing in the world that can be hurt or targeted.
package org.bukkit.entity;

public class Entity {
}
