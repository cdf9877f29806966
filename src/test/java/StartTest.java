/*
 * Launches the MIDlet and pauses it while it is loading. It checks that the loader's stepCount
 * stops, the splash stays up and no game starts, and that after startApp loading goes on to the
 * main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashCountsProgressAndAPauseHoldsTheLoader() throws Exception {
        Application app = Phone.launch();
        app.pauseApp();
        int held = app.loader.stepCount;
        Thread.sleep(300);
        assertEquals(held, app.loader.stepCount);
        assertFalse(app.gameStarted);
        assertTrue(Phone.shown() instanceof SplashScreen);

        app.startApp();
        Phone.start();
        // Loading ends after 10 steps.
        assertEquals(10, app.loader.stepCount);
        assertArrayEquals(new String[] {"New Game", "High Scores", "Help", "Sound On", "Credits", "About", "Exit"},
                app.mainMenu.items);
    }
}
