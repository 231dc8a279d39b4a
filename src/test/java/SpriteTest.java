/*
 * Tests Sprite's update and move by hand, with no game loop running. Before each test the hero
 * stands at x 140 and an enemy at x 200 on the same floor, y 400, 60 apart, with reach 56 and
 * patience 2. update decides what an enemy does about the hero; move advances a sprite's state and
 * handles the end of a hit run or a jump.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sprite: an enemy's decisions in update and the end of the hero's hit run in move. */
public class SpriteTest extends HeadlessPhone {

    private Sprite hero;
    private Sprite enemy;

    @Before
    public void standOnTheFloor() {
        hero = new Sprite(24, 24, 0);
        hero.posX = 140;
        hero.posY = 400;
        enemy = new Sprite(24, 24, 0);
        enemy.posX = 200;
        enemy.posY = 400;
        enemy.grabRange = 56;
        enemy.patience = 2;
    }

    @Test
    public void anEnemyOutOfReachChasesThePlayer() {
        // 60 is beyond the reach of 56, so the enemy walks (mode 1), facing 1 toward the hero on
        // its left, then 0 once the hero is at 260 on its right.
        enemy.update(hero, null, 0);
        assertEquals(1, enemy.mode);
        assertEquals(1, enemy.facing);
        hero.posX = 260;
        enemy.update(hero, null, 0);
        assertEquals(0, enemy.facing);
    }

    @Test
    public void anEnemyInReachWaitsOutItsPatienceThenStrikes() {
        // At 30 apart the enemy is in reach; two updates use up patience 2, and the third strikes:
        // mode 4, its step reset, one hit on the hero.
        hero.posX = 170;
        enemy.update(hero, null, 0);
        enemy.update(hero, null, 0);
        assertEquals(0, enemy.mode);
        assertEquals(0, hero.hits);
        enemy.update(hero, null, 0);
        assertEquals(4, enemy.mode);
        assertEquals(Sprite.stateBase[4], enemy.step);
        assertEquals(1, hero.hits);
        assertFalse(hero.avoided);
    }

    @Test
    public void aThiefInReachStealsAndTurnsAway() {
        // Variant 1 steals rather than strikes: on the third update it sets the hero's avoided
        // flag, turns away walking, and hits nothing.
        enemy.variant = 1;
        hero.posX = 170;
        for (int i = 0; i < 3; i++) {
            enemy.update(hero, null, 0);
        }
        assertTrue(hero.avoided);
        assertTrue(enemy.avoiding);
        assertEquals(1, enemy.mode);
        assertEquals(0, hero.hits);
    }

    @Test
    public void theHitRunEndsInRecoveryOrInALostLifeAndARespawn() {
        // A hit run with one hit ends in recovery: back to mode 0 with all three lives.
        Level level = new Level();
        hero.tileY = 5;
        hero.tileX = 50;
        hero.mode = 5;
        hero.hits = 1;
        hero.step = Sprite.stateStart[5] + 5;
        hero.move(true, level, Sprite.stateStart, Sprite.moveDxA, Sprite.moveDyA);
        assertEquals(0, hero.mode);
        assertEquals(3, hero.lives);

        // At three hits the run ends in mode 6 instead: one life lost, hits reset, and the hero
        // placed at x 40, y 400.
        hero.mode = 5;
        hero.hits = 3;
        hero.step = Sprite.stateStart[6];
        hero.move(true, level, Sprite.stateStart, Sprite.moveDxA, Sprite.moveDyA);
        assertEquals(6, hero.mode);
        assertEquals(2, hero.lives);
        assertEquals(0, hero.hits);
        assertEquals(40, hero.posX);
        assertEquals(400, hero.posY);
    }

    @Test
    public void aJumpEndingWithTheAnchorBelowAndRightOfTheHeroStepsItBack() {
        // A jump ends with the anchor 16 right and 4 below; move returns to mode 0 and pulls the
        // anchor to 12 right, level with the hero.
        hero.mode = 2;
        hero.step = Sprite.stateStart[3];
        hero.prevX = hero.posX;
        hero.prevY = hero.posY;
        hero.anchorX = hero.posX + 16;
        hero.anchorY = hero.posY + 4;
        hero.move(true, new Level(), Sprite.stateStart, Sprite.moveDxA, Sprite.moveDyA);
        assertEquals(0, hero.mode);
        assertEquals(hero.posX + 12, hero.anchorX);
        assertEquals(hero.posY, hero.anchorY);
    }
}
