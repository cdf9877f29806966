/*
 * Exercises HighScores both on its own and inside the running game, with one MIDlet shared by
 * three tests that run in name order over the same store. The first ranks and inserts into a fresh
 * table and reads it back. The second writes a broken record and then saves over it. The third
 * starts level one twice and watches the slot count that decides whether the level's opening hints
 * stay up.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The score table and its record in the store "BestScores", as the running MIDlet keeps it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoresRulesTest {

    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
    }

    @Test
    public void a_ranksAndInsertsShiftTheRowsAndFitTheName() {
        HighScores h = new HighScores();
        // A score equal to a stored one ranks below it: 100 ties the top row and gets rank 1, and
        // 10 ties the last row and gets -1.
        assertEquals(0, h.findRank(101));
        assertEquals(1, h.findRank(100));
        assertEquals(4, h.findRank(11));
        assertEquals(-1, h.findRank(10));

        // A name longer than six characters is cut to six, the rows from rank 1 down move one
        // place, and the old last score of 10 drops out.
        assertEquals(1, h.insertScore("Alexander", 90));
        assertArrayEquals(new long[] {100, 90, 80, 50, 30}, h.scores);
        assertEquals("Alexan", new String(h.names[1]));
        assertEquals("Lea   ", new String(h.names[2]));
        assertEquals("Ivy   ", new String(h.names[4]));
        assertEquals("Alexan", h.getHighlightName());
        // The newline does not survive, so the name becomes the two letters padded with spaces.
        assertEquals(0, h.insertScore("Al\n", 200));
        assertEquals("Al    ", new String(h.names[0]));
        // 30 only ties the lowest row, so the insert is refused and lastRank goes back to -1.
        assertEquals(-1, h.insertScore("Bo", 30));
        assertEquals(-1, h.lastRank);

        // A second instance reads the store, which shows that the inserts above were saved.
        HighScores read = new HighScores();
        assertArrayEquals(h.scores, read.scores);
        assertArrayEquals(h.names, read.names);
        assertFalse(read.storeFailed);
    }

    @Test
    public void b_aShortRecordFailsTheStore() throws Exception {
        HighScores h = new HighScores();
        // A three-byte record is too short for the table, so the next reader sets storeFailed;
        // saving the full table again clears that.
        h.recordStore.setRecord(1, new byte[] {1, 10, 0}, 0, 3);
        assertTrue(new HighScores().storeFailed);
        h.saveScores();
        assertFalse(new HighScores().storeFailed);
    }

    @Test
    public void c_twoSlotsGateTheLevelOneHints() throws Exception {
        HighScores scores = app.highScores;
        assertTrue(scores.canDropSlot());
        for (int game = 0; game < 2; game++) {
            Game g = Phone.newGame();
            Phone.tap('5');
            // After one tap the timer is still above 20, so the hints are still showing while a
            // slot remains.
            assertTrue(g.messageTimer > 20);
            Phone.skipMessages();
            assertEquals(9 - game, scores.slots);
            assertEquals(8, new HighScores().slots);
            Phone.tap(-6);
            Phone.expect(app.mainMenu);
        }
        // Once canDropSlot is false, dropSlot leaves the count at 8, and the next level-one start
        // has passed its hints after a single tap.
        assertFalse(scores.canDropSlot());
        scores.dropSlot();
        assertEquals(8, scores.slots);
        Game g = Phone.newGame();
        Phone.tap('5');
        assertTrue(g.messageTimer <= 10);
    }
}
