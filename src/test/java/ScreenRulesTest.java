/*
 * Checks ImageCache, which cuts images out of an atlas by index and keeps them in a small cache.
 * Also checks how the main menu canvas wraps text and scrolls, using the started app's own menu,
 * whose items the second test overwrites.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The image atlas cache and the menu canvas, with the running MIDlet on its main menu. */
public class ScreenRulesTest {

    static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
    }

    @Test
    public void theAtlasIsSlicedByItsOffsetsAndCached() {
        // Index 27 gives a 128 by 40 image, and asking again returns the same object from the
        // cache.
        Image title = ImageCache.getImage(27);
        assertEquals(128, title.getWidth());
        assertEquals(40, title.getHeight());
        assertSame(title, ImageCache.getImage(27));
        assertEquals(7, ImageCache.getImage(7).getWidth());
        assertEquals(10, ImageCache.getImage(7).getHeight());

        ImageCache.clearCache();
        // Sixteen different requests fill every slot of cachedKeys, with the newest at index 0 and
        // the first at 15.
        for (int i = 0; i < 16; i++) ImageCache.getImage(i);
        assertEquals(0, ImageCache.cachedKeys[15]);
        assertEquals(14, ImageCache.cachedKeys[1]);
        ImageCache.getImage(14);
        assertEquals(15, ImageCache.cachedKeys[0]);
        ImageCache.getImage(0);
        assertEquals(0, ImageCache.cachedKeys[0]);
        assertEquals(15, ImageCache.cachedKeys[1]);

        int[] levels = {3, 4, 7, 8};
        int[] firstOfMap = {0xC, 0xD, 0xD, 0xE};
        for (int i = 0; i < levels.length; i++) {
            // Each preloadFrames call puts the expected key in slot 14 and leaves the last slot,
            // 15, empty.
            ImageCache.preloadFrames(levels[i]);
            assertEquals(firstOfMap[i], ImageCache.cachedKeys[14]);
            assertNull(ImageCache.cachedImages[15]);
        }
    }

    @Test
    public void menuTextWrapsAndTheSelectionStaysInView() throws Exception {
        MenuCanvas menu = app.mainMenu;
        // A newline starts a new item.
        menu.wrapText("One\nTwo three");
        assertArrayEquals(new String[] {"One", "Two three"}, menu.items);

        StringBuffer text = new StringBuffer("word");
        for (int i = 0; i < 40; i++) text.append(" word");
        // Long text is split into items that join back into the exact input, and each item,
        // trimmed, fits the screen width less 8.
        menu.wrapText(text.toString());
        assertTrue(menu.itemCount > 1);
        assertEquals(text.toString(), String.join("", menu.items));
        for (int i = 0; i < menu.itemCount; i++) {
            assertTrue(menu.itemFont.stringWidth(menu.items[i].trim()) <= menu.screenWidth - 8);
        }

        StringBuffer lines = new StringBuffer("0");
        for (int i = 1; i < 30; i++) lines.append('\n').append(i);
        // Thirty one-number lines are more than the visible rows. Tapping down and then up thirty
        // times each keeps the selection inside the window and ends on the last and then the first
        // item.
        menu.wrapText(lines.toString());
        assertTrue(menu.visibleRows < 30);
        for (int key : new int[] {-2, -1}) {
            for (int i = 0; i < 30; i++) {
                Phone.tap(key);
                assertTrue(menu.selected >= menu.firstVisible);
                assertTrue(menu.selected < menu.firstVisible + menu.visibleRows);
            }
            assertEquals(key == -2 ? 29 : 0, menu.selected);
        }
    }
}
