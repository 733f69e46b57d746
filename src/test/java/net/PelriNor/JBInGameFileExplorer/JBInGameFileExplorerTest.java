/*
 * Drives the plugin end to end through the stub Server. Before each test it empties
 * target/explorer-test, clears the captured log and loads the plugin afresh from plugin.yml. Each
 * test then feeds "NAME ACTION" lines and checks the text the server printed, the "Minecraft" log
 * records and the files on disk. The helpers build on one another: explore grants every node and
 * walks Steve into the test folder before running its lines; run resets the output buffer, so what
 * it returns holds only that call's output; screen picks the ten rows out of the last editor
 * frame.
 */
package net.PelriNor.JBInGameFileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Uses the plugin as players would: the stand-in server loads the plugin through plugin.yml and
 * takes the same "NAME ACTION" lines as its console.
 */
public class JBInGameFileExplorerTest {
    /**
     * Static because the handler is added once for the whole class. start clears it before each
     * load, so a test sees only its own records. The synchronized wrapper lets records logged from
     * any thread be added while a test reads the list.
     */
    private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The PrintStream flushes on every println, so each line the server prints is already in this
     * buffer when a line call returns.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server with no joined
     * players or granted nodes.
     */
    private final Server server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
    /**
     * The path is relative to the working directory; enter reaches this folder with "cd target"
     * and then "cd explorer-test" from there, so both must stay in step.
     */
    private final File dir = new File("target/explorer-test");

