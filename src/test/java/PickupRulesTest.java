import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bonus items, tiles and enemies, stepped tick by tick while the running game is held. */
public class PickupRulesTest {

    static Game g;
    static Player p;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        g = Phone.newGame();
        p = g.stage;
        Phone.freeze();
    }

    @Before
    public void restart() {
        g.level = 0;
        Player.resetStatic(p);
        Nut.initNutOf(g.enemies[0]);
        Arrays.fill(g.background.tileStates, (byte) 0);
    }

    static void bonus(int kind) {
        g.item.kind = (byte) kind;
        g.item.frame = (byte) (3 * kind);
        g.item.posX = p.posX;
        g.item.posY = p.posY;
        Phone.step(1);
        assertEquals(100, g.item.frame);
    }

    @Test
    public void eachBonusKindHasItsEffect() {
        int lives = p.lives;
        bonus(0);
        assertEquals(lives + 1, p.lives);
        long score = g.score;
        bonus(1);
        assertEquals(score + 50, g.score);

        bonus(2);
        assertEquals(59, g.pauseTimer);
        Phone.step(57);
        Phone.tag();
        Phone.step(1);
        assertEquals(score + 70, g.score);
        assertEquals(100, g.enemies[0].animFrame);
        assertTrue(p.frame < 13);
        Phone.tag();
        Phone.step(1);
        assertEquals(0, g.pauseTimer);
        assertEquals(13, p.frame);
    }

    @Test
    public void tilesAreWorthTheirStateAndTheLastOneEndsTheLevel() {
        byte[] tiles = g.background.tileStates;
        g.background.tileCountCopy = 2;
        tiles[15] = 1;
        long score = g.score;
        Phone.step(1);
        assertEquals(score + 1, g.score);
        assertEquals(0, tiles[15]);
        assertFalse(p.dead);

        tiles[16] = 2;
        p.posX = 26;
        Phone.step(1);
        assertEquals(score + 3, g.score);
        assertTrue(p.dead);
        Phone.step(8);
        assertEquals(0, g.level);
        Phone.step(1);
        assertEquals(1, g.level);
        assertEquals(40, g.messageTimer);
    }

    @Test
    public void enemiesAppearFromTheirLevelsAndLeaveOffScreen() {
        g.level = 3;
        Ant.setupAnt(g.ant);
        assertEquals(100, g.ant.frame);
        g.level = 4;
        Ant.setupAnt(g.ant);
        assertEquals(0, g.ant.frame);
        g.ant.x = -g.ant.frameWidth;
        Ant.updateAnt(g.ant);
        assertEquals(128, g.ant.x);

        g.level = 1;
        Fly.initStatic(g.birds);
        assertEquals(100, g.birds.frame);
        g.level = 2;
        Fly.initStatic(g.birds);
        assertEquals(0, g.birds.frame);
        g.birds.frame = g.birds.frameThreshold;
        g.birds.posX = 131;
        Fly.advanceStatic(g.birds);
        assertEquals(60, g.birds.posX);
        assertEquals(0, g.birds.frame);

        g.level = 0;
        Nut.initNutOf(g.enemies[0]);
        assertEquals(100, g.enemies[0].animFrame);
        g.level = 1;
        Nut.initNutOf(g.enemies[0]);
        assertEquals(0, g.enemies[0].animFrame);
        g.enemies[0].animFrame = g.enemies[0].animThreshold;
        g.enemies[0].direction = 1;
        g.enemies[0].nutX = 125;
        Nut.updateNutOf(g.enemies[0]);
        assertEquals(100, g.enemies[0].animFrame);
    }
}
