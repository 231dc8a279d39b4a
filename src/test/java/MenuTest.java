/*
 * Tests the start and the main menu by pressing keys and reading gameState, the soft-key texts and
 * the menu fields. The splash is state 1, the sound prompt 7, the title 2, the main menu 3 and the
 * high-score page 5. select counts labels from 0: New Game, About, help, Setting, High Scores,
 * Exit; Setting and High Scores open pages drawn on the canvas, while About and help show Forms
 * with a back command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 4, 11 and 12: the start, the main menu and the pages it opens. */
public class MenuTest extends HeadlessPhone {

    @Test
    public void startShowsSplashThenSoundPromptThenTitleThenMenu() {
        assertEquals(1, BappiDa.gameState);
        // The splash gives way to the sound prompt by itself, so the test waits for it.
        waitForState(7);
        assertSoftKeys("Yes", "No");
        // No keeps sound off and shows the title with an empty left soft key; 5 then opens the
        // main menu at New Game.
        press(RIGHT_SOFT);
        assertEquals(2, BappiDa.gameState);
        assertFalse(canvas.soundOn);
        assertEquals("", canvas.leftText);
        press(Canvas.KEY_NUM5);
        assertEquals(3, BappiDa.gameState);
        assertEquals("Select", canvas.leftText);
        assertEquals("New Game", canvas.menuLabels[canvas.menuPage][canvas.menuIndex]);
    }

    @Test
    public void menuSlidesBothWaysAndWraps() {
        toMainMenu(false);
        // Left from the first label wraps to the last, Exit; right returns to New Game and then
        // moves on to About.
        slide(LEFT);
        assertEquals("Exit", canvas.menuLabels[0][canvas.menuIndex]);
        slide(RIGHT);
        assertEquals("New Game", canvas.menuLabels[0][canvas.menuIndex]);
        slide(RIGHT);
        assertEquals("About", canvas.menuLabels[0][canvas.menuIndex]);
    }

    @Test
    public void settingPageTurnsSoundOnAndOffAndBackReturns() {
        toMainMenu(false);
        // Setting opens page 1 with Back on the right; its first label, On, turns sound on, and
        // the next label turns it off.
        select(3);
        assertEquals(1, canvas.menuPage);
        assertEquals("Back", canvas.rightText);
        assertEquals("On", canvas.menuLabels[1][canvas.menuIndex]);
        press(LEFT_SOFT);
        assertTrue(canvas.soundOn);
        slide(RIGHT);
        press(LEFT_SOFT);
        assertFalse(canvas.soundOn);
        // Back returns to page 0 with Setting still chosen and the right soft key emptied.
        press(RIGHT_SOFT);
        assertEquals(0, canvas.menuPage);
        assertEquals("Setting", canvas.menuLabels[0][canvas.menuIndex]);
        assertEquals("", canvas.rightText);
    }

    @Test
    public void aboutAndInstructionsOpenFormsAndBackReturns() {
        toMainMenu(false);
        // About shows optionsForm; its back command returns to the canvas with About still chosen.
        select(1);
        Form about = midlet.optionsForm;
        assertSame(about, midlet.display.getCurrent());
        assertEquals("About", about.getTitle());
        command(midlet.backCommand, about);
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals("About", canvas.menuLabels[0][canvas.menuIndex]);
        // The help label shows helpForm, and back leaves the main menu as it was.
        select(2);
        Form help = midlet.helpForm;
        assertEquals("Help", help.getTitle());
        assertSame(help, midlet.display.getCurrent());
        command(midlet.backCommand, help);
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals(3, BappiDa.gameState);
        assertEquals("Select", canvas.leftText);
    }

    @Test
    public void highScoresShowTheStoredTableBestFirstAndBackReturns() {
        toMainMenu(false);
        // A fresh memory store holds no scores, so the page says so.
        select(4);
        assertEquals(5, BappiDa.gameState);
        assertEquals("Back", canvas.rightText);
        assertTrue(screen().contains("NO SCORES EXIST"));
        press(RIGHT_SOFT);
        assertEquals(3, BappiDa.gameState);
        assertEquals("High Scores", canvas.menuLabels[0][canvas.menuIndex]);
        // Scores added out of order are shown best first: Bob 500, Ann 300, Cy 100.
        midlet.scores.addScore("Ann", 300);
        midlet.scores.addScore("Bob", 500);
        midlet.scores.addScore("Cy", 100);
        // About is still chosen after Back, so Select reopens the high-score page.
        press(LEFT_SOFT);
        assertTrue(screen().contains("Bob\n:500\nAnn\n:300\nCy\n:100\n"));
    }

    @Test
    public void exitAsksAndNoReturnsAndYesEndsTheMidlet() {
        toMainMenu(false);
        // Exit asks first; No clears the prompt and keeps the MIDlet running.
        select(5);
        assertTrue(screen().contains("Do you want\nto Quit?\n"));
        assertSoftKeys("Yes", "No");
        press(RIGHT_SOFT);
        assertFalse(canvas.quitPrompt);
        assertEquals("Select", canvas.leftText);
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        // Select on Exit opens the prompt again, and Yes ends the MIDlet, so its context is gone.
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