    @BeforeClass
    public static void readLog() {
        // Only the message text is kept, without level or logger name, so the assertions match
        // whole message strings such as "[JBInGameFileExplorer] Enabled.".
        Logger.getLogger("Minecraft").addHandler(new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    @Before
    public void start() throws Exception {
        if (dir.exists()) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                // Reverse order puts every path before its parent, e.g. d/inner/f.txt, then
                // d/inner, then d. File.delete cannot remove a directory that still has contents.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        dir.mkdirs();
        // Cleared before the load so that the "Enabled." record of this test's own load is the one
        // that gets checked.
        log.clear();
        server.load(getClass().getClassLoader());
    }

    // What the lines make the server print
    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.line(line);
        return printed();
    }

    private String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    // Steve, with every node, in the explorer in the test's own folder
    private String explore(String... lines) {
        enter("Steve");
        return run(lines);
    }

    private void enter(String name) {
        // The grant has to come first, or /explorer and the cds would be refused. Whatever these
        // lines print is dropped, because explore's run resets the buffer afterwards.
        run(name + " !grant explorer.all", name + " /explorer", name + " cd target", name + " cd explorer-test");
    }

    // The ten file lines of the last whole screen that was printed
    private List<String> screen(String output) {
        List<String> lines = Arrays.asList(output.split("\\R"));
        // A frame is a header line plus ten rows. Searching starts eleven lines from the end and
        // walks back to the last "Editing " header, so later output such as a message still finds
        // the frame. With no frame printed, the index drops below zero and the call throws.
        int header = lines.size() - 11;
        while (!lines.get(header).contains("Editing ")) header--;
        // Stripping the "[Steve] " prefix means this works only for frames shown to Steve.
        return lines.subList(header + 1, header + 11).stream().map(l -> l.substring("[Steve] ".length())).collect(Collectors.toList());
    }

    // Waits up to two seconds for the redraw timer to print the text
    private boolean shown(String text) throws InterruptedException {
        // 40 tries of 50 ms make the two seconds.
        for (int i = 0; i < 40 && !printed().contains(text); i++) Thread.sleep(50);
        return printed().contains(text);
    }

    private void write(String name, String... lines) throws IOException {
        // With no lines the file is created empty; otherwise each string is written as one line
        // followed by the line separator.
        Files.write(new File(dir, name).toPath(), Arrays.asList(lines));
    }

    private List<String> read(String name) throws IOException {
        return Files.readAllLines(new File(dir, name).toPath());
    }

    @Test
    public void loadsAndEnablesThroughPluginYmlAndDisables() {
        assertTrue(log.contains("[JBInGameFileExplorer] Enabled."));
        server.disable();
        assertTrue(log.contains("[JBInGameFileExplorer] Disabled. Cya!"));
    }

    @Test
    public void explorerCommandTogglesExplorerModeInTheWorkingDirectory() {
        run("Steve !grant explorer.explorer", "Steve !grant explorer.dir");
        String entered = run("Steve /explorer", "Steve dir");
        assertTrue(entered.contains("You are now in the explorer!"));
        // new File("") resolves to the JVM's working directory, which is where the explorer
        // starts.
        assertTrue(entered.contains("### Page 1 in " + new File("").getAbsolutePath() + "\n"));
        // The second /explorer toggles the mode off, so "dir" becomes plain chat and comes back to
        // Steve as "<Steve> dir".
        assertTrue(run("Steve /explorer", "Steve dir").contains("[Steve] <Steve> dir"));
    }

    @Test
    public void helpListsTheCommands() {
        String help = explore("Steve help");
        for (String command : new String[] { "dir [page]", "cd ..", "viewfile [file]", "editfile [file]", "rmdir [directory]", "mkfile [file]", "exit" })
            assertTrue(command, help.contains(command));
    }

    @Test
    public void dirListsDirectoriesBeforeFilesEighteenAPage() throws IOException {
        new File(dir, "zdir").mkdir();
        // One directory and 18 files make 19 entries. Page 1 shows the directory and 17 files,
        // which is 18 in all, and page 2 shows the last file. §c marks directories and §a marks
        // files.
        for (int i = 0; i < 18; i++) write("f" + i);
        String first = explore("Steve ls");
        assertTrue(first.indexOf("[Steve] \u00a7czdir") < first.indexOf("[Steve] \u00a7af"));
        // Splitting on a marker gives one more piece than it has occurrences, so subtracting 1
        // counts the green file lines.
        assertEquals(17, first.split("\\[Steve\\] \u00a7af").length - 1);
        String second = run("Steve dir 2");
        assertEquals(1, second.split("\\[Steve\\] \u00a7af").length - 1);
        assertFalse(second.contains("zdir"));
    }

    @Test
    public void dirWithAPageThatIsNotANumberIsAnswered() {
        // The answer quotes the NumberFormatException message that Integer parsing gives for "x".
        assertTrue(explore("Steve dir x").contains("Could not \"dir\": For input string: \"x\""));
    }

    @Test
    public void cdMovesIntoANameAndBackUp() {
        new File(dir, "sub").mkdir();
        String moved = explore("Steve cd sub", "Steve cd .", "Steve cd ..");
        assertTrue(moved.contains("Now in: \u00a7a" + new File(dir, "sub").getAbsolutePath() + "\n"));
        assertTrue(moved.endsWith("Now in: \u00a7a" + dir.getAbsolutePath() + "\n"));
    }

    @Test
    public void cdRefusesAnUnknownNameOrAFile() throws IOException {
        write("f.txt");
        // A bare "cd" leaves the name empty, which gets its own message rather than a lookup.
        String said = explore("Steve cd nothere", "Steve cd f.txt", "Steve cd");
        assertTrue(said.contains("Could not find directory \"nothere\""));
        assertTrue(said.contains("\"cd\" needs a name."));
        assertTrue(said.contains("Could not find directory \"f.txt\""));
        assertFalse(said.contains("Now in"));
    }

    @Test
    public void cdOutOfTheWorkingDirectoryNeedsExplorerOutside() {
        // explorer.view alone is not enough to leave the starting directory, the working
        // directory, for its parent.
        run("Steve !grant explorer.view", "Steve /explorer");
        String denied = run("Steve cd ..");
        assertTrue(denied.contains("You don't have permission"));
        assertFalse(denied.contains("Now in"));
        run("Steve !grant explorer.all");
        assertTrue(run("Steve cd ..").contains("Now in: \u00a7a" + new File("").getAbsoluteFile().getParent() + "\n"));
    }

    @Test
    public void mkdirAndRmdirTheWholeTree() throws IOException {
        explore("Steve mkdir d");
        assertTrue(new File(dir, "d").isDirectory());
        new File(dir, "d/inner").mkdir();
        write("d/inner/f.txt");
        // With two spaces the name is the empty string, so nothing is removed and the nested file
        // stays.
        assertTrue(run("Steve rmdir  d").contains("Could not find directory \"\""));
        assertTrue(new File(dir, "d/inner/f.txt").exists());
        assertTrue(run("Steve rmdir d").contains("Directory with its contents was deleted!"));
        assertFalse(new File(dir, "d").exists());
    }

    @Test
    public void mkfileAndRmfile() throws IOException {
        explore("Steve mkfile n.txt");
        // A new file is written with the single line "Text file :)".
        assertEquals(List.of("Text file :)"), read("n.txt"));
        write("old.txt", "keep");
        assertTrue(run("Steve mkfile old.txt").contains("Could not create file: \"old.txt\" already exists"));
        assertEquals(List.of("keep"), read("old.txt"));
        run("Steve rmfile n.txt");
        assertFalse(new File(dir, "n.txt").exists());
    }

    @Test
    public void badNamesAreRefused() throws IOException {
        new File(dir, "a?b").mkdir();
        write("a|b");
        write("a<b");
        // Each name holds a character that mkdir and mkfile refuse. The existing entries with such
        // names are then reported missing rather than removed or opened, and the set comparison
        // shows that nothing was created or deleted.
        String said = explore("Steve mkdir a:b", "Steve mkfile a*b", "Steve rmdir a?b", "Steve rmfile a|b", "Steve editfile a<b");
        assertTrue(said.contains("A directory name may not contain"));
        assertTrue(said.contains("A file name may not contain"));
        assertTrue(said.contains("Could not find directory \"a?b\""));
        assertTrue(said.contains("Could not find file \"a|b\""));
        assertTrue(said.contains("Could not find file \"a<b\""));
        assertEquals(Set.of("a?b", "a|b", "a<b"), Set.of(dir.list()));
        // The explorer still answers after the refusals.
        assertTrue(run("Steve dir").contains("### Page 1"));
    }

    @Test
    public void exitLeavesTheExplorer() {
        assertTrue(explore("Steve exit").contains("Left file explorer."));
        assertTrue(run("Steve dir").contains("[Steve] <Steve> dir"));
    }

    @Test
    public void editfileOpensTheEditor() throws IOException {
        write("t.txt", "abc");
        // Two steps right: the first only marks the spot and the second puts the cursor after "a".
        // The nine rows below the one-line file print as a single space each.
        String opened = explore("Steve editfile t.txt", "Steve !d", "Steve !d");
        assertTrue(opened.contains("Ingame file editor"));
        assertEquals(List.of("a_bc", " ", " ", " ", " ", " ", " ", " ", " ", " "), screen(opened));
    }

    @Test
    public void theEditorIsRefusedInCreativeModeForAMissingFileAndInACrampedSpot() throws IOException {
        write("t.txt", "abc");
        // vi is another name for viewfile. Both tools are refused in creative mode; back in
        // survival, the missing file is named in the answer.
        String said = explore("Steve !creative", "Steve editfile t.txt", "Steve viewfile t.txt", "Steve !survival", "Steve vi none.txt");
        assertTrue(said.contains("You can't use the file editor in creative mode."));
        assertTrue(said.contains("You can't use the file viewer in creative mode."));
        assertTrue(said.contains("none.txt does not exist."));
        // The player stands in block (0, 64, 0), so this makes the block one step toward +X at
        // foot level solid.
        server.getWorld().setSolid(1, 64, 0);
        assertTrue(run("Steve edit t.txt").contains("Find an area with more space."));
        assertTrue(run("Steve dir").contains("### Page 1"));
    }

    @Test
    public void viewfileOpensTheViewer() throws IOException {
        write("t.txt", "abc");
        String opened = explore("Steve view t.txt", "Steve !d", "Steve !d");
        assertTrue(opened.contains("Ingame file viewer"));
        assertEquals("a_bc", screen(opened).get(0));
    }

    @Test
    public void viewfileRefusesADirectory() {
        new File(dir, "d").mkdir();
        // vf is another name for viewfile. The reading failure still leaves the explorer usable.
        assertTrue(explore("Steve vf d").contains("Something went wrong while reading file."));
        assertTrue(run("Steve dir").contains("### Page 1"));
    }

    @Test
    public void theScreenIsRedrawnWithABlinkingCursor() throws Exception {
        write("t.txt", "abc");
        explore("Steve ef t.txt");
        // The cursor blinks, so the same row must be seen with "_" and then with "#" between
        // redraws.
        assertTrue(shown("\u00a7eWASD\u00a7f - Move the cursor around."));
        assertTrue(shown("[Steve] _abc"));
        assertTrue(shown("[Steve] #abc"));
        // The redraws go on while players open and close the editor as the timer draws.
        for (int i = 0; i < 20; i++) {
            enter("P" + i);
            run("P" + i + " ef t.txt");
        }
        // For 1.5 s Steve keeps closing and reopening the editor while 20 other editors stay open.
        // Both cursor states must then be printed again after the reset.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;) run("Steve \\exit", "Steve ef t.txt");
        out.reset();
        assertTrue(shown("[Steve] #abc") && shown("[Steve] _abc"));
    }

    @Test
    public void theViewScrollsWhenTheCursorPassesTheTenthLine() throws IOException {
        write("t.txt", "l0", "l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10", "l11");
        List<String> lines = screen(explore("Steve editfile t.txt", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s", "Steve !s"));
        assertEquals(List.of("l0", "l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "_l9"), lines);
        lines = screen(run("Steve !s"));
        assertEquals(List.of("l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "_l10"), lines);
    }

    @Test
    public void typingInsertsChatAndSlashLinesAtTheCursor() throws IOException {
        write("t.txt", "abc");
        // The cursor sits after "a". Chat "XY" and the slash line "/z" are both inserted as text,
        // while "\save" is a backslash command and writes the file.
        explore("Steve editfile t.txt", "Steve !d", "Steve !d", "Steve XY", "Steve /z", "Steve \\save");
        assertEquals(List.of("aXY/zbc"), read("t.txt"));
    }

    @Test
    public void theViewerDropsChatAndSlashLines() throws IOException {
        write("t.txt", "abc");
        String said = explore("Steve viewfile t.txt", "Steve hello", "Steve /hello", "Steve \\save");
        // No "Unknown command." shows the slash line was stopped before the server looked it up.
        assertFalse(said.contains("Unknown command."));
        assertEquals(List.of("abc"), read("t.txt"));
    }

    @Test
    public void wasdMovesTheCursorAndWrapsAtTheEndsOfLines() throws IOException {
        write("t.txt", "abc", "", "x");
        // The first step only marks the spot; each later step is measured from it.
        assertEquals("abc_", screen(explore("Steve editfile t.txt", "Steve !d", "Steve !d", "Steve !d", "Steve !d")).get(0));
        // One more step right wraps to the start of the empty second line.
        assertEquals("_", screen(run("Steve !d")).get(1));
        // Left from the start of a line goes back to the end of the line above.
        assertEquals("abc_", screen(run("Steve !a")).get(0));
        // Down past the empty line lands at column 0 of "x".
        assertEquals("_x", screen(run("Steve !s", "Steve !s")).get(2));
        assertEquals("_", screen(run("Steve !w")).get(1));
    }

    @Test
    public void jumpSplitsTheLineAndSneakJoinsOrDeletes() throws IOException {
        write("t.txt", "abcd");
        // Three steps right put the cursor between "b" and "c", so the jump splits there.
        explore("Steve editfile t.txt", "Steve !d", "Steve !d", "Steve !d", "Steve !jump", "Steve \\save");
        assertEquals(List.of("ab", "cd"), read("t.txt"));
        // At the start of the second line, sneaking joins it onto the first. The next sneak
        // deletes the "b" before the cursor, giving "acd".
        run("Steve !sneak", "Steve \\save");
        assertEquals(List.of("abcd"), read("t.txt"));
        run("Steve !sneak", "Steve \\save");
        assertEquals(List.of("acd"), read("t.txt"));
    }

    @Test
    public void saveWritesTheFileAndExitReturnsToTheExplorer() throws IOException {
        write("t.txt", "abc");
        // Before any movement the cursor is at column 0, so "X" goes in front.
        explore("Steve editfile t.txt", "Steve X", "Steve \\save");
        assertEquals(List.of("Xabc"), read("t.txt"));
        // Y was typed but never saved, so \exit leaves the file as last written.
        assertTrue(run("Steve Y", "Steve \\exit").contains("File editor disabled."));
        assertEquals(List.of("Xabc"), read("t.txt"));
        assertTrue(run("Steve dir").contains("### Page 1"));
    }

    @Test
    public void explorerPlayersTakeNoDamageAndAreNotTargeted() {
        String outside = run("Steve !hurt", "Steve !target");
        // Outside the explorer, neither event is cancelled.
        assertTrue(outside.contains("Steve was hurt") && outside.contains("a mob targets Steve"));
        String inside = explore("Steve !hurt", "Steve !target");
        assertTrue(inside.contains("Steve was not hurt") && inside.contains("no mob targets Steve"));
    }

    @Test
    public void explorerPlayersGetNoChatAndTheirCommandsReachNoOne() throws IOException {
        write("t.txt", "abc");
        // Alex only joins here and never enters the explorer.
        run("Alex !survival");
        String said = explore("Alex hello", "Steve help", "Steve \\save", "Steve ef t.txt", "Steve typed");
        assertTrue(said.contains("[Alex] <Alex> hello"));
        assertFalse(said.contains("[Steve] <Alex>"));
        // Steve's lines in the explorer and the editor never come out as chat, and Alex's chat is
        // not delivered to Steve.
        assertFalse(said.contains("<Steve>"));
    }

    @Test
    public void quittingClosesTheEditorAndTheExplorer() throws IOException {
        write("t.txt", "abc");
        // Quitting while the editor is open ends both the editor session and the explorer session,
        // and logs each.
        explore("Steve editfile t.txt", "Steve !quit");
        assertTrue(log.contains("[JBInGameFileExplorer] Steve left the file editor"));
        assertTrue(log.contains("[JBInGameFileExplorer] Steve left the file explorer"));
    }

    @Test
    public void permissionGroupsGrantTheirCommandsAndADenialIsToldAndLogged() {
        run("Vi !grant explorer.view", "Ed !grant explorer.edit", "Se !grant explorer.server");
        for (String p : new String[] { "Vi", "Ed", "Se" }) run(p + " /explorer", p + " cd target", p + " cd explorer-test");
        // Each group is checked by what it lets through. Vi can list but not edit. Ed gets past
        // the permission for editfile and is told about the missing file, but not for mkfile. Se
        // can create files.
        String said = run("Vi dir", "Vi editfile none.txt", "Ed mkfile e.txt", "Ed editfile none.txt", "Se mkfile s.txt");
        assertTrue(said.contains("[Vi] \u00a79### Page 1"));
        assertTrue(said.contains("[Vi] \u00a7cYou don't have permission to do that =["));
        assertTrue(log.contains("[JBInGameFileExplorer] Vi was denied access to explorer.editfile"));
        assertTrue(log.contains("[JBInGameFileExplorer] Ed was denied access to explorer.mkfile"));
        assertTrue(said.contains("[Ed] \u00a7cFile"));
        assertTrue(new File(dir, "s.txt").exists());
    }
}
