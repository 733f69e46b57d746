// Stand-in for the Minecraft server's Bukkit API: a world of air at y 64 and above, solid below and where a test makes a block solid.
package org.bukkit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.block.Block;

public class World {
    private final Set<List<Integer>> solidBlocks = new HashSet<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(y >= 64 && !solidBlocks.contains(List.of(x, y, z)));
    }

    public void setSolid(int x, int y, int z) {
        solidBlocks.add(List.of(x, y, z));
    }
}
