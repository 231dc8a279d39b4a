/*
 * Drives whole rounds of the game from the test thread through HeadlessPhone's key helpers while
 * the canvas's own thread keeps running frames. newGame gets from the sound prompt to a level
 * banner, playCalmly dismisses the banner and keeps enemies from striking, and walkUntil and
 * walkToGate hold 6 until the round ends and its score is counted. Because the test reads canvas
 * fields that the game thread changes, each check that depends on play polls with waitFor rather
 * than reading once. The tests cover the banner, winning a level, a thief closing the gate, four
 * levels in a row, the pause menu, losing every life and running out of time.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 5 to 9: the level banner, play, the levels, the pause menu and game over. */
public class GameTest extends HeadlessPhone {

    /**
     * Answers No to sound, runs the first main-menu label and waits for resultState 1, which every
     * test here takes as the level banner being up.
     */
    private void newGame() {
        toMainMenu(false);
        select(0);
        waitFor("the level banner", () -> canvas.resultState == 1);
    }

    /** Next on a banner; the enemies are then kept from striking and the frames sped up. */
    private void playCalmly() {
        press(LEFT_SOFT);
        for (Sprite enemy : canvas.enemies) {
            // SpriteTest shows an enemy in reach waits out patience updates before it strikes
            // (patience 2 strikes on the third), so 100000 keeps any strike past the length of a
            // test.
            enemy.patience = 100000;
        }
        // A short delay lets a round reach its end well inside the 30- and 60-second deadlines.
        canvas.frameDelay = 40;
    }

    /**
     * Ends with the round over and its total counted, so callers can read totalScore and
     * resultState at once.
     */
    private void walkToGate() {
        walkUntil(() -> canvas.roundOver);
        // the round is marked over just before its score is counted
        waitFor("the score", () -> canvas.totalScore > 0);
    }

