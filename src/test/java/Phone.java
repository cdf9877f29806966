import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the phone would, and drives it as a
 * player: keys on the shown canvas, commands on the shown form.
 */
public final class Phone {

    public static Application app;

    /** Starts the MIDlet and waits for its instance; the loader may still be running. */
    public static Application launch() throws Exception {
        // The system class loader makes the MIDlet's classes the ones these tests see, so
        // Application.instance is shared; record stores live in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Application"});
        waitFor(() -> Application.instance != null && Application.instance.display.getCurrent() != null);
        return app = Application.instance;
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static Application start() throws Exception {
        // The MIDlet is launched once per JVM; later calls reuse it and only wait for the main
        // menu.
        if (app == null) launch();
        waitFor(() -> app.gameStarted && shown() == app.mainMenu);
        return app;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds, polled every 5 ms, so a condition that never holds fails as a timeout
        // rather than a hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    /**
     * Waits until the display shows the given screen and the host's event thread has told the
     * screens that they were shown and hidden.
     */
    public static void expect(Displayable screen) throws Exception {
        waitFor(() -> shown() == screen);
        boolean[] done = {false};
        // The runnable queues behind the host's pending events, so once it has run the show and
        // hide notices are delivered.
        app.display.callSerially(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    public static Displayable shown() {
        return app.display.getCurrent();
    }

    public static boolean destroyed() {
        // After destroy the host no longer reports this instance as the current MIDlet.
        return MIDletBridge.getCurrentMIDlet() != app;
    }

    public static void press(int key) throws Exception {
        send("keyPressed", key, shown());
    }

    public static void release(int key) throws Exception {
        send("keyReleased", key, shown());
    }

    /** Presses and releases a key on the shown screen, even where the press shows another. */
    public static void tap(int key) throws Exception {
        // The screen is taken first so the release reaches the same canvas even if the press
        // switched screens.
        Displayable screen = shown();
        send("keyPressed", key, screen);
        send("keyReleased", key, screen);
    }

    private static void send(String event, int key, Displayable screen) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so reflection reaches them; the
        // screen's own override runs.
        Method m = Canvas.class.getDeclaredMethod(event, int.class);
        m.setAccessible(true);
        m.invoke(screen, key);
    }

    /** Sends the command that the shown screen's soft key sends. */
    public static void command(Command c) {
        // Runs on the calling thread, not on the host's event thread.
        app.commandAction(c, shown());
    }

    public static Game game() {
        return app.gameScreen.game;
    }

    /** Moves the menu's highlight to the given item and opens it with the left soft key. */
    public static void pick(int item) throws Exception {
        // Seven presses up reach the top from any item, since the cursor stops at the ends.
        for (int i = 0; i < 7; i++) tap(-1);
        for (int i = 0; i < item; i++) tap(-2);
        tap(-6);
    }

    /** Picks New Game on the menu, below Continue on the pause menu, and waits for level 1. */
    public static Game newGame() throws Exception {
        pick(app.mainMenu.exitMode ? 0 : 1);
        expect(app.gameScreen);
        // The level's opening messages start with a timer above 30.
        waitFor(() -> game().messageTimer > 30);
        return game();
    }

    /** Skips the level's message boxes with a key and waits until play begins. */
    public static void skipMessages() throws Exception {
        while (game().messageTimer > 10) tap('5');
        // Taps only bring the timer to 10 or less; the rest runs out on its own.
        waitFor(() -> game().messageTimer == 0);
    }

    /** Moves the first enemy onto the player. */
    public static void tag() {
        Nut nut = game().enemies[0];
        nut.nutX = game().player.posX;
        nut.nutY = game().player.posY;
        nut.animFrame = nut.animThreshold;
    }

    /** Interrupts the phone, as an incoming call does, and waits until the game thread holds. */
    public static void freeze() throws Exception {
        app.pauseApp();
        held();
    }

    /** Waits until the game thread holds at its latch. */
    public static void held() throws Exception {
        waitFor(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement e : t.getValue()) {
                    // Only a WAITING thread with a Game frame counts; a thread in a timed sleep is
                    // TIMED_WAITING and does not.
                    if (e.getClassName().equals("Game") && t.getKey().getState() == Thread.State.WAITING) return true;
                }
            }
            return false;
        });
    }

    /** Advances the frozen player by the given number of game ticks. */
    public static void step(int ticks) {
        Game g = game();
        // Meant only while the game thread is held, as after freeze, so the two never move the
        // player together.
        for (int i = 0; i < ticks; i++) g.player.update(g.background, g.ant, g.fly, g.item, g.enemies);
    }
}
