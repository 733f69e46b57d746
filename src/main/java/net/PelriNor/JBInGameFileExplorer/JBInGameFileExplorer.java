/*
 * Runs an in-game file browser and text editor through chat. /explorer toggles a player into
 * explorer mode, where explorerCommand lists, enters, creates and deletes entries relative to a
 * per-player current directory, and viewfile/editfile load a file into memory for a viewer or
 * editor drawn in chat. Per-player state lives in parallel lists that share one index per player:
 * one group for explorer users, and one for editor users that the player listener's oldX/oldY/oldZ
 * lists mirror, so every add and remove must touch a whole group together. A timer redraws each
 * open editor every 500 ms, alternating the cursor glyph, while playerPointerChange, typeInFile
 * and editorCommand change the in-memory lines until \save writes them back.
 */
package net.PelriNor.JBInGameFileExplorer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All state sits in public fields, and this instance is passed to both listeners' constructors.
 */
public class JBInGameFileExplorer extends JavaPlugin {

    // Array lists per explorer User
    public List<Player> playersInExplorer = new ArrayList<Player>();
    /**
     * Current directory of each explorer user, at the same index as the player in
     * playersInExplorer; onCommand starts it at the server's working directory.
     */
    public List<File> locationPaths = new ArrayList<File>();
    
    // Array lists per editor/viewer user
    public List<Player> playersEditingFile = new ArrayList<Player>();
    public List<String> filePaths = new ArrayList<String>();
    /**
     * Lines of each open file without their line terminators, read once on open; edits change only
     * this copy until \save rewrites the file from it.
     */
    public List<List<String>> fileContents = new ArrayList<List<String>>();
    /**
     * Cursor row and column into fileContents. After a vertical move the column can exceed the
     * line's length until updateVideo clamps it while drawing.
     */
    public List<Integer> pointerRows = new ArrayList<Integer>();
    public List<Integer> pointerColumns = new ArrayList<Integer>();
    /**
     * Index of the top file line in the ten-row window that updateVideo draws.
     */
    public List<Integer> firstLineShown = new ArrayList<Integer>();
    /**
     * True for editfile and false for viewfile; it chooses the header drawn by updateVideo and the
     * closing message in disableEditingFor.
     */
    public List<Boolean> canEditModes = new ArrayList<Boolean>();

    public Logger l;
    public PluginManager pm;
    /**
     * The listener's oldX/oldY/oldZ lists are appended and removed together with the editor lists
     * here, so they stay index-aligned.
     */
    public ThePlayerListener playerListener = new ThePlayerListener(this);
    public TheEntityListener entityListener = new TheEntityListener(this);
    public Server s;
    public Timer t;
    /**
     * Separator used to join a directory and an entry name in every path built here; onEnable
     * switches it to a backslash when os.name contains Windows.
     */
    public String pathSlash = "/";