    /** Walks right, as a user holding 6 would, pressing it again whenever the hero stands. */
    private void walkUntil(Condition done) {
        // Sixty seconds for the whole walk, twice waitFor's limit, since reaching the gate takes
        // many frames.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            assertTrue("reached the gate in time", System.currentTimeMillis() < deadline);
            // Mode 0 is the hero standing; releasing before holding again makes the emulator
            // deliver a fresh press rather than leave a held key that no longer moves it.
            if (canvas.player.mode == 0) {
                release(Canvas.KEY_NUM6);
                hold(Canvas.KEY_NUM6);
            }
            sleep(50);
        }
        // Lets go of 6 so the held key does not carry into the next press the test makes.
        release(Canvas.KEY_NUM6);
    }

    @Test
    public void newGameShowsLevelBannerAndFiveStartsPlay() {
        newGame();
        // State 4 is what the game reports while the banner is up; play has not started yet.
        assertEquals(4, BappiDa.gameState);
        assertEquals("Next", canvas.leftText);
        assertTrue(screen().contains("Level 1\nJewellery to be\nCollected: 3kgs\n"));
        assertFalse(canvas.gamePlaying);
        // Covering and reshowing the canvas runs its hide and show path, which must not start play
        // under the banner.
        coverAndShowAgain();
        assertFalse("the banner stays up when the canvas is shown again", canvas.gamePlaying);
        // Pressing 5 works like Next: play starts, the left soft key becomes menu, and the hero
        // has three lives.
        press(Canvas.KEY_NUM5);
        assertTrue(canvas.gamePlaying);
        assertEquals("menu", canvas.leftText);
        assertEquals(3, canvas.player.lives);
    }

    @Test
    public void walkingRightFillsTheMeterOpensTheGateAndWins() {
        newGame();
        playCalmly();
        hold(Canvas.KEY_NUM6);
        // Waits for the meter to read 50, taken here as the first jewel, then checks the hero has
        // moved right and the gate is still shut.
        waitFor("the first jewel", () -> canvas.level.meterProgress == 50);
        assertTrue(canvas.player.posX > 40);
        assertFalse(canvas.level.flipGate);
        walkToGate();
        assertEquals(3, canvas.level.meterCount);
        assertTrue(canvas.level.flipGate);
        assertTrue(canvas.player.posX > canvas.winX);
        // Three jewels at 100 points each, as LevelTest counts one jewel, give 300.
        assertEquals(300, canvas.level.bonusPoints);
        String shown = screen();
        // The win screen lists the score, jewel bonus and time bonus, then their sum; with a time
        // bonus of 200 the total shown is 500.
        assertTrue(shown, shown.contains("You Win!\nScore:\n300\nJewel Bonus:\n0\nTime Bonus:\n"
                + canvas.bonusTime + "\nTotal Score:\n" + (300 + canvas.bonusTime) + "\n"));
        // The time bonus is five per unit of time left: timer 40 gives 200.
        assertEquals(canvas.timer * 5, canvas.bonusTime);
        assertEquals("Next", canvas.leftText);
        int score = canvas.score;
        // Reshowing the canvas after a won round, then letting frames run for 200 ms, must leave
        // the score as it was.
        coverAndShowAgain();
        sleep(200);
        assertEquals("a round that is over is not scored again", score, canvas.score);
    }

    @Test
    public void theGateClosesWhenAThiefTakesTheMeterBelowTheRequirement() {
        newGame();
        playCalmly();
        // past the last jewel, at x 184, so the one put back is not picked up again
        walkUntil(() -> canvas.level.flipGate && canvas.player.posX > 216);
        // Sets the flag a thief sets on the hero when it steals, so the next frame puts a jewel
        // back: 3 jewels become 2, and progress borrows to 50.
        canvas.player.avoided = true;
        waitFor("the gate to close", () -> !canvas.level.flipGate);
        assertEquals(2, canvas.level.meterCount);
        assertEquals(50, canvas.level.meterProgress);
    }

    @Test
    public void fourLevelsRaiseTheRequirementThenTheScoreIsChecked() {
        newGame();
        // Jewels each level demands, for levelIndex 0 to 3.
        int[] required = {3, 5, 7, 8};
        int totals = 0;
        for (int level = 0; level < 4; level++) {
            assertEquals(level, canvas.levelIndex);
            assertEquals(required[level], canvas.jewelsRequired);
            playCalmly();
            walkToGate();
            // resultState 0 marks a won round; its total is added so the final score can be
            // checked against the sum.
            assertEquals(0, canvas.resultState);
            totals += canvas.totalScore;
            // Next moves to the following level's banner, except after the fourth level, where it
            // leads to the final result instead.
            press(LEFT_SOFT);
            if (level < 3) {
                assertTrue(screen().contains("Level " + (level + 2) + "\n"));
            }
        }
        // After the fourth level resultState is 2 and the game's score equals the sum of the four
        // totals.
        assertEquals(2, canvas.resultState);
        assertEquals("the final score is the sum of the totals shown", totals, canvas.score);
        assertTrue(screen().contains("Game Over.\nPress 5\nto continue\n"));
        // a call coming in here leaves the prompt working
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        press(Canvas.KEY_NUM5);
        // Pressing 5 after the pause leads to the name form for the score.
        assertSame(midlet.highScoreForm, midlet.display.getCurrent());
    }

    @Test
    public void pauseOptionsToggleSoundResumeAndQuit() {
        newGame();
        // The first left soft press is Next on the banner; the second is menu, which opens the
        // pause options.
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertTrue(canvas.paused);
        assertFalse(canvas.gamePlaying);
        assertEquals("ok", canvas.leftText);
        coverAndShowAgain();
        assertFalse("a paused game stays paused when the canvas is shown again", canvas.gamePlaying);
        assertTrue(screen().contains("Resume\nSound Off\nQuit\n"));
        // With sound off from the start, the second option sets soundOn to true.
        press(DOWN);
        press(LEFT_SOFT);
        assertTrue(canvas.soundOn);
        // Back to Resume; choosing it restarts play and puts menu back on the left.
        press(UP);
        press(LEFT_SOFT);
        assertFalse(canvas.paused);
        assertTrue(canvas.gamePlaying);
        assertEquals("menu", canvas.leftText);
        press(LEFT_SOFT);
        // From Resume one UP lands on index 2, Quit, so moving up from the top wraps to the last
        // of the three options.
        press(UP);
        assertEquals(2, canvas.optionIndex);
        press(LEFT_SOFT);
        assertTrue(screen().contains("Do you want\nto quit game?\n"));
        assertSoftKeys("Yes", "No");
        // No clears the prompt and leaves the pause options up, with ok on the left.
        press(RIGHT_SOFT);
        assertFalse(canvas.quitPrompt);
        assertEquals("ok", canvas.leftText);
        // These three presses end with the main menu back: state 3 and Select on the left.
        press(UP);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertEquals(3, BappiDa.gameState);
        assertEquals("Select", canvas.leftText);
    }

    @Test
    public void enemiesStrikeUntilNoLifeIsLeftAndTheGameIsOver() {
        newGame();
        // Only Next is pressed, so enemies keep their own patience and strike; lives go from 3 to
        // 2 and on to 0, which ends the round.
        press(LEFT_SOFT);
        canvas.frameDelay = 40;
        waitFor("a life lost", () -> canvas.player.lives == 2);
        waitFor("game over", () -> canvas.roundOver);
        assertEquals(0, canvas.player.lives);
        assertFalse(canvas.gamePlaying);
    }

    @Test
    public void timeOutWithoutARecordScoreShowsGameOverAndMenuReturns() {
        // Fills the five slots the table keeps with scores from 100000 to 100004, above anything
        // one short round can reach.
        for (int i = 0; i < 5; i++) {
            midlet.scores.addScore("best" + i, 100000 + i);
        }
        newGame();
        playCalmly();
        // Timer 1 lets the time run out on the next count, ending the round.
        canvas.timer = 1;
        waitFor("game over", () -> canvas.roundOver);
        // resultState -1 is the game-over result when the score makes no record, as against 2 when
        // it does.
        assertEquals(-1, canvas.resultState);
        assertTrue(screen().contains("Game Over\n"));
        assertEquals("menu", canvas.leftText);
        press(LEFT_SOFT);
        assertEquals(3, BappiDa.gameState);
        assertEquals("Select", canvas.leftText);
        // Label 4 is High Scores; the highest entries, best4 then best3, come first.
        select(4);
        assertTrue(screen().contains("best4\n:100004\nbest3\n:100003\n"));
        for (int i = 0; i < 5; i++) {
            // the table shown sorted, each stored name keeps its own score
            assertEquals(100000 + midlet.scores.names[i].charAt(4) - '0', midlet.scores.scores[i]);
        }
    }
}
