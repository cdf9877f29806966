/*
 * Checks that Exit on the pause menu with a record score first asks for a name, and that the name
 * typed there is in the store once the MIDlet has ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitRecordTest {

    @Test
    public void exitWithARecordAsksForANameFirst() throws Exception {
        Application app = Phone.start();
        Phone.newGame().score = 150;
        Phone.tap(-6);
        Phone.expect(app.mainMenu);
        Phone.pick(6);
        Phone.expect(app.inputForm);
        assertFalse(Phone.destroyed());
        Phone.game().nameField.setString("Zed");
        Phone.command(app.okCommand);
        Phone.expect(app.highScores);
        Phone.command(app.okCommand);
        Phone.waitFor(Phone::destroyed);
        // A fresh HighScores reads the store back, and the name comes out padded with spaces to
        // six characters.
        assertEquals("Zed   ", new String(new HighScores().names[0]));
    }
}