    // JavaPlugin onEnable
    public void onEnable() {
        l = Logger.getLogger("Minecraft");
        l.info("[JBInGameFileExplorer] Enabling plugin...");
        s = getServer();
        pm = s.getPluginManager();
        t = new Timer();
        // Starts the redraw chain: each VideoUpdater runs once after 500 ms and schedules the next
        // one with the cursor flag flipped.
        t.schedule(new VideoUpdater(false), 500);
        // Start listening to specific events.
        pm.registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_CHAT, playerListener, Event.Priority.Highest, this);
        pm.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, playerListener, Event.Priority.Highest, this);
        pm.registerEvent(Event.Type.PLAYER_QUIT, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.PLAYER_TOGGLE_SNEAK, playerListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.ENTITY_DAMAGE, entityListener, Event.Priority.Normal, this);
        pm.registerEvent(Event.Type.ENTITY_TARGET, entityListener, Event.Priority.Normal, this);
        if (System.getProperty("os.name").contains("Windows")) {
            pathSlash = "\\";
            l.info("[JBInGameFileExplorer] Windows detected :( Please consider using linux =]");
        }
        l.info("[JBInGameFileExplorer] Enabled.");
    }

    // JavaPlugin onDisable
    public void onDisable() {
        // Ends the redraw chain, because a cancelled Timer runs no further tasks.
        t.cancel();
        l.info("[JBInGameFileExplorer] Disabled. Cya!");
    }

    // Check if <p> a member has <node> permission.
    public boolean perm(Player p, String node) {
        // A node is granted if the player holds it directly or holds explorer.all. Otherwise
        // explorer.view covers explorer, dir, cd and viewfile; explorer.edit adds editfile;
        // explorer.server adds mkfile, rmfile, mkdir and rmdir. explorer.outside is granted only
        // directly or through explorer.all.
        if (p.hasPermission(node)) return true;
        if (p.hasPermission("explorer.all")) return true;
        if (node == "explorer.explorer" && p.hasPermission("explorer.view")) return true;
        if (node == "explorer.dir" && p.hasPermission("explorer.view")) return true;
        if (node == "explorer.cd" && p.hasPermission("explorer.view")) return true;
        if (node == "explorer.viewfile" && p.hasPermission("explorer.view")) return true;
        if (node == "explorer.explorer" && p.hasPermission("explorer.edit")) return true;
        if (node == "explorer.dir" && p.hasPermission("explorer.edit")) return true;
        if (node == "explorer.cd" && p.hasPermission("explorer.edit")) return true;
        if (node == "explorer.viewfile" && p.hasPermission("explorer.edit")) return true;
        if (node == "explorer.editfile" && p.hasPermission("explorer.edit")) return true;
        if (node == "explorer.explorer" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.dir" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.cd" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.viewfile" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.editfile" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.mkfile" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.rmfile" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.mkdir" && p.hasPermission("explorer.server")) return true;
        if (node == "explorer.rmdir" && p.hasPermission("explorer.server")) return true;
        // Every denial is logged and messaged here before false is returned, so callers just
        // return without telling the player again.
        l.info("[JBInGameFileExplorer] " + p.getName() + " was denied access to " + node);
        p.sendMessage(ChatColor.RED + "You don't have permission to do that =[");
        return false;
    }

    // Process an editor command from a user.
    public void editorCommand(Player p, String cmd) {
        // Every command is logged first; text other than \exit and \save has no further effect.
        l.info("[JBInGameFileExplorer] " + p.getName() + " used editor command " + cmd);
        if (cmd.equals("\\exit")) disableEditingFor(p);
        else if (cmd.equals("\\save")) {
            // The caller must pass a player with an open editor, otherwise id is -1 and the list
            // lookups throw.
            int id = playersEditingFile.indexOf(p);
            File theFile = new File(filePaths.get(id));
            try {
                // The file is deleted and recreated, then each in-memory line is written with
                // println, so every line, the last included, ends with the platform line
                // separator.
                theFile.delete();
                theFile.createNewFile();
                FileWriter outFile = new FileWriter(theFile);
                PrintWriter out = new PrintWriter(outFile);
                for (String line : fileContents.get(id))
                    out.println(line);
                out.close();
                outFile.close();
                // PrintWriter does not throw on write errors, so checkError turns them into an
                // IOException that is reported to the player.
                if (out.checkError()) throw new IOException("could not write " + theFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                p.sendMessage(ChatColor.RED + "Could not save file: " + e.getMessage());
            }
        }
    }

    // Excetute an explorer command
    public void explorerCommand(Player p, String cmd) {
        // The command is trimmed and split on single spaces, and only parts[1] is used as a name,
        // so a name with spaces is cut at its first space and extra words are ignored.
        cmd = cmd.trim();
        l.info("[JBInGameFileExplorer] " + p.getName() + " used explorer command \"" + cmd + "\"");
        int id = playersInExplorer.indexOf(p);
        String[] parts = cmd.split(" ");
        // startsWith is used, so any text that begins with help shows the list.
        if (cmd.startsWith("help")) {
            m(p, ChatColor.YELLOW + "dir [page]" + ChatColor.WHITE + " - Show files and directories that are in your current location.");
            m(p, ChatColor.YELLOW + "cd [directory]" + ChatColor.WHITE + " - Change location to another directory.");
            m(p, ChatColor.YELLOW + "cd .." + ChatColor.WHITE + " - Go to the directory above.");
            m(p, ChatColor.YELLOW + "viewfile [file]" + ChatColor.WHITE + " - Open a file for reading only");
            m(p, ChatColor.YELLOW + "editfile [file]" + ChatColor.WHITE + " - Start editing a file");
            m(p, ChatColor.YELLOW + "mkdir [directory]" + ChatColor.WHITE + " - Create a directory.");
            m(p, ChatColor.YELLOW + "rmdir [directory]" + ChatColor.WHITE + " - Delete a directory.");
            m(p, ChatColor.YELLOW + "mkfile [file]" + ChatColor.WHITE + " - Create a file.");
            m(p, ChatColor.YELLOW + "rmfile [file]" + ChatColor.WHITE + " - Delete a file.");
            m(p, ChatColor.YELLOW + "exit" + ChatColor.WHITE + " - Exit the file explorer.");
        }
        else if (parts[0].equals("dir") || parts[0].equals("ls")) {
            // dir and ls list the current directory; an optional second word is a 1-based page
            // number.
            if(!perm(p,"explorer.dir")) return;
            int page = 1;
            try {
                // A non-numeric page throws NumberFormatException before anything is sent, and the
                // catch below reports it.
                if (parts.length == 2) page = Integer.parseInt(parts[1]);
                p.sendMessage(" ");
                p.sendMessage(ChatColor.BLUE + "### Page " + page + " in " + locationPaths.get(id).getAbsolutePath());
                // Entries are gathered in two passes so directories (red) come before files
                // (green); each pass keeps the order that list() returned.
                String[] filesIn = new File(locationPaths.get(id).getAbsolutePath()).list();
                List<String> theList = new ArrayList<String>();
                for (String f : filesIn) {
                    if(new File(locationPaths.get(id) + pathSlash + f).isDirectory()) theList.add(ChatColor.RED + f);
                }
                for (String f : filesIn) {
                    if(!(new File(locationPaths.get(id) + pathSlash + f).isDirectory())) theList.add(ChatColor.GREEN + f);
                }
                // Pages hold 18 entries. Page 2 becomes index 1 and shows entries 18 to 35;
                // indexes past the end are skipped, so a page beyond the list shows only the
                // header.
                page -= 1;
                for (int i = page * 18; i < page * 18 + 18; i++) {
                    if (i < theList.size()) p.sendMessage(theList.get(i));
                }
            } catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Could not \"dir\": " + e.getMessage());
            }
        }
        else if (parts.length < 2 && parts[0].matches("cd|mkdir|rmdir|mkfile|rmfile|ef|editfile|edit|vi|vf|viewfile|view")) {
            // Commands that need a name but got none stop here, before any later branch reads
            // parts[1].
            p.sendMessage(ChatColor.RED + "\"" + parts[0] + "\" needs a name. Type " + ChatColor.YELLOW + "help" + ChatColor.RED + "!");
        }
        else if (parts[0].equals("cd")) {
            if(!perm(p,"explorer.cd")) return;
            if (validFileName(parts[1])!="") {
                p.sendMessage(ChatColor.RED + "Could not find directory \"" + parts[1] + "\"");
                return;
            }
            File newDir = null;
            // A name of .. moves to the parent, . leaves the location unchanged, and any other
            // name is appended to the current absolute path.
            if (parts[1].equals("..")) newDir = locationPaths.get(id).getParentFile();
            else if (parts[1].equals(".")) return;
            else newDir = new File(locationPaths.get(id).getAbsolutePath() + pathSlash + parts[1]);
            // Targets under the server's working directory need only explorer.cd; others also need
            // explorer.outside, and perm sends the denial when it is missing. A missing target and
            // a non-directory target get the same not-found reply.
            if (newDir.getAbsolutePath().startsWith(new File("").getAbsolutePath()) || perm(p,"explorer.outside")) {
                if (!newDir.exists()) {
                    p.sendMessage(ChatColor.RED + "Could not find directory \"" + parts[1] + "\"");
                }
                else if (!newDir.isDirectory()) {
                    p.sendMessage(ChatColor.RED + "Could not find directory \"" + parts[1] + "\"");
                }
                else {
                    // Only this player's slot in locationPaths changes.
                    locationPaths.set(id, newDir);
                    p.sendMessage(ChatColor.BLUE + "Now in: " + ChatColor.GREEN + newDir.getAbsolutePath());
                }
            }
            
        }
        else if (parts[0].equals("mkdir")) {
            if(!perm(p,"explorer.mkdir")) return;
            String wrongChar = validFileName(parts[1]);
            if (wrongChar!="") {
                p.sendMessage(ChatColor.RED + "A directory name may not contain any of \\:*?/<>|");
                return;
            }
            try {
                File newDir = new File(locationPaths.get(id).getAbsoluteFile() + pathSlash + parts[1]);
                // mkdir creates one level only and returns false when the entry already exists or
                // its parent is missing.
                if (newDir.mkdir())
                    p.sendMessage(ChatColor.GREEN + "Directory was created!");
                else
                    p.sendMessage(ChatColor.RED + "Could not create directory \"" + parts[1] + "\"");
            }
            catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Could not create directory: " + e.getMessage());
            }
        }
        else if (parts[0].equals("rmdir")) {
            if(!perm(p,"explorer.rmdir")) return;
            // isEntryName also rejects "", "." and "..", so rmdir cannot remove the current or
            // parent directory by those names.
            if (!isEntryName(parts[1])) {
                p.sendMessage(ChatColor.RED + "Could not find directory \"" + parts[1] + "\"");
                return;
            }
            try {
                // deleteDirectory removes the contents first; the reply reflects only whether the
                // named directory itself was removed at the end.
                if (deleteDirectory(new File(locationPaths.get(id).getAbsoluteFile() + pathSlash + parts[1])))
                    p.sendMessage(ChatColor.GREEN + "Directory with its contents was deleted!");
                else
                    p.sendMessage(ChatColor.RED + "Could not delete directory \"" + parts[1] + "\"");
            } catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Could not delete directory: " + e.getMessage());
            }
        }
        else if (parts[0].equals("mkfile")) {
            if(!perm(p,"explorer.mkfile")) return;
            String wrongChar = validFileName(parts[1]);
            if (wrongChar!="") {
                p.sendMessage(ChatColor.RED + "A file name may not contain any of \\:*?/<>|");
                return;
            }
            try {
                File newFile = new File(locationPaths.get(id).getAbsoluteFile() + pathSlash + parts[1]);
                // createNewFile returns false for an existing entry, and that becomes an error
                // message rather than overwriting the entry.
                if (!newFile.createNewFile()) throw new IOException("\"" + parts[1] + "\" already exists");
                FileWriter outFile = new FileWriter(newFile);
                PrintWriter out = new PrintWriter(outFile);
                // New files get one placeholder line, so an opened new file has a row 0 for the
                // cursor.
                out.println("Text file :)");
                out.close();
                outFile.close();
                p.sendMessage(ChatColor.GREEN + "File was created!");
            }
            catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Could not create file: " + e.getMessage());
            }
        }
        else if (parts[0].equals("rmfile")) {
            if(!perm(p,"explorer.rmfile")) return;
            if (!isEntryName(parts[1])) {
                p.sendMessage(ChatColor.RED + "Could not find file \"" + parts[1] + "\"");
                return;
            }
            try {
                File oldFile = new File(locationPaths.get(id).getAbsoluteFile() + pathSlash + parts[1]);
                // delete also removes an empty directory, but returns false for a non-empty one.
                if (oldFile.delete())
                    p.sendMessage(ChatColor.GREEN + "File was deleted!");
                else
                    p.sendMessage(ChatColor.RED + "Could not delete file \"" + parts[1] + "\"");
            }
            catch (Exception e) {
                p.sendMessage(ChatColor.RED + "Could not delete file: " + e.getMessage());
            }
        }
        else if (cmd.equals("exit")) {
            // exit must be the whole trimmed command; leaveExplorer drops both of the player's
            // explorer slots.
            leaveExplorer(p);
            p.sendMessage(ChatColor.GREEN + "Left file explorer. Have a nice day!");
        }
        else if (parts[0].equals("ef") || parts[0].equals("editfile") || parts[0].equals("edit") || parts[0].equals("vi")) {
            if(!perm(p,"explorer.editfile")) return;
            // Creative mode is refused for both the editor and the viewer before the name is
            // checked.
            if (p.getGameMode() == GameMode.CREATIVE) {
                p.sendMessage(ChatColor.RED + "You can't use the file editor in creative mode.");
                return;
            }
            if (!isEntryName(parts[1])) {
                p.sendMessage(ChatColor.RED + "Could not find file \"" + parts[1] + "\"");
                return;
            }
            // Only the full path is built here; startEditingFile runs the space and existence
            // checks itself.
            startEditingFile(p, locationPaths.get(id).getAbsolutePath() + pathSlash + parts[1], true);
        }
        else if (parts[0].equals("vf") || parts[0].equals("viewfile") || parts[0].equals("view")) {
            if(!perm(p,"explorer.viewfile")) return;
            if (p.getGameMode() == GameMode.CREATIVE) {
                p.sendMessage(ChatColor.RED + "You can't use the file viewer in creative mode.");
                return;
            }
            if (!isEntryName(parts[1])) {
                p.sendMessage(ChatColor.RED + "Could not find file \"" + parts[1] + "\"");
                return;
            }
            startEditingFile(p, locationPaths.get(id).getAbsolutePath() + pathSlash + parts[1], false);
        }
        else {
            p.sendMessage(ChatColor.RED + "Unknown explorer command \"" + parts[0] + "\". Type " + ChatColor.YELLOW + "help" + ChatColor.RED + "!");
        }
    }
    
    // Delete directory and all files and subfolders in it
    public boolean deleteDirectory(File path) {
        // Works depth-first: subdirectories are emptied and removed recursively, and files are
        // deleted one by one. Failures inside are ignored and show up only as the final delete
        // returning false because the directory is not empty. A missing path skips the loop, and
        // delete() returns false.
        if( path.exists() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }
    
    // Stop using the file explorer
    public void leaveExplorer(Player p) {
        int id = playersInExplorer.indexOf(p);
        // Entries are removed by index from both explorer lists so their indexes stay aligned; the
        // player must be in the explorer.
        playersInExplorer.remove(id);
        locationPaths.remove(id);
        l.info("[JBInGameFileExplorer] " + p.getName() + " left the file explorer");
    }

    // Send an answer to the user
    public void m(Player p, String msg) {
        p.sendMessage(msg);
    }

    // Start editing a file
    public void startEditingFile(Player p, String fileName, boolean canEdit) {
        // A player can have only one open editor or viewer, so each player has at most one entry
        // in the editor lists.
        if (playersEditingFile.contains(p)) {
            p.sendMessage(ChatColor.RED + "You're already in file edit or view mode. :S");
            return;
        }
        File file = new File(fileName);
        // Block coordinates of the player's position, used for the space check below.
        int x = p.getLocation().getBlockX();
        int y = p.getLocation().getBlockY();
        int z = p.getLocation().getBlockZ();
        World world = p.getWorld();

        // The player's block and the eight around it at foot level are checked for room; without
        // it the editor does not open.
        if (!world.getBlockAt(x, y, z).isEmpty()
                || !world.getBlockAt(x + 1, y, z).isEmpty() || !world.getBlockAt(x + 1, y, z + 1).isEmpty() || !world.getBlockAt(x, y, z + 1).isEmpty()
                || !world.getBlockAt(x - 1, y, z).isEmpty() || !world.getBlockAt(x - 1, y, z - 1).isEmpty() || !world.getBlockAt(x, y, z - 1).isEmpty()
                || !world.getBlockAt(x + 1, y, z - 1).isEmpty() || !world.getBlockAt(x - 1, y, z + 1).isEmpty()) {
            p.sendMessage(ChatColor.RED + "Find an area with more space.");
            return;
        }
        if (!file.exists()) {
            p.sendMessage(ChatColor.RED + "File " + fileName + " does not exist.");
            return;
        }
        BufferedReader reader = null;
        List<String> lines = new ArrayList<String>();
        try {
            reader = new BufferedReader(new FileReader(file));
            String text = null;
            // readLine strips line terminators, so each stored line is its text alone; an empty
            // file yields an empty list.
            while ((text = reader.readLine()) != null) {
                lines.add(text);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            p.sendMessage(ChatColor.RED + "Something went wrong while reading file.");
            return;
        } catch (IOException e) {
            // Other read errors only print a stack trace: the player gets no message and no editor
            // state is added.
            e.printStackTrace();
            return;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Every editor list, including the player listener's old-position lists, gets one entry in
        // this call, so all of them share the index of playersEditingFile. The cursor and the
        // window start at row 0, column 0.
        playersEditingFile.add(p);
        canEditModes.add(canEdit);
        filePaths.add(file.getPath());
        fileContents.add(lines);
        pointerRows.add(0);
        pointerColumns.add(0);
        firstLineShown.add(0);
        playerListener.oldX.add(0.0);
        playerListener.oldY.add(0.0);
        playerListener.oldZ.add(0.0);
        Location loc = p.getLocation();
        // Moves the player to the block corner of the current position with yaw 270 and pitch 0,
        // so every session starts with the same facing and a level view.
        p.teleport(new Location(p.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), 270f, 0f));
    }

    // Process the /explorer command
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The explorer is for players only; the console is refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage("The explorer can only be used by a player.");
            return true;
        }
        Player p = (Player) sender;
        // Only the explorer command is handled; returning false for any other command lets the
        // server show its usage text.
        if (cmd.getName().equalsIgnoreCase("explorer")) {
            if(!perm(p,"explorer.explorer")) return true;
            // The command toggles: the first use adds the player with the working directory as the
            // location, and the second use leaves the explorer.
            if (!playersInExplorer.contains(p)) {
                playersInExplorer.add(p);
                locationPaths.add(new File(new File("").getAbsolutePath()));
                p.sendMessage(ChatColor.GREEN + "You are now in the explorer! Type " + ChatColor.YELLOW + "help" + ChatColor.GREEN + "!");
                l.info("[JBInGameFileExplorer] " + p.getName() + " entered explorer mode.");
            } else {
                leaveExplorer(p);
            }
            return true;
        }
        return false;
    }

    // Update screen for <p> member
    public void updateVideo(Player p) {
        updateVideo(p, false);
    }

    // Update screen for <p> member with <pointerStatus> to show a pointer or not
    public void updateVideo(Player p, boolean pointerStatus) {
        int id = playersEditingFile.indexOf(p);
        // The ten-row window scrolls by one row only when the cursor is exactly one row below or
        // above it, which covers single-step moves. Example: with firstLineShown 0 and cursor row
        // 10, firstLineShown becomes 1 and rows 1 to 10 are shown.
        if (pointerRows.get(id) == (firstLineShown.get(id)) + 10) {
            firstLineShown.set(id, firstLineShown.get(id) + 1);
        }
        else if (pointerRows.get(id) == (firstLineShown.get(id)) - 1) {
            firstLineShown.set(id, firstLineShown.get(id) - 1);
        }
        // Both headers are ten lines, the viewer's padded with blanks, so with the ten file rows
        // each redraw sends twenty lines in either mode.
        if (canEditModes.get(id)) {
            p.sendMessage(ChatColor.BLUE + "##### Ingame file editor by Marlowen #####");
            p.sendMessage(ChatColor.BLUE + "##### Instructions for the editor:");
            p.sendMessage(ChatColor.YELLOW + "\\exit" + ChatColor.WHITE + " - Exit the editor and delete changes since last \\save");
            p.sendMessage(ChatColor.YELLOW + "\\save" + ChatColor.WHITE + " - Save the changes you made");
            p.sendMessage(ChatColor.YELLOW + "WASD" + ChatColor.WHITE + " - Move the cursor around.");
            p.sendMessage(ChatColor.YELLOW + "Sneak" + ChatColor.WHITE + " - Backspace");
            p.sendMessage(ChatColor.YELLOW + "Jump" + ChatColor.WHITE + " - Next line");
            p.sendMessage(ChatColor.YELLOW + "Chat" + ChatColor.WHITE + " - Type in the file");
            p.sendMessage(" ");
            p.sendMessage(ChatColor.BLUE + "Editing " + ChatColor.GREEN + filePaths.get(id) + ChatColor.BLUE + ":");
        } else {
            p.sendMessage(ChatColor.BLUE + "##### Ingame file viewer by Marlowen #####");
            p.sendMessage(ChatColor.BLUE + "##### Instructions for the viewer:");
            p.sendMessage(ChatColor.YELLOW + "WASD" + ChatColor.WHITE + " - Move the cursor around.");
            p.sendMessage(" ");
            p.sendMessage(" ");
            p.sendMessage(" ");
            p.sendMessage(" ");
            p.sendMessage(" ");
            p.sendMessage(" ");
            p.sendMessage(ChatColor.BLUE + "Editing " + ChatColor.GREEN + filePaths.get(id) + ChatColor.BLUE + ":");
        }
        // Rows past the end of the file are drawn as blank lines, so the window always sends ten
        // lines.
        int row = firstLineShown.get(id);
        int rows = fileContents.get(id).size();
        for (int i = 0; i < 10; i++, row++) {
            if (row < rows) {
                String line = fileContents.get(id).get(row);
                if (pointerRows.get(id) == row) {
                    int col = pointerColumns.get(id);
                    // A column past the line's end, left by a vertical move, is clamped and
                    // written back, so later typing inserts at the end. Example: column 7 on a
                    // 4-character line becomes 4.
                    if (col > line.length()) {
                        col = line.length();
                        pointerColumns.set(id, col);
                    }
                    // The cursor glyph is inserted into the drawn copy, not placed over a
                    // character: # or _ depending on the blink flag, and the stored line stays
                    // unchanged.
                    line = line.substring(0, col) + (pointerStatus ? "#" : "_") + line.substring(col, line.length());
                }

                p.sendMessage(line);
            } else {
                p.sendMessage(" ");
            }
        }
    }

    // When a user changes the pointer position with WASD
    public void playerPointerChange(Player p, int up, int right) {
        int id = playersEditingFile.indexOf(p);
        // up is positive for a move toward the top (the row becomes row minus up), and right is
        // positive for a move right. Left at column 0 wraps to the end of the previous line: with
        // rows abc and de and the cursor at row 1 column 0, right becomes 3 and up 1, giving row 0
        // column 3. On row 0 the move is dropped.
        if (pointerColumns.get(id) == 0 && right < 0) {
            if (pointerRows.get(id) != 0) {
                right = fileContents.get(id).get(pointerRows.get(id) - 1).length();
                up = 1;
            }
            else right = 0;
        }
        else if (pointerColumns.get(id) == fileContents.get(id).get(pointerRows.get(id)).length() && right > 0) {
            // Right at the end of a line wraps to column 0 of the next line; on the last line the
            // move is dropped. The end test compares the stored column, which may not be clamped
            // yet.
            if (pointerRows.get(id) != fileContents.get(id).size() - 1) {
                right = 0;
                pointerColumns.set(id, 0);
                up = -1;
            }
            else right = 0;
        }
        // Vertical moves are clamped at the first and last rows. The column is not adjusted here;
        // updateVideo clamps it when drawing.
        if (pointerRows.get(id) == 0 && up > 0) up = 0;
        if (pointerRows.get(id) == fileContents.get(id).size() - 1 && up < 0) up = 0;
        pointerRows.set(id, pointerRows.get(id) - up);
        pointerColumns.set(id, (pointerColumns.get(id) + right));
        // Redraws at once instead of waiting for the next timer tick.
        updateVideo(p);
    }

    // Exit the editor or viewer
    public void disableEditingFor(Player p) {
        // Twenty blank lines, the height of one redraw, push the editor screen out of view before
        // the closing message.
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        p.sendMessage(" ");
        int id = playersEditingFile.indexOf(p);
        if (canEditModes.get(id)) {
            p.sendMessage(ChatColor.GREEN + "File editor disabled.");
        } else {
            p.sendMessage(ChatColor.GREEN + "File viewer disabled.");
        }
        // Drops the same index from every editor list, the listener's position lists included,
        // mirroring startEditingFile; the loaded lines are discarded without being saved.
        playersEditingFile.remove(id);
        filePaths.remove(id);
        fileContents.remove(id);
        pointerRows.remove(id);
        pointerColumns.remove(id);
        canEditModes.remove(id);
        firstLineShown.remove(id);
        playerListener.oldX.remove(id);
        playerListener.oldY.remove(id);
        playerListener.oldZ.remove(id);
        l.info("[JBInGameFileExplorer] " + p.getName() + " left the file editor");
    }

    // Insert text at the pointer position in the loaded file contents
    public void typeInFile(Player p, String text) {
        // errLoc holds the last step reached, so the logged number shows where a failure happened:
        // 1 means the line lookup failed, 2 the insertion split.
        int errLoc = 0;
        try {
            int id = playersEditingFile.indexOf(p);
            errLoc = 1;
            String line = fileContents.get(id).get(pointerRows.get(id));
            errLoc = 2;
            // The text is inserted at the cursor and the cursor moves past it: line hello, column
            // 2 and text XY give heXYllo with column 4.
            line = line.substring(0, pointerColumns.get(id)) + (text) + line.substring(pointerColumns.get(id));
            errLoc = 3;
            fileContents.get(id).set(pointerRows.get(id), line);
            errLoc = 4;
            pointerColumns.set(id, pointerColumns.get(id) + text.length());
            errLoc = 5;
            updateVideo(p);
            errLoc = 6;
        } catch (Exception e) {
            l.info("[JBInGameFileExplorer] Severe error while typing in file. Error location #" + errLoc);
            p.sendMessage(ChatColor.RED + "Could not type in the file here.");
        }
    }
    
    // Check if a filename doesn't has wrong chars in it
    public String validFileName(String fileName) {
         // Returns the first forbidden character found, checked in this order, or the empty string
         // when there is none. / and \ are rejected on every platform, so a name cannot contain a
         // path separator.
         if (fileName.contains("/")) return "/";
         if (fileName.contains("\\")) return "\\";
         if (fileName.contains(":")) return ":";
         if (fileName.contains("*")) return "*";
         if (fileName.contains("?")) return "?";
         if (fileName.contains("\"")) return "\"";
         if (fileName.contains("<")) return "<";
         if (fileName.contains(">")) return ">";
         if (fileName.contains("|")) return "|";
         return "";
    }

    // Check if a name refers to an entry inside the current directory
    private boolean isEntryName(String name) {
        return validFileName(name).isEmpty() && !name.isEmpty() && !name.equals(".") && !name.equals("..");
    }

    // Update the screen with the file's contents
    class VideoUpdater extends TimerTask {
        /**
         * Cursor glyph flag for this run; each successor gets the opposite value, which makes the
         * cursor blink.
         */
        public boolean pointerStatus;

        public VideoUpdater(boolean psInit) {
            pointerStatus = psInit;
        }

        @Override
        public void run() {
            // The player listener's handlers change these lists on the server's thread; holding
            // its lock keeps them still while they are drawn.
            synchronized (playerListener) {
                for (Player p : playersEditingFile) {
                    updateVideo(p, pointerStatus);
                }
            }
            // A TimerTask can be scheduled only once, so a new instance is queued before this one
            // cancels itself. Each run therefore leaves exactly one pending successor until the
            // timer is cancelled.
            t.schedule(new VideoUpdater(!pointerStatus), 500);
            this.cancel();
        }
    }
}
