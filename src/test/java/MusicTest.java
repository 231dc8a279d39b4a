/*
 * Checks when the MIDlet stops or starts its tune by putting a proxy Player in its place and
 * recording which methods are called on it. recorder must be called before the step under test,
 * since it clears the list and installs a fresh proxy; a new player object appearing afterwards
 * shows the tune was started again.
 */
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: what the MIDlet decides about its tune. This machine has no audio device, so the
 * player in hand is swapped for one that notes the calls it gets.
 */
public class MusicTest extends HeadlessPhone {

    private final List<String> calls = new ArrayList<String>();

    private Player recorder() {
        calls.clear();
        // The proxy records only method names and returns null from every call.
        Player recorder = (Player) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Player.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        midlet.player = recorder;
        return recorder;
    }

    @Test
    public void noSoundCreatesNoPlayer() {
        // Answering No to sound means no player is ever made.
        toMainMenu(false);
        assertNull(midlet.player);
    }

    @Test
    public void tunePlaysWithSoundOnAndStopsOnPauseOffAndMidletPause() {
        waitForState(7);
        press(LEFT_SOFT);
        assertNotNull(midlet.player);

        Player stopped = recorder();
        // Pausing the MIDlet stops the tune; showing the canvas again makes a new player.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(calls.contains("stop"));
        midlet.display.callSerially(canvas::showNotify);
        settle();
        assertNotSame("the tune starts again", stopped, midlet.player);

        recorder();
        // 5 on the title stops the tune; Next on the banner starts a new one.
        press(Canvas.KEY_NUM5);
        assertTrue(calls.contains("stop"));
        select(0);
        stopped = recorder();
        press(LEFT_SOFT);
        assertNotSame("play starts the tune", stopped, midlet.player);

        recorder();
        // Opening the pause menu stops the tune, and turning sound off from it stops it too.
        press(LEFT_SOFT);
        assertTrue(calls.contains("stop"));
        recorder();
        press(DOWN);
        press(LEFT_SOFT);
        assertFalse(canvas.soundOn);
        assertTrue(calls.contains("stop"));
    }
}
