import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts BappiDa in MicroEmulator's Headless host before each test and plays it through the
 * emulator's key queue, as a user on the phone would.
 */
public abstract class HeadlessPhone {

    interface Condition {
        boolean holds();
    }

    protected static final int LEFT_SOFT = -6;
    protected static final int RIGHT_SOFT = -7;
    protected static final int UP = -1;
    protected static final int DOWN = -2;
    protected static final int LEFT = -3;
    protected static final int RIGHT = -4;

    protected BappiDa midlet;
    protected GameCanvas canvas;
    private DisplayAccess display;

    @Before
    public void startMidlet() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BappiDa"});
        midlet = (BappiDa) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameScreen;
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    @After
    public void stopGameLoop() {
        // The canvas thread never ends; stop it playing into the next test's MIDlet.
        canvas.gamePlaying = false;
        BappiDa.gameState = 0;
    }

    protected void hold(int key) {
        display.keyPressed(key);
        settle();
    }

    protected void release(int key) {
        display.keyReleased(key);
        settle();
    }

    protected void press(int key) {
        hold(key);
        release(key);
    }

    /** A Graphics that keeps the strings painted on it and draws nothing else. */
    static class ScreenText extends Graphics {
        final StringBuilder text = new StringBuilder();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }

    /** The text the canvas paints now, painted on the emulator's event thread. */
    protected String screen() {
        ScreenText g = new ScreenText();
        midlet.display.callSerially(() -> canvas.paint(g));
        settle();
        return g.text.toString();
    }

    /** Runs a command as the emulator does when a soft key under a Form's command is pressed. */
    protected void command(Command c, Displayable d) {
        display.commandAction(c, d);
        settle();
    }

    /** Shows another screen over the canvas, then the canvas again, as an incoming call would. */
    protected void coverAndShowAgain() {
        midlet.display.setCurrent(new Form("call"));
        settle();
        midlet.display.setCurrent(canvas);
        settle();
    }

    /** Waits until the emulator's event queue has handled everything put before it. */
    protected void settle() {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void waitFor(String what, Condition condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void waitForState(int state) {
        waitFor("game state " + state, () -> BappiDa.gameState == state);
    }

    protected void assertSoftKeys(String left, String right) {
        assertEquals(left, canvas.leftText);
        assertEquals(right, canvas.rightText);
    }

    /** Answers the sound prompt and leaves the title for the main menu. */
    protected void toMainMenu(boolean sound) {
        waitForState(7);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        press(Canvas.KEY_NUM5);
        waitForState(3);
    }

    /** Presses Left or Right on a menu page and waits for the label's slide to end. */
    protected void slide(int key) {
        press(key);
        waitFor("the menu slide", () -> !canvas.sliding);
    }

    /** Slides the main menu to the label at the given menuIndex and runs it with Select. */
    protected void select(int menuIndex) {
        while (canvas.menuIndex != menuIndex) {
            slide(RIGHT);
        }
        press(LEFT_SOFT);
    }
}
