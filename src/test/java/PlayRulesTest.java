/*
 * Tests movement, collisions, pickups, tiles and enemy spawning by calling Player.update directly
 * through Phone.step, while pauseApp keeps the real game thread held, so only the test moves the
 * state on. Before every test, restart puts the game on the first level (index 0), resets the
 * player, the first nut, the ant and the fly, clears every tile and sets three lives. Because of
 * this, no test depends on another having run.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The player, pickups and enemies, stepped tick by tick while the running game is held. */
public class PlayRulesTest {

    static Game g;
    static Player p;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        g = Phone.newGame();
        p = g.player;
        // Freezing after newGame stops the game loop, so it cannot race the steps the tests take
        // by hand.
        Phone.freeze();
    }

    @Before
    public void restart() {
        g.level = 0;
        Player.resetStatic(p);
        Nut.initNutOf(g.enemies[0]);
        Ant.setupAnt(g.ant);
        Fly.initStatic(g.fly);
        // With every tile cleared, standing on the floor scores nothing unless a test puts a tile
        // back.
        Arrays.fill(g.background.tileStates, (byte) 0);
        p.lives = 3;
    }

    @Test
    public void aJumpRisesUntilTheLimitAndFallsBackToTheFloor() {
        // Without platforms the only floor is at y 98, so the jump has to come back down to it.
        g.platformCount = 0;
        p.keyPressed('1', Phone.app.gameScreen);
        int most = 0;
        for (int i = 0; i < 20; i++) {
            Phone.step(1);
            // jumpTimer climbs while '1' is held, and its peak over 20 ticks must reach jumpLimit.
            // By then velocityY is negative, which is the falling direction here, since the ledge
            // test starts a fall with -1.
            most = Math.max(most, p.jumpTimer);
        }
        assertEquals(p.jumpLimit, most);
        assertTrue(p.velocityY < 0);
        p.keyReleased('1', Phone.app.gameScreen);
        Phone.step(30);
        // Thirty more ticks bring the player to rest on the floor at y 98 with no speed.
        assertEquals(98, p.posY);
        assertEquals(0, p.velocityY);
    }

    @Test
    public void platformsAreLandedOnFromAboveAndBlockFromTheSide() {
        // falling onto the ledge from x 24 to 51 whose top is at y 56
        p.posX = 30;
        p.posY = 20;
        p.velocityY = -1;
        Phone.step(10);
        // The fall that starts at y 20 stops at 36, which is 20 above the ledge top at 56.
        assertEquals(56 - 20, p.posY);
        assertEquals(0, p.velocityY);

        // walking right into the side of the ledge from x 52 to 67, y 24 to 29
        p.posX = 36;
        p.posY = 20;
        p.keyPressed(-4, Phone.app.gameScreen);
        Phone.step(1);
        // With the right key held, the step that would enter the ledge's side leaves posX
        // unchanged at 36.
        assertEquals(36, p.posX);
    }

    @Test
    public void theScreenEdgesStopThePlayer() {
        g.platformCount = 0;
        p.posX = 2;
        p.keyPressed(-3, Phone.app.gameScreen);
        Phone.step(1);
        // Moves are clamped to 0 at the left edge and to 108 at the right; the held key drives the
        // move on the next step.
        assertEquals(0, p.posX);
        p.keyPressed(-4, Phone.app.gameScreen);
        p.posX = 106;
        Phone.step(1);
        assertEquals(108, p.posX);
    }

    @Test
    public void aTagPlaysTheHitAnimationBeforeATurnIsLost() {
        Phone.tag();
        Phone.step(1);
        // A tag shows hit frame 13 at once and keeps the life through the next ten ticks. After
        // twenty ticks a life is gone and the player is back at x 1 on frame 6.
        assertEquals(13, p.frame);
        Phone.step(10);
        assertEquals(3, p.lives);
        assertFalse(p.isDead());
        Phone.step(10);
        assertEquals(2, p.lives);
        assertEquals(1, p.posX);
        assertEquals(6, p.frame);

        // On the last life a tag ends the game at once: isDead becomes true and lives stays at 1
        // instead of dropping.
        p.lives = 1;
        assertFalse(p.isDead());
        Phone.tag();
        Phone.step(1);
        assertTrue(p.isDead());
        assertEquals(1, p.lives);
    }

    /**
     * bonus puts an item of the given kind on the player, starting at frame 3 times the kind, and
     * steps once. It then expects frame 100, the value these tests also use for an ant, fly or nut
     * that is out of play.
     */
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
        // Kind 0 adds a life and kind 1 adds 50 points.
        bonus(0);
        assertEquals(lives + 1, p.lives);
        long score = g.score;
        bonus(1);
        assertEquals(score + 50, g.score);

        // Kind 2 freezes the enemies for 59 ticks. On step 58 a tag scores 20 more (50 + 20 = 70),
        // puts the nut out of play and causes no hit frame. On step 59 the timer reaches 0 and a
        // tag hits again.
        bonus(2);
        assertEquals(59, g.freezeTimer);
        Phone.step(57);
        Phone.tag();
        Phone.step(1);
        assertEquals(score + 70, g.score);
        assertEquals(100, g.enemies[0].animFrame);
        assertTrue(p.frame < 13);
        Phone.tag();
        Phone.step(1);
        assertEquals(0, g.freezeTimer);
        assertEquals(13, p.frame);
    }

    @Test
    public void tilesAreWorthTheirStateAndTheLastOneEndsTheLevel() {
        // Each tile adds its state to the score and is cleared. With tilesLeft at 2, tile 16,
        // worth 2, is the last one and sets levelDone.
        byte[] tiles = g.background.tileStates;
        g.background.tilesLeft = 2;
        tiles[15] = 1;
        long score = g.score;
        Phone.step(1);
        assertEquals(score + 1, g.score);
        assertEquals(0, tiles[15]);
        assertFalse(p.levelDone);

        tiles[16] = 2;
        p.posX = 26;
        Phone.step(1);
        assertEquals(score + 3, g.score);
        assertTrue(p.levelDone);
        // The level only moves on the ninth step after levelDone, and the next level opens with
        // messageTimer 40.
        Phone.step(8);
        assertEquals(0, g.level);
        Phone.step(1);
        assertEquals(1, g.level);
        assertEquals(40, g.messageTimer);
    }

    @Test
    public void enemiesAppearFromTheirLevelsAndLeaveOffScreen() {
        // Each enemy stays out of play (frame 100) below its first level and is active from it on:
        // the ant from index 4, the fly from 2 and the nut from 1. The ant wraps from fully off
        // the left edge to x 128, the fly past x 131 restarts at 60 on frame 0, and a nut moving
        // right at x 125 leaves play.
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
        Fly.initStatic(g.fly);
        assertEquals(100, g.fly.frame);
        g.level = 2;
        Fly.initStatic(g.fly);
        assertEquals(0, g.fly.frame);
        g.fly.frame = g.fly.frameThreshold;
        g.fly.posX = 131;
        Fly.advanceStatic(g.fly);
        assertEquals(60, g.fly.posX);
        assertEquals(0, g.fly.frame);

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
