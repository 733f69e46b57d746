/*
 * Turns a player's ordinary actions into text-editor input. Chat and commands type text, sneaking
 * deletes backwards, horizontal steps move the pointer and a vertical step splits the line. Editor
 * state lives in the plugin as parallel lists indexed by the player's position in
 * playersEditingFile: canEditModes, pointerRows, pointerColumns, fileContents and firstLineShown.
 * The oldX/oldY/oldZ lists here use the same index. Every handler is synchronized on this
 * listener, so edits to that shared state do not interleave.
 */
package net.PelriNor.JBInGameFileExplorer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class ThePlayerListener extends PlayerListener {
   JBInGameFileExplorer plugin;

   ThePlayerListener(JBInGameFileExplorer plugin) {
      this.plugin = plugin;
   }

   /**
    * Holds the anchor position per editing player, by index in playersEditingFile. All three at
    * zero mean no anchor has been recorded yet.
    */
   public List<Double> oldX = new ArrayList<Double>();
   public List<Double> oldY = new ArrayList<Double>();
   public List<Double> oldZ = new ArrayList<Double>();

   /**
    * Any command from an editing player is cancelled so the server never runs it.
    */
   public synchronized void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
      Player p = event.getPlayer();
      if (!plugin.playersEditingFile.contains(p)) {
         return;
      }
      // In view-only mode the line is dropped.
      if (plugin.canEditModes.get(plugin.playersEditingFile.indexOf(p))) {
         plugin.typeInFile(p, event.getMessage());
      }
      event.setCancelled(true);
   }

   /**
    * Acts only on the press (isSneaking true), not the release, so one crouch deletes once.
    */
   public synchronized void onPlayerToggleSneak(PlayerToggleSneakEvent event) { // removing characters from file 
      Player p = event.getPlayer();
      if (!plugin.playersEditingFile.contains(p)) {
         return;
      }
      if (!event.isSneaking()) {
         return;
      }
      int id = plugin.playersEditingFile.indexOf(p);
      if (!plugin.canEditModes.get(id)) {
         return;
      }
      int row = plugin.pointerRows.get(id);
      // At column 0 the current line is joined onto the previous one. For example, with rows
      // "ab","cd" at row 1, the result is row 0 "abcd" with the pointer at column 2.
      if (plugin.pointerColumns.get(id) == 0) { // back to previous line
         if (row == 0) {
            return;
         }
         String oldLine = plugin.fileContents.get(id).get(row - 1);
         String newLine = oldLine + plugin.fileContents.get(id).get(row);
         plugin.fileContents.get(id).remove(row);
         plugin.fileContents.get(id).set((row - 1), newLine);
         plugin.pointerRows.set(id, (row - 1));
         plugin.pointerColumns.set(id, oldLine.length());
         // The removed row was the last one (row now equals the size), so the view scrolls up one
         // line if it can.
         if ((row == plugin.fileContents.get(id).size()) && (plugin.firstLineShown.get(id) > 0)) {
            plugin.firstLineShown.set(id, plugin.firstLineShown.get(id) - 1);
         }
      } else {
         String line = plugin.fileContents.get(id).get(plugin.pointerRows.get(id));
         // Removes the character just before the pointer. For example, "abcd" at column 2 becomes
         // "acd" with the pointer at column 1.
         line = line.substring(0, plugin.pointerColumns.get(id) - 1) + line.substring(plugin.pointerColumns.get(id));
         plugin.pointerColumns.set(id, plugin.pointerColumns.get(id) - 1);
         plugin.fileContents.get(id).set(plugin.pointerRows.get(id), line);
      }
      plugin.updateVideo(p);
   }

   public synchronized void onPlayerQuit(PlayerQuitEvent event) {
      Player p = event.getPlayer();
      if (plugin.playersEditingFile.contains(p)) {
         plugin.disableEditingFor(p);
      }
      // Editing is closed before the explorer is left.
      if (plugin.playersInExplorer.contains(p)) {
         plugin.leaveExplorer(p);
      }
   }

   public synchronized void onPlayerMove(PlayerMoveEvent event) { // movements for pointer
      Player p = event.getPlayer();
      if (!plugin.playersEditingFile.contains(p)) {
         return;
      }
      int id = plugin.playersEditingFile.indexOf(p);

      // Any exception, such as a missing anchor entry, ends the handler without acting.
      try {
         double newX = p.getLocation().getX();
         double newY = p.getLocation().getY();
         double newZ = p.getLocation().getZ();

         // The first move only records an anchor, since no earlier position exists to compare.
         if ((oldX.get(id) == 0) && (oldY.get(id) == 0) && (oldZ.get(id) == 0)) {
            oldX.set(id, newX);
            oldY.set(id, newY);
            oldZ.set(id, newZ);
            return;
         }

         // A shift of over half a block becomes a whole-step pointer move, so an X change of 0.7
         // rounds to 1.
         if ((dif(newX, oldX.get(id)) > 0.5) || (dif(newZ, oldZ.get(id)) > 0.5)) { // horizontal movement
            plugin.playerPointerChange(p, (int) Math.round(newX - oldX.get(id)),
                    (int) Math.round(newZ - oldZ.get(id)));
            // Sends the player back to the anchor, facing yaw 270 and pitch 0, so they stay in
            // place while steering.
            p.teleport(new Location(event.getPlayer().getWorld(), oldX.get(id), oldY.get(id), oldZ.get(id), 270, 0));
            return;
         }

         if (dif(newY, oldY.get(id)) > 0.5) { // break text
            if (plugin.canEditModes.get(id)) {
               List<String> tempLinesAtEnd = new ArrayList<String>();
               int row = plugin.pointerRows.get(id);
               int rows = plugin.fileContents.get(id).size();
               // Each pass removes index row+1, so all later lines move to a temporary list and
               // are appended after the split.
               for (int i = row + 1; i < rows; i++) {
                  tempLinesAtEnd.add(plugin.fileContents.get(id).get(row + 1));
                  plugin.fileContents.get(id).remove(row + 1);
               }
               // replace line with split text
               String line = plugin.fileContents.get(id).get(row);
               // Splits at the pointer column: "hello" at column 2 becomes "he" and "llo".
               plugin.fileContents.get(id).set(row, line.substring(0, plugin.pointerColumns.get(id)));
               plugin.fileContents.get(id).add(line.substring(plugin.pointerColumns.get(id), line.length()));
               // add one to row pointer, reset column pointer
               plugin.pointerRows.set(id, row + 1);
               plugin.pointerColumns.set(id, 0);
               // add ended lines back
               plugin.fileContents.get(id).addAll(tempLinesAtEnd);
            } else {
               // In view-only mode a jump does nothing, and no teleport happens.
               return;
            }
            p.teleport(new Location(event.getPlayer().getWorld(), oldX.get(id), oldY.get(id), oldZ.get(id), 270, 0));
            plugin.updateVideo(p);
            return;
         }
      } catch (Exception e) {
      }
   }

   public synchronized void onPlayerChat(PlayerChatEvent event) { // chat input for explorer and editor
      Player p = event.getPlayer();
      // Players inside the explorer stop receiving everyone's public chat.
      for (Player p2 : plugin.playersInExplorer) {
         event.getRecipients().remove(p2);
      }
      if (!plugin.playersInExplorer.contains(p)) {
         return;
      }
      // This is -1 when the player has no file open.
      int id = plugin.playersEditingFile.indexOf(p);
      // A message starting with a backslash is an editor command while a file is open; in the
      // explorer alone it is an unknown explorer command.
      if (id >= 0 && event.getMessage().startsWith("\\")) {
         plugin.editorCommand(p, event.getMessage());
         event.setCancelled(true);
         return;
      }
      if (!plugin.playersEditingFile.contains(p)) { // explorer
         plugin.explorerCommand(p, event.getMessage());
         event.setCancelled(true);
         return;
      }
      // In view-only mode chat is swallowed.
      if (!plugin.canEditModes.get(id)) { // view
         event.setCancelled(true);
         return;
      }
      // editing
      plugin.typeInFile(p, event.getMessage());
      event.setCancelled(true);
   }

   /**
    * Absolute difference of the two coordinates.
    */
   public double dif(double num1, double num2) {
      return (Math.abs(num1 - num2));
   }
}
