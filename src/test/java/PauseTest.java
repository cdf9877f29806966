/*
 * Checks, in one game shared by tests that run in name order, that each way out of play holds the
 * game thread and each way back lets it run again. assertHeld waits for Phone.held and then checks
 * that the player's ageCounter does not move for 300 ms. assertAdvancing waits until that counter
 * changes. The ways tried are the pause menu, the right soft key into help, the # key for sound,
 * and pauseApp followed by startApp.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Leaving play and coming back, walked in order in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    static Application app;
    static Game g;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
        g = Phone.newGame();
        Phone.skipMessages();
    }

    static void assertHeld() throws Exception {
        Phone.held();
        int ticks = g.player.ageCounter;
        Thread.sleep(300);
        assertEquals(ticks, g.player.ageCounter);
    }

    static void assertAdvancing() throws Exception {
        int ticks = g.player.ageCounter;
        Phone.waitFor(() -> g.player.ageCounter != ticks);
    }

    @Test
    public void a_leftSoftKeyPausesAndContinueOrRightSoftKeyResumes() throws Exception {
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        assertEquals("Continue", app.mainMenu.items[0]);
        assertHeld();
        Phone.tap(-6);
        Phone.expect(app.gameScreen);
        assertAdvancing();

        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        // On the pause menu, the right soft key goes straight back to the game.
        Phone.tap(-7);
        Phone.expect(app.gameScreen);
        assertAdvancing();
    }

    @Test
    public void b_helpInPlayScrollsAndOkReturnsToTheGame() throws Exception {
        // During play, the right soft key opens help instead of the menu, and the left soft key
        // leaves help.
        Phone.tap(-7);
        Phone.expect(app.helpScreen);
        assertHeld();
        Phone.tap(-2);
        assertEquals(1, app.helpScreen.firstVisible);
        Phone.tap(-6);
        Phone.expect(app.gameScreen);
        assertAdvancing();
    }

    @Test
    public void c_hashSwitchesTheSound() throws Exception {
        boolean on = Application.soundOn;
        Phone.tap('#');
        assertEquals(!on, Application.soundOn);
        Phone.tap('#');
        assertEquals(on, Application.soundOn);
    }

    @Test
    public void d_aPhoneInterruptionHoldsTheGame() throws Exception {
        Phone.freeze();
        assertHeld();
        // pauseStart is set while the phone is interrupted and cleared again by startApp.
        assertTrue(g.pauseStart != 0);
        app.startApp();
        Phone.expect(app.gameScreen);
        assertEquals(0, g.pauseStart);
        // the host hides the screen that startApp shows again, so play goes on from the pause menu
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        Phone.tap(-6);
        Phone.expect(app.gameScreen);
        assertAdvancing();
    }
}
