/*
 * Plays the start of a game through real key events on the running game thread. The first level is
 * cut down to its floor row, the player jumps once, and then walks right until the last tiles move
 * the game on to the next level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {

    @Test
    public void walkJumpAndGatherTheTilesToReachLevelTwo() throws Exception {
        Phone.start();
        Game g = Phone.newGame();
        assertEquals(0, g.level);
        Phone.tap('5');
        // One tap of '5' takes messageTimer from above 30 into the range 21 to 30.
        assertTrue(g.messageTimer <= 30 && g.messageTimer > 20);
        // only the floor row is left, so walking right gathers the level's last tiles
        byte[] tiles = g.background.tileStates;
        int worth = 0;
        for (int i = 0; i < 20; i++) {
            if (i < 15) tiles[i] = 0;
            else worth += tiles[i];
        }
        // tilesLeft is set to the five floor tiles, 15 to 19, so gathering the floor alone
        // finishes the level.
        g.background.tilesLeft = 5;
        Phone.skipMessages();

        Player p = g.player;
        Phone.press('1');
        Phone.waitFor(() -> p.posY < 98);
        Phone.release('1');
        Phone.waitFor(() -> p.posY == 98 && p.velocityY == 0);
        assertEquals(1, p.posX);

        Phone.press(-4);
        Phone.waitFor(() -> p.posX > 1);
        Phone.waitFor(() -> g.level == 1 && g.messageTimer > 30);
        Phone.release(-4);
        // Each tile scores its state, so the final score is the sum of the floor tiles.
        assertEquals(worth, g.score);
    }
}
