/*
 * Checks the title menu of the running game: the window's title and size, choosing options with up
 * and down, browsing levels with left and right, the values read for a level, and ending the
 * program. Most tests use the in-process program started by ProgramTest. They press keys on its
 * canvas and compare screen pixels with the first pixel of known images. The exit tests and the
 * bad level set test start a separate JVM through run instead, so the program can end with its own
 * status and print to a file that run reads back.
 */
package melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MenuTest extends ProgramTest
{
    @Test
    public void startOpensTheWindowOnTheTitleMenuWithLevelZero() throws Exception
    {
        assertEquals("MelsaVel 0.1a - gamedev@mail.example", frame.getTitle());
        // The canvas sits inside the frame's insets at 320x240, and the frame wraps it exactly;
        // with left and right insets of 4, the frame must be 328 wide.
        Insets in = frame.getInsets();
        assertEquals(new Rectangle(in.left, in.top, 320, 240), canvas.getBounds());
        assertEquals(320 + in.left + in.right, frame.getWidth());
        assertEquals(240 + in.top + in.bottom, frame.getHeight());
        // The static intro field must already be set when main has returned.
        assertNotNull(MelsaVelFrame.intro);
        assertEquals(colour("menus/logo.png"), pixel(2, 2));
        // At 40,190 the logo shows a variant for the highlighted option; the start variant means
        // option 0 is selected.
        assertEquals(colour("menus/logo_start.png"), pixel(40, 190));
        // level 0's background, shrunk into the logo's window
        assertEquals(colour("backgrounds/back1.png"), pixel(122, 170));
    }

    @Test
    public void upAndDownChooseBetweenStartOptionsAndExitStoppingAtTheEnds() throws Exception
    {
        // Up on the first option keeps it at 0, and three downs from 0 stop at 2, so the selection
        // is clamped at both ends.
        press(KeyEvent.VK_UP);
        assertEquals(0, field(menu, "selected"));
        for(int i = 0; i < 3; i ++) press(KeyEvent.VK_DOWN);
        assertEquals(2, field(menu, "selected"));
        press(KeyEvent.VK_UP);
        // Enter on option 1 must not start play; the sleep gives the screen time to repaint before
        // its pixel is read.
        press(KeyEvent.VK_ENTER);
        Thread.sleep(100);
        assertEquals(1, field(menu, "selected"));
        assertFalse(Menu.playing);
        assertEquals(colour("menus/logo_options.png"), pixel(40, 190));
    }

    @Test
    public void leftAndRightLoadTheLevelsOfTheLevelSet() throws Exception
    {
        Level first = level();
        // Left on level 0 must keep the very same Level object, so no reload happens at the start
        // of the set.
        press(KeyEvent.VK_LEFT);
        assertSame(first, level());
        press(KeyEvent.VK_RIGHT);
        Level second = level();
        assertEquals("Moving on", second.name);
        // Right on the last level also keeps the same instance and leaves levelIndex at 1, so this
        // level set holds two levels.
        press(KeyEvent.VK_RIGHT);
        assertSame(second, level());
        assertEquals(1, field(menu, "levelIndex"));
        press(KeyEvent.VK_LEFT);
        // Going back left is checked by name only, since level 0 may be read anew.
        assertEquals("Around the wall", level().name);
    }

    @Test
    public void aLevelIsReadWithItsSpritesAndValues() throws Exception
    {
        // These are the values of level 0 in the default levelset.xml.
        Level level = level();
        assertEquals(60000, level.time);
        assertEquals(Arrays.asList(320, 400, 120, 184), Arrays.asList(level.endLeft, level.endRight, level.endTop, level.endBottom));
        assertNotNull(level.music);
        Pad pad = level.pad;
        assertEquals(Arrays.asList(40.0, 120.0, 2.0, 0.075, 0.03), Arrays.asList(pad.x, pad.y, pad.colmincx, pad.colrinc, pad.rinc));
        assertEquals(Arrays.asList(8, 3, 64), Arrays.asList(pad.fcycles, pad.lives, pad.width));
        Sprite[] sprites = level.sprites;
        // Sprite 0 is a Background, sprite 1 an InverterSprite and sprite 5 a plain collideable
        // Sprite whose y of 184 equals endBottom.
        assertEquals(6, sprites.length);
        assertEquals(Background.class, sprites[0].getClass());
        assertEquals(0.25, ((InverterSprite)sprites[1]).indexinc, 0);
        assertEquals(Sprite.class, sprites[5].getClass());
        assertTrue(sprites[5].collideable);
        assertEquals(184.0, sprites[5].y, 0);
    }

    @Test
    public void enterOnExitOrClosingTheWindowEndsTheProgram() throws Exception
    {
        // Two downs reach the exit option and Enter ends the program; run fails unless the exit
        // status is 0.
        run(null, "DOWN", "DOWN", "ENTER");
        run(null, "CLOSE");
    }

    @Test
    public void aSpriteOfNoClassLeavesItsLevelUnloadedAndTheMenuRunning() throws Exception
    {
        // Level 1 names a sprite class that does not exist. RIGHT tries to load it, and the menu
        // must still reach exit and end with status 0 after printing both errors.
        String output = run("<Global levelCount='2'>"
            + "<Level number='0' name='a' time='1' endLeft='0' endRight='0' endTop='0' endBottom='0' music=''><Sprite class='Pad'/></Level>"
            + "<Level number='1' name='b' time='1' endLeft='0' endRight='0' endTop='0' endBottom='0' music=''><Sprite class='Nothing'/></Level>"
            + "</Global>", "RIGHT", "DOWN", "DOWN", "ENTER");
        assertTrue(output, output.contains("Error while instanciating a sprite class in xml"));
        assertTrue(output, output.contains("Error while reading the level xml file"));
    }

    /**
     * Runs the program in its own JVM, with levelset.xml replaced when one is given, presses the
     * keys, and gives what it printed once it has ended with status 0.
     */
    static String run(String levelSet, String... keys) throws Exception
    {
        // The temporary directory comes first on the child's class path, so its levelset.xml is
        // found before the built one.
        File dir = Files.createTempDirectory("melsavel").toFile();
        if(levelSet != null)
        {
            new File(dir, "melsavel/levels").mkdirs();
            Files.writeString(new File(dir, "melsavel/levels/levelset.xml").toPath(), levelSet);
        }
        File out = new File(dir, "out");
        // The child uses the test JVM's own java executable and class path, so it sees the same
        // compiled classes.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            dir + File.pathSeparator + System.getProperty("java.class.path"), Player.class.getName()));
        command.addAll(Arrays.asList(keys));
        // Standard error is merged into the file, so stack traces are returned along with the
        // printed lines.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        try
        {
            // If the child has not ended within 30 seconds the test fails, and the finally block
            // kills it so it cannot outlive the test.
            assertTrue("still running", process.waitFor(30, TimeUnit.SECONDS));
        }
        finally
        {
            process.destroyForcibly();
        }
        String printed = Files.readString(out.toPath());
        // This is reached only after waitFor returned true; the printed text is the failure
        // message.
        assertEquals(printed, 0, process.exitValue());
        return printed;
    }

    /** Starts the program as its main does, then presses the keys named, CLOSE closing the window. */
    public static class Player
    {
        public static void main(String[] keys) throws Exception
        {
            MelsaVelFrame.main(keys);
            // The child JVM opens only this window, so the first frame is the game's.
            Frame frame = Frame.getFrames()[0];
            Component canvas = frame.getComponent(0);
            for(String key : keys)
            {
                // The wait before each key lets startup and the previous key's effect settle.
                Thread.sleep(500);
                // A key name maps to its KeyEvent constant by reflection, so DOWN becomes VK_DOWN.
                // An unknown name throws and fails the child.
                AWTEvent event = key.equals("CLOSE") ? new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)
                    : new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.class.getField("VK_" + key).getInt(null), KeyEvent.CHAR_UNDEFINED);
                // The event is dispatched on the event thread and waited for before the next key.
                EventQueue.invokeAndWait(() -> ((Component)event.getSource()).dispatchEvent(event));
            }
        }
    }
}
