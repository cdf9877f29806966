/*
 * Ends games with record scores in one MIDlet run, tests in name order, and follows the name form
 * each time. OK with a name enters it into the table and the store; Cancel leaves both as they
 * were. Destroying the MIDlet while the form is open still stores the typed name. endWithRecord
 * sets the score, leaves one life and tags the player, so the last turn is lost.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest {

    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
    }

    /** Plays a game that ends with a record score on the last turn. */
    static TextField endWithRecord(long score) throws Exception {
        Game g = Phone.newGame();
        g.score = score;
        g.player.lives = 1;
        Phone.skipMessages();
        Phone.tag();
        Phone.expect(app.inputForm);
        return g.nameField;
    }

    @Test
    public void a_aNewRecordAsksForANameAndEntersTheTable() throws Exception {
        TextField name = endWithRecord(150);
        // The form opens filled with getHighlightName, and in test b that is the name entered in
        // test a.
        assertEquals(app.highScores.getHighlightName(), name.getString());
        // A name of only a space is refused, and the form is still shown 200 ms after OK.
        name.setString(" ");
        Phone.command(app.okCommand);
        Thread.sleep(200);
        assertSame(app.inputForm, Phone.shown());

        name.setString("Ann");
        Phone.command(app.okCommand);
        Phone.expect(app.highScores);
        assertEquals(0, app.highScores.lastRank);
        // 150 takes rank 0 and pushes the old top score of 100 down to rank 1.
        assertEquals(150, app.highScores.scores[0]);
        assertEquals("Ann   ", new String(app.highScores.names[0]));
        assertEquals(100, app.highScores.scores[1]);

        HighScores stored = new HighScores();
        assertEquals(150, stored.scores[0]);
        assertEquals("Ann   ", new String(stored.names[0]));
        Phone.command(app.okCommand);
        Phone.expect(app.mainMenu);
    }

    @Test
    public void b_cancelLeavesTheTable() throws Exception {
        // 120 is still a record, below the 150, yet Cancel goes back to the menu with the table
        // unchanged.
        long[] before = app.highScores.scores.clone();
        TextField name = endWithRecord(120);
        assertEquals("Ann", name.getString());
        Phone.command(app.cancelCommand);
        Phone.expect(app.mainMenu);
        assertArrayEquals(before, app.highScores.scores);
    }

    @Test
    public void c_aNameTypedBeforeTheMidletEndsIsKept() throws Exception {
        // 130 ranks second, below 150, and the name typed before destroyApp ends up in that row of
        // the store.
        endWithRecord(130).setString("Bo");
        app.destroyApp(true);
        assertEquals("Bo    ", new String(new HighScores().names[1]));
    }
}
