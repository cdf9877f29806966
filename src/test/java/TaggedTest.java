/*
 * Two tests in name order on one game: tags cost turns until the game over form appears, and then
 * that form is left with a score that ranks nowhere. The second test relies on the first having
 * left that form shown.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ImageItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaggedTest {

    @Test
    public void a_aTagCostsATurnAndTheLastOneShowsGameOver() throws Exception {
        Application app = Phone.start();
        Game g = Phone.newGame();
        Phone.skipMessages();
        // Tile 15 lies under the player's start, so waiting for it to clear makes sure play has
        // begun before the tag.
        Phone.waitFor(() -> g.background.tileStates[15] == 0);
        Phone.tag();
        Phone.waitFor(() -> g.player.lives == 2);
        assertEquals(1, g.player.posX);
        assertEquals(0, g.background.tileStates[15]);
        // The tile stays cleared and tilesLeft stays at 19, so a lost turn keeps the level's
        // progress.
        assertEquals(19, g.background.tilesLeft);
        assertSame(app.gameScreen, Phone.shown());

        g.player.lives = 1;
        Phone.tag();
        Phone.expect(app.confirmForm);
        assertEquals(0, g.player.lives);
    }

    @Test
    public void b_gameOverWithoutARecordSaysTryAgain() throws Exception {
        Application app = Phone.app;
        // Without a record the form holds a single image, and OK returns to a menu whose first
        // item is New Game again.
        assertEquals(1, app.confirmForm.size());
        assertTrue(app.confirmForm.get(0) instanceof ImageItem);
        assertTrue(app.highScores.findRank(Phone.game().score) < 0);
        Phone.command(app.okCommand);
        Phone.expect(app.mainMenu);
        assertEquals("New Game", app.mainMenu.items[0]);
    }
}
