import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The player's movement and turns, stepped tick by tick while the running game is held. */
public class PlayerRulesTest {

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
        Player.resetStatic(p);
        Nut.initNutOf(g.enemies[0]);
        Arrays.fill(g.background.tileStates, (byte) 0);
        p.lives = 3;
    }

    @Test
    public void aJumpRisesUntilTheLimitAndFallsBackToTheFloor() {
        g.platformCount = 0;
        p.keyPressed('1', Phone.app.game);
        int most = 0;
        for (int i = 0; i < 20; i++) {
            Phone.step(1);
            most = Math.max(most, p.jumpTimer);
        }
        assertEquals(p.jumpLimit, most);
        assertTrue(p.velocityY < 0);
        p.keyReleased('1', Phone.app.game);
        Phone.step(30);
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
        assertEquals(56 - 20, p.posY);
        assertEquals(0, p.velocityY);

        // walking right into the side of the ledge from x 52 to 67, y 24 to 29
        p.posX = 36;
        p.posY = 20;
        p.keyPressed(-4, Phone.app.game);
        Phone.step(1);
        assertEquals(36, p.posX);
    }

    @Test
    public void theScreenEdgesStopThePlayer() {
        g.platformCount = 0;
        p.posX = 2;
        p.keyPressed(-3, Phone.app.game);
        Phone.step(1);
        assertEquals(0, p.posX);
        p.keyPressed(-4, Phone.app.game);
        p.posX = 106;
        Phone.step(1);
        assertEquals(108, p.posX);
    }

    @Test
    public void aTagPlaysTheHitAnimationBeforeATurnIsLost() {
        Phone.tag();
        Phone.step(1);
        assertEquals(13, p.frame);
        Phone.step(10);
        assertEquals(3, p.lives);
        assertFalse(p.isDead());
        Phone.step(10);
        assertEquals(2, p.lives);
        assertEquals(1, p.posX);
        assertEquals(6, p.frame);

        p.lives = 1;
        assertFalse(p.isDead());
        Phone.tag();
        Phone.step(1);
        assertTrue(p.isDead());
        assertEquals(1, p.lives);
    }
}
