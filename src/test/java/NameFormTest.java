/*
 * Plays one short round to a record score before each test: one jewel is picked up, the time runs
 * out, and pressing 5 shows the name form. submit types a name and sends the submit command,
 * returning the text of any Alert that appears, or null when the form moves on.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 10: the name form that a record score opens. */
public class NameFormTest extends HeadlessPhone {

    /** Picks up one jewel, lets the time run out and presses 5 on "Press 5 to continue". */
    @Before
    public void scoreARecord() {
        toMainMenu(false);
        select(0);
        press(LEFT_SOFT);
        hold(Canvas.KEY_NUM6);
        // One jewel is enough score to enter the empty table.
        waitFor("a jewel", () -> canvas.level.meterProgress > 0);
        release(Canvas.KEY_NUM6);
        // Timer 1 ends the round at the next count; resultState 2 marks a record score.
        canvas.timer = 1;
        waitFor("the record score", () -> canvas.resultState == 2);
        press(Canvas.KEY_NUM5);
        assertSame(midlet.highScoreForm, midlet.display.getCurrent());
    }

    private String submit(String name) {
        midlet.nameField.setString(name);
        command(midlet.submitCommand, midlet.highScoreForm);
        // A refused name puts an Alert up; an accepted one leaves something else on screen.
        return midlet.display.getCurrent() instanceof Alert
                ? ((Alert) midlet.display.getCurrent()).getString() : null;
    }

    @Test
    public void blankOrSpacedNamesAreRefusedAndAValidOneIsStored() {
        // A blank name and a name with an inner space are refused; outer spaces are trimmed, so "
        // Ann " is stored as "Ann".
        assertEquals("Your Name is blank", submit("  "));
        assertEquals("No Space is allowed", submit("A B"));
        assertEquals(null, submit(" Ann "));
        assertEquals("Ann", midlet.scores.names[0]);
        assertEquals(canvas.score, midlet.scores.scores[0]);
        assertSame(canvas, midlet.display.getCurrent());
        // An accepted name leads to the high-score page, state 5, with Back on the right.
        assertEquals(5, BappiDa.gameState);
        assertEquals("Back", canvas.rightText);
        assertTrue(screen().contains("Ann\n:" + canvas.score + "\n"));
    }

    @Test
    public void cancelReturnsToTheMenuWithoutStoring() {
        // Cancel goes back to the main menu and leaves the first slot empty.
        command(midlet.cancelCommand, midlet.highScoreForm);
        assertSame(canvas, midlet.display.getCurrent());
        assertEquals(3, BappiDa.gameState);
        assertEquals("Select", canvas.leftText);
        assertEquals(null, midlet.scores.names[0]);
    }
}
