/*
 * Checks that the right soft key, pressed on the splash while loading is paused, ends the MIDlet
 * once startApp resumes it, before the game starts and before the main menu is shown.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StopWhileLoadingTest {

    @Test
    public void rightSoftKeyOnTheSplashEndsTheMidlet() throws Exception {
        Application app = Phone.launch();
        app.pauseApp();
        Phone.tap(-7);
        app.startApp();
        Phone.waitFor(Phone::destroyed);
        assertFalse(app.gameStarted);
        assertNotSame(app.mainMenu, Phone.shown());
    }
}
