// Stand-in for the Minecraft server's Bukkit API: one block of a world, air or solid.
package org.bukkit.block;

public class Block {
    private final boolean empty;

    public Block(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
