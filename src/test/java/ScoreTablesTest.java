/*
 * Checks the score tables and their record stores. HighScores keeps five slots, best first, and
 * create reads back what addScore saved; ScoreStore holds four tables of five entries, written
 * with defaults on first run and read back by getInstance.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 14: the high-score table in "baichung" and the four tables in "GameScores". */
public class ScoreTablesTest extends HeadlessPhone {

    private void assertTable(HighScores table, String[] names, int[] scores) {
        assertArrayEquals(names, table.names);
        assertArrayEquals(scores, table.scores);
    }

    @Test
    public void highScoresKeepFiveBestFirstAndReadBackWhatTheySaved() throws Exception {
        HighScores table = midlet.scores;
        // Start-up has already written the table as one record.
        RecordStore store = RecordStore.openRecordStore("baichung", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        // Five adds give only four entries, so an identical name and score is stored once; the
        // empty slot holds null and 0.
        table.addScore("A", 10);
        table.addScore("B", 30);
        table.addScore("B", 30);
        table.addScore("C", 20);
        table.addScore("D", 5);
        assertTable(table, new String[] {"B", "C", "A", "D", null}, new int[] {30, 20, 10, 5, 0});
        // E fills the fifth slot; F's 2 beats E's 1 and replaces it.
        table.addScore("E", 1);
        table.addScore("F", 2);
        assertTable(table, new String[] {"B", "C", "A", "D", "F"}, new int[] {30, 20, 10, 5, 2});
        // G ties F at 2 and does not enter: a new score must beat the lowest.
        table.addScore("G", 2);
        assertTable(table, new String[] {"B", "C", "A", "D", "F"}, new int[] {30, 20, 10, 5, 2});

        assertTable(HighScores.create(midlet), table.names, table.scores);
    }

    @Test
    public void scoreStoreWritesDefaultsOnFirstRunAndReadsBackLater() throws Exception {
        ScoreStore first = midlet.scoreTables;
        // Default entries are "Player" with 0.
        assertEquals("Player", first.playerNames[3][4]);
        assertEquals(0, first.playerScores[3][4]);
        first.playerNames[2][1] = "Zed";
        first.playerScores[2][1] = 700;
        first.save(true);

        // A new instance reads back what save wrote.
        ScoreStore later = ScoreStore.getInstance(midlet);
        assertEquals("Zed", later.playerNames[2][1]);
        assertEquals(700, later.playerScores[2][1]);
        assertEquals("Player", later.playerNames[0][0]);
    }
}
