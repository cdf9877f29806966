/*
 * Drives one running MIDlet through the choices that Application.commandAction makes once a record
 * score puts the name form in front of a new game or an exit. The tests run in name order and
 * share the app, the score table and its store, so each one starts on whatever screen the one
 * before left. newGameWithRecord sets a record, pauses with the left soft key and picks New Game,
 * which reaches the name form with menuState 1. The tests then send OK or Cancel through
 * Phone.command.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pending actions that Application.commandAction keeps behind the name form, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandRulesTest {

    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
        Phone.newGame();
    }

    /** With a record score in play, picks New Game from the pause menu. */
    static void newGameWithRecord() throws Exception {
        // A score of 150 makes the end of this game a record, so New Game leads to the name form
        // instead of starting at once.
        Phone.game().score = 150;
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        Phone.pick(1);
        Phone.expect(app.inputForm);
        // menuState 1 marks a new game as the action held behind the form; test a expects 3 once
        // that game is running.
        assertEquals(1, app.menuState);
    }

    @Test
    public void a_aNewGameWaitsForTheNameThenStarts() throws Exception {
        newGameWithRecord();
        Phone.command(app.okCommand);
        Phone.expect(app.highScores);
        assertEquals(150, app.highScores.scores[0]);
        Phone.command(app.okCommand);
        Phone.expect(app.gameScreen);
        assertEquals(0, Phone.game().score);
        assertEquals(3, app.menuState);
    }

    @Test
    public void b_cancelOnTheNameFormStartsTheNewGameUnrecorded() throws Exception {
        // The copy is needed because the table's own array is compared afterwards, to show that
        // Cancel recorded nothing.
        long[] before = app.highScores.scores.clone();
        newGameWithRecord();
        Phone.command(app.cancelCommand);
        Phone.expect(app.gameScreen);
        assertEquals(0, Phone.game().score);
        assertEquals(3, app.menuState);
        assertArrayEquals(before, app.highScores.scores);
    }

    @Test
    public void c_exitShowsTheExitFormWhenSavingFails() throws Exception {
        // Closing the store before saveScores makes the save fail, which is what turns the exit
        // below into the exit form instead of an immediate end.
        app.highScores.recordStore.closeRecordStore();
        app.highScores.saveScores();
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        Phone.pick(6);
        Phone.expect(app.exitForm);
        assertFalse(Phone.destroyed());
        Phone.command(app.okCommand);
        assertTrue(Phone.destroyed());
    }
}
