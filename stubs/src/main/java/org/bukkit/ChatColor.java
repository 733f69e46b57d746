// Stand-in for the Minecraft server's Bukkit API: the chat colours, each shown as § and its code.
package org.bukkit;

/**
 * Only five of Bukkit's colours.
 */
public enum ChatColor {
    RED('c'), GREEN('a'), YELLOW('e'), WHITE('f'), BLUE('9');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
