/*
 * Walks the main menu of one MIDlet run in name order, with each test leaving the menu shown for
 * the next. It checks where the cursor stops, opens the high scores, help, about and credits
 * screens with Phone.pick, and returns from each with OK or a soft key. It then switches the sound
 * item and finally exits. The exit test has to come last, because it saves the table and destroys
 * the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens, walked in order in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
    }

    @Test
    public void a_cursorStopsAtTheEnds() throws Exception {
        // Nine taps are more than the seven items, so the cursor has to stop at index 6 going down
        // and at 0 going up instead of wrapping.
        for (int i = 0; i < 9; i++) Phone.tap(-2);
        assertEquals(6, app.mainMenu.selected);
        for (int i = 0; i < 9; i++) Phone.tap(-1);
        assertEquals(0, app.mainMenu.selected);
    }

    @Test
    public void b_highScoresShowTheTable() throws Exception {
        Phone.pick(1);
        Phone.expect(app.highScores);
        // lastRank -1 means the table is shown with no row marked as newly entered.
        assertEquals(-1, app.highScores.lastRank);
        String[] names = {"Oscar", "Lea", "Martin", "Ivy", "Hugo"};
        long[] scores = {100, 80, 50, 30, 10};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], new String(app.highScores.names[i]).trim());
            assertEquals(scores[i], app.highScores.scores[i]);
        }
        Phone.command(app.okCommand);
        Phone.expect(app.mainMenu);
    }

    @Test
    public void c_helpScrollsAndOkReturns() throws Exception {
        Phone.pick(2);
        Phone.expect(app.helpScreen);
        assertTrue(app.helpScreen.items[0].startsWith(" Use the"));
        Phone.tap(-2);
        // One tap down moves the first visible line to 1, which shows the help text is longer than
        // the screen.
        assertEquals(1, app.helpScreen.firstVisible);
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
    }

    @Test
    public void d_aboutShowsVersionAndCopyright() throws Exception {
        Phone.pick(5);
        Phone.expect(app.aboutScreen);
        String text = String.join("\n", app.aboutScreen.items);
        assertTrue(text.contains("Version 5.2.2"));
        assertTrue(text.contains("© 1976, 2003"));
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
    }

    @Test
    public void e_creditsScrollFasterWhileDownIsHeldAndCloseThemselves() throws Exception {
        CreditsScreen credits = app.creditsScreen;
        Phone.pick(4);
        Phone.expect(credits);
        int y = credits.scrollY;
        Phone.waitFor(() -> credits.scrollY != y);
        // Left alone, the credits advance one line per step; while the down key is held, each step
        // is four.
        assertEquals(y + 1, credits.scrollY);
        Phone.press(-2);
        int y2 = credits.scrollY;
        Phone.waitFor(() -> credits.scrollY != y2);
        assertEquals(y2 + 4, credits.scrollY);
        Phone.release(-2);
        // Setting scrollY far past the end makes the credits close by themselves and hand back the
        // main menu.
        credits.scrollY = 10000;
        Phone.expect(app.mainMenu);

        Phone.pick(4);
        Phone.expect(credits);
        // OK also leaves the credits before they have finished.
        Phone.command(app.okCommand);
        Phone.expect(app.mainMenu);
    }

    @Test
    public void f_soundItemSwitchesWithTheCursorKept() throws Exception {
        // Item 3 switches the sound off and renames itself while the cursor stays on it; the left
        // soft key and then key -5 switch it back and forth again.
        Phone.pick(3);
        assertFalse(Application.soundOn);
        assertEquals("Sound Off", app.mainMenu.items[3]);
        assertEquals(3, app.mainMenu.selected);
        Phone.tap(-6);
        assertTrue(Application.soundOn);
        assertEquals("Sound On", app.mainMenu.items[3]);
        Phone.tap(-5);
        assertFalse(Application.soundOn);
    }

    @Test
    public void g_exitSavesTheScoresAndEnds() throws Exception {
        // With the store closed and storeFailed set, exit shows the exit form; reopening
        // "BestScores" before OK lets that exit save the table and end the MIDlet.
        app.highScores.recordStore.closeRecordStore();
        app.highScores.storeFailed = true;
        Phone.tap(-7);
        Phone.expect(app.exitForm);
        app.highScores.recordStore = RecordStore.openRecordStore("BestScores", false);
        Phone.command(app.okCommand);
        assertTrue(Phone.destroyed());
        // The sound setting is saved with the table, so a fresh read of the store puts soundOn
        // back to the stored off value.
        Application.soundOn = true;
        new HighScores();
        assertFalse(Application.soundOn);
    }
}
