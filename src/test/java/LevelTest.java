/*
 * Tests a Level on its own, outside the game loop: it loads the first tile sheet, places the
 * canvas's first spawn list, and puts a hero at a fixed point near the map's bottom. Each test
 * then calls loadGrid, render or resolveMovement by hand and reads the meter, the points and the
 * static Level.levelMap.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Level: its files, the jewels it hands out and takes back, and its floor. */
public class LevelTest extends HeadlessPhone {

    private Level level;
    private Sprite hero;

    @Before
    public void loadFirstLevel() {
        level = new Level();
        level.loadTileSheet(0);
        // Places the items listed in the first level's spawn list into the map.
        level.setItemIds(canvas.levelSpawn[0]);
        // the bottom of the map in view
        level.cameraX = 0;
        level.cameraY = 272;
        // The hero starts at x 76, y 400, within reach of the jewel cells at row 52.
        hero = new Sprite(24, 24, 1);
        hero.posX = 76;
        hero.posY = 400;
    }

    @Test
    public void loadGridReadsTheLevelFilesAndTheLoaderSetsTheDoor() {
        // The last argument 63 yields rows of 64 cells, and 54 rows are read; the bottom-right
        // cell is solid and cell [52][8] is clear.
        byte[][] collision = level.loadGrid("level0_col.txt", 1, 54, 63);
        assertEquals(54, collision.length);
        assertEquals(64, collision[53].length);
        assertEquals(1, collision[53][63]);
        assertEquals(0, collision[52][8]);
        // The spawn list's third entry plus one is what the map holds at the first jewel's cell.
        assertEquals(canvas.levelSpawn[0][2] + 1, Level.levelMap[52][8]);
        assertEquals(level.doorTile, Level.levelMap[48][59]);
    }

    @Test
    public void aJewelIsPickedUpOnceWhileMovingAndItsPointsCounted() {
        // A standing hero (mode 0) collects nothing; only a moving one (mode 1) does.
        hero.mode = 0;
        level.render(new ScreenText(), hero);
        assertEquals(0, level.meterProgress);
        hero.mode = 1;
        level.render(new ScreenText(), hero);
        level.render(new ScreenText(), hero);
        // Two renders leave both jewel cells negative but the count at 1, so one jewel is counted
        // once and scores 100.
        assertEquals(1, level.meterCount);
        assertEquals(0, level.meterProgress);
        assertEquals(100, level.bonusPoints);
        assertTrue(Level.levelMap[52][8] < 0);
        assertTrue(Level.levelMap[52][11] < 0);
    }

    @Test
    public void aStolenJewelIsPutBackAndItsPointsDeductedWithABorrow() {
        level.render(new ScreenText(), hero);
        hero.mode = 0;
        // With avoided set, render undoes a pickup and clears the flag.
        hero.avoided = true;
        level.render(new ScreenText(), hero);
        assertFalse(hero.avoided);
        assertEquals(canvas.levelSpawn[0][8] + 1, Level.levelMap[52][11]);
        assertTrue(Level.levelMap[52][8] < 0);
        // Taking one jewel from a count of 1 with progress 0 borrows: the count drops to 0 and
        // progress reads 50.
        assertEquals(0, level.meterCount);
        assertEquals(50, level.meterProgress);
        assertEquals(1, Sprite.collectedItems.size());
    }

    @Test
    public void resolveMovementStandsASpriteOnTheFloor() {
        hero.mode = 0;
        // Four pixels below the floor; resolveMovement lifts the hero back to y 400 and stops
        // gravity.
        hero.posY = 404;
        level.resolveMovement(hero, 0);
        assertEquals(400, hero.posY);
        assertTrue(hero.noGravity);
    }
}
