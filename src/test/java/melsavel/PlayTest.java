/*
 * Checks play: starting a level, steering, walls and springs, winning, losing on time, pausing and
 * resuming, debug keys, background movement, and the pad's hit geometry. Tests share ProgramTest's
 * running program. Steer holds a key until a condition on the live Level and Pad fields, which the
 * game thread updates, becomes true. The spring animation and pad collision tests instead call
 * cycle and collide directly, with no game loop involved.
 */
package melsavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import melsavel.tools.ImageTools;

import org.junit.Test;

public class PlayTest extends ProgramTest
{
    @Test
    public void enterStartsTheLevelAndTheArrowsSteerThePadWhileHeld() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        assertTrue(Menu.playing);
        Level level = level();
        Pad pad = level.pad;
        // The starting angle and view origin are recorded before any steering.
        double theta = pad.theta, originx = level.clevel_view_originx;
        RotatingSprite spring = (RotatingSprite)level.sprites[1];
        double springTheta = spring.theta;
        steer(KeyEvent.VK_RIGHT, () -> pad.x >= 60);
        // Once the key is released, x must stop changing, so the pad does not drift.
        Thread.sleep(100);
        double x = pad.x;
        Thread.sleep(100);
        assertEquals(x, pad.x, 0);
        assertTrue(pad.theta > theta);
        assertTrue(spring.theta > springTheta);
        // The view shifts against the pad: if the pad stopped at x 61 from its start at 40, the
        // origin moved by -21.
        assertEquals(originx - (x - 40), level.clevel_view_originx, 0);
        // The clock counts down from the level's time once play starts.
        assertTrue(level.currentTime < level.time);
        // one icon a life: three here, then the background
        assertNotEquals(colour("backgrounds/back1.png"), pixel(44, 12));
        assertEquals(colour("backgrounds/back1.png"), pixel(62, 12));
    }

    @Test
    public void hittingAWallSpinsThePadBackPushesItAwayThenTakesALife() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Pad pad = level().pad;
        // Holding right drives the pad into the wall until a collision is flagged.
        steer(KeyEvent.VK_RIGHT, () -> pad.inCollision);
        double x = pad.x, theta = pad.theta;
        // the hit marker is centred on the hit, at the wall's left side
        assertEquals(200, pad.collSprite.x + pad.collSprite.width / 2, 2);
        // While the collision lasts, the pad is pushed back left and spun back. Afterwards lives
        // fall from 3 to 2 and the spin rate returns to rinc.
        waitFor(() -> !pad.inCollision);
        assertTrue(pad.x < x);
        assertTrue(pad.theta < theta);
        assertEquals(2, pad.lives);
        assertEquals(pad.rinc, pad.currentRinc, 0);
    }

    @Test
    public void aSpringReversesTheSpinAndTakesNoLife() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Pad pad = level().pad;
        InverterSprite spring = (InverterSprite)level().sprites[1];
        // Up leads into the spring; the condition waits until both rinc and currentRinc have
        // flipped from 0.03 to -0.03.
        steer(KeyEvent.VK_UP, () -> pad.rinc == -0.03 && pad.currentRinc == -0.03);
        assertTrue(spring.animate);
        // After a while no life has been lost and no wall collision is flagged.
        Thread.sleep(200);
        assertEquals(3, pad.lives);
        assertFalse(pad.inCollision);
    }

    @Test
    public void theSpringPlaysItsSixFramesOnce() throws Exception
    {
        // Enter is not pressed, so no game loop runs and only these calls move the spring.
        InverterSprite spring = (InverterSprite)level().sprites[1];
        int[] cycles = new int[6];
        spring.animate = true;
        while(spring.animate)
        {
            // The cast truncates, so indexes 0, 0.25, 0.5 and 0.75 all count toward frame 0. The
            // loop ends when cycle clears animate after the last frame.
            cycles[(int)spring.index] ++;
            spring.cycle();
        }
        // indexinc 0.25: four cycles a frame
        assertArrayEquals(new int[]{ 4, 4, 4, 4, 4, 4 }, cycles);
        // A further cycle while idle leaves index at 0.
        spring.cycle();
        assertEquals(0, spring.index, 0);
    }

    @Test
    public void steeringAroundTheWallToTheEndWins() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Pad pad = level().pad;
        // The route goes below the wall, past x 328, then up into the end rectangle until play
        // stops, with no life lost.
        steer(KeyEvent.VK_DOWN, () -> pad.y >= 230);
        steer(KeyEvent.VK_RIGHT, () -> pad.x >= 328);
        steer(KeyEvent.VK_UP, () -> !Menu.playing);
        assertEquals(3, pad.lives);
        waitFor(() -> colour("menus/finished.png").equals(pixel(160, 120)));
    }

    @Test
    public void theEndRectangleIncludesItsBounds() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Level level = level();
        Pad pad = level.pad;
        // The pad's centre is x plus centerx, so with endRight 400 the centre lands on 401, just
        // outside. The later decrement puts it on 400, and that must end play as a win.
        pad.y = level.endBottom - pad.centery;
        pad.x = level.endRight + 1 - pad.centerx;
        Thread.sleep(200);
        assertTrue(Menu.playing);
        pad.x --;
        waitFor(() -> !Menu.playing);
        assertEquals(3, pad.lives);
    }

    @Test
    public void theClockRunningOutLosesTheLevel() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Level level = level();
        // Leaving 100 on the clock makes it run out quickly; the loss sets lives to 0 and shows
        // the failed screen.
        level.currentTime = 100;
        waitFor(() -> !Menu.playing);
        assertEquals(0, level.pad.lives);
        waitFor(() -> colour("menus/failed.png").equals(pixel(160, 120)));
    }

    @Test
    public void escapePausesToTheMenuAndResumesTheSameGame() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Level level = level();
        Pad pad = level.pad;
        // The short sleep lets the loop see the pause before theta is sampled; theta must then
        // hold still for 200 ms.
        press(KeyEvent.VK_ESCAPE);
        Thread.sleep(50);
        double theta = pad.theta;
        Thread.sleep(200);
        assertEquals(theta, pad.theta, 0);
        assertEquals(colour("menus/logo.png"), pixel(2, 2));
        assertEquals(colour("backgrounds/back1.png"), pixel(122, 170));
        // A second escape resumes the same Level object, and the pad answers the keys again.
        press(KeyEvent.VK_ESCAPE);
        assertSame(level, level());
        steer(KeyEvent.VK_DOWN, () -> pad.y > 130);
    }

    @Test
    public void anotherLevelChosenInThePauseIsPlayedWithEnter() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        press(KeyEvent.VK_ESCAPE);
        // Right during the pause selects level 1, and Enter after the next escape must play
        // "Moving on" with its clock running.
        press(KeyEvent.VK_RIGHT);
        press(KeyEvent.VK_ESCAPE);
        press(KeyEvent.VK_ENTER);
        Level level = level();
        assertEquals("Moving on", level.name);
        waitFor(() -> level.currentTime < level.time);
    }

    @Test
    public void afterAGameEscapeGivesAFreshLevelAndEnterANewGame() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        Level played = level();
        // Zero lives ends the game as failed. Escape then gives a new Level with 3 lives, and
        // Enter starts a new game.
        played.pad.lives = 0;
        waitFor(() -> colour("menus/failed.png").equals(pixel(160, 120)));
        press(KeyEvent.VK_ESCAPE);
        assertNotSame(played, level());
        assertEquals(3, level().pad.lives);
        waitFor(() -> colour("menus/logo.png").equals(pixel(2, 2)));
        press(KeyEvent.VK_ENTER);
        assertTrue(Menu.playing);
    }

    @Test
    public void debugKeysSetTheLoopSleepAndAddALife() throws Exception
    {
        press(KeyEvent.VK_ENTER);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printed lines are captured; the finally block restores System.out even if a key press
        // fails.
        System.setOut(new PrintStream(printed, true));
        try
        {
            press(KeyEvent.VK_F1);
            Level.DF_GAME_SLEEP = 0;
            press(KeyEvent.VK_F1);
            press(KeyEvent.VK_F2);
        }
        finally
        {
            System.setOut(out);
        }
        // From the default sleep of 10, F1 prints 9. With the sleep set to 0, F1 prints 0 again,
        // so it stops at zero. F2 then raises it to 1.
        assertEquals(String.format("Game Sleep set to : 9 ms%nGame Sleep set to : 0 ms%nGame Sleep set to : 1 ms%n"), printed.toString());
        press(KeyEvent.VK_F3);
        assertEquals(4, level().pad.lives);
    }

    @Test
    public void backgroundsStayInTheViewOrMoveAgainstThePad() throws Exception
    {
        // Right in the menu selects level 1 before Enter starts it.
        press(KeyEvent.VK_RIGHT);
        press(KeyEvent.VK_ENTER);
        Level level = level();
        Pad pad = level.pad;
        steer(KeyEvent.VK_LEFT, () -> pad.x <= 80);
        Thread.sleep(100);
        // Sprite 0 keeps no translation. Sprite 1 is moved by minus half the pad's position, so a
        // pad at x 80 gives -40.
        assertEquals(0, level.sprites[0].transform.getTranslateX(), 0);
        assertEquals(-pad.x * 0.5, level.sprites[1].transform.getTranslateX(), 0);
        assertEquals(-pad.y * 0.5, level.sprites[1].transform.getTranslateY(), 0);
    }

    @Test
    public void thePadIsHitOnlyWhereBothImagesAreOpaqueAndRecoilsFromTheHitSide() throws Exception
    {
        // the bar fills rows 29 to 34 of the 64x64 pad, whose centre is at 32,32
        assertFalse(hit(60, 40).inCollision);
        // A block above and to the right reverses the spin and the x push but keeps the y push.
        Pad aboveRight = hit(60, 16);
        assertEquals(-aboveRight.colrinc, aboveRight.currentRinc, 0);
        assertEquals(-aboveRight.colmincx, aboveRight.currentMincx, 0);
        assertEquals(aboveRight.colmincy, aboveRight.currentMincy, 0);
        // A block below and to the left keeps the x push and reverses the y push.
        Pad belowLeft = hit(-28, 33);
        assertEquals(belowLeft.colmincx, belowLeft.currentMincx, 0);
        assertEquals(-belowLeft.colmincy, belowLeft.currentMincy, 0);
    }

    /** A pad at 0,0 with its bar level, after meeting a wall block at x,y. */
    private static Pad hit(int x, int y)
    {
        Pad pad = new Pad();
        pad.setImage(new BufferedImage[]{ ImageTools.getBufferedImage("melsavel/images/pads/pad.png") });
        // iBuffer is set to the same image as image before collide is called.
        pad.iBuffer = pad.image;
        Sprite wall = new Sprite();
        wall.x = x;
        wall.y = y;
        pad.collide(wall);
        return pad;
    }
}
