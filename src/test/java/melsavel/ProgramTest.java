package melsavel;

import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import melsavel.tools.ImageTools;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the game through MelsaVelFrame.main for each test, presses keys on its canvas and reads
 * the screen, as a player would.
 */
public abstract class ProgramTest
{
    MelsaVelFrame frame;
    Canvas canvas;
    Menu menu;
    Robot robot;

    @Before
    public void startProgram() throws Exception
    {
        MelsaVelFrame.main(new String[0]);
        for(Frame f : Frame.getFrames())
            if(f instanceof MelsaVelFrame && f.isDisplayable()) frame = (MelsaVelFrame)f;
        canvas = (Canvas)field(frame, "canvas");
        menu = (Menu)field(frame, "menu");
        robot = new Robot();
        Thread.sleep(300);
        // Without a window manager the frame's own idea of its place may be off: one move sets it.
        frame.setLocation(10, 10);
        Thread.sleep(200);
    }

    @After
    public void stopProgram() throws Exception
    {
        menu.stop();
        Thread game = (Thread)field(level(), "gameThread");
        if(game != null) game.interrupt();
        Menu.playing = false;
        Level.DF_GAME_SLEEP = 10;
        frame.dispose();
    }

    static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    Level level() throws Exception
    {
        return (Level)field(menu, "level");
    }

    void key(int id, int code) throws Exception
    {
        EventQueue.invokeAndWait(() -> canvas.dispatchEvent(
            new KeyEvent(canvas, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    void press(int code) throws Exception
    {
        key(KeyEvent.KEY_PRESSED, code);
    }

    /** Holds the key until the condition holds. */
    void steer(int code, BooleanSupplier until) throws Exception
    {
        key(KeyEvent.KEY_PRESSED, code);
        waitFor(until);
        key(KeyEvent.KEY_RELEASED, code);
    }

    static void waitFor(BooleanSupplier condition) throws Exception
    {
        for(long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(1))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    /** The colour on screen at x,y of the 320x240 canvas. */
    Color pixel(int x, int y)
    {
        Point p = canvas.getLocationOnScreen();
        return robot.getPixelColor(p.x + x, p.y + y);
    }

    /** The colour of a flat placeholder image. */
    static Color colour(String image)
    {
        return new Color(ImageTools.getBufferedImage("melsavel/images/" + image).getRGB(0, 0));
    }
}
