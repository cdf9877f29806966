/*
 * Sets the last level with one tile under the player's start, so skipping its messages finishes
 * the game. The win screen comes first, with the level counter moved on to 12, and OK then brings
 * up the game over form.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WinTest {

    @Test
    public void gatheringTheLastLevelShowsCongratulationsThenGameOver() throws Exception {
        Application app = Phone.start();
        Game g = Phone.newGame();
        // level 12 with one tile left, under the player's start
        g.level = 11;
        for (int i = 0; i < 20; i++) {
            if (i != 15) g.background.tileStates[i] = 0;
        }
        g.background.tilesLeft = 1;
        Phone.skipMessages();
        Phone.expect(app.winScreen);
        assertEquals(12, g.level);
        Phone.command(app.okCommand);
        Phone.expect(app.confirmForm);
    }
}
