import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// ImageCache — atlas loader + image cache
public class ImageCache {

    // Image indices preloaded for each tier of levels.
    public static int[] frameMapOne   = {0xC, 0, 1, 2, 3, 4, 7, 8, 9, 10, 11, 0xF, 0x10, 0x19, 0x1A};
    /**
     * Each map lists 15 atlas indices; preloadFrames reads exactly 15 entries, so a shorter map
     * would overflow.
     */
    public static int[] frameMapTwo   = {0xD, 0, 1, 2, 3, 5, 7, 8, 9, 10, 11, 0x14, 0x15, 0x16, 0x19};
    public static int[] frameMapThree = {0xE, 0, 1, 2, 3, 6, 7, 8, 9, 10, 0x1A, 0x11, 0x12, 0x13, 0x19};

    // 16-slot cache (parallel arrays for image and key).
    public static Image[] cachedImages;
    /**
     * Slot 0 is the most recently loaded; keys are only meaningful where the matching image is
     * non-null.
     */
    public static int[]   cachedKeys;

    // Raw atlas bytes (everything after the 2-byte length header).
    public static byte[] atlasData;

    // -------------------------------------------------------------------------

    /**
     * Reads the image atlas from the JAR, stores its raw bytes, and allocates the
     * 16-slot cache arrays.
     * The first two bytes of the resource form a little-endian short that gives
     * the byte length of the data that follows.
     *
     * @param app  the MIDlet whose class loads the resource
     * @param path resource path of the atlas
     */
    public static void loadAtlas(MIDlet app, String path) throws IOException {
        // Ask GC to free as much as possible before we load a large resource
        System.gc();

        cachedImages = new Image[16];
        cachedKeys   = new int[16];

        InputStream stream = app.getClass().getResourceAsStream(path);

        // Read little-endian 2-byte length header
        byte[] header = new byte[2];
        DataInputStream data = new DataInputStream(stream);
        data.readFully(header);
        // Masks keep the sign bit of each byte from spreading, so the length ranges 0 to 65535.
        int dataLength = (header[1] << 8 & 0xFF00) | (header[0] & 0xFF);

        // Read the entire atlas byte array
        atlasData = new byte[dataLength];
        data.readFully(atlasData);
        stream.close();

        // Ask GC to reclaim the stream and temporary buffers
        System.gc();
    }

    // -------------------------------------------------------------------------

    /** Discards all cached images to free memory. */
    public static synchronized void clearCache() {
        for (int i = 0; i < 16; i++) {
            cachedImages[i] = null;
        }
        System.gc();
    }

    // -------------------------------------------------------------------------

    /**
     * Returns the image for the given atlas index, loading it if necessary.
     * A 16-slot cache prevents redundant atlas slicing.
     *
     * @param index zero-based image index within the atlas
     * @return the Image, or null if it could not be loaded
     */
    public static synchronized Image getImage(int index) {
        // Search the 16 cache slots for a hit
        for (int slot = 0; slot < 16; slot++) {
            // Occupied slots are contiguous from 0, so the first empty slot ends the search.
            if (cachedImages[slot] == null) break;
            if (cachedKeys[slot] == index) {
                return promoteToFront(slot);
            }
        }
        return loadImageToFront(index);
    }

    /**
     * Returns the image at {@code slot}; an entry in the last slot is first
     * moved to the front of the cache.
     */
    private static Image promoteToFront(int slot) {
        // Only a hit in the last slot is moved; hits elsewhere stay where they are.
        if (slot < 15) {
            return cachedImages[slot];
        }
        Image img = cachedImages[slot];
        int   key = cachedKeys[slot];
        for (int i = slot; i > 0; i--) {
            cachedKeys[i]   = cachedKeys[i - 1];
            cachedImages[i] = cachedImages[i - 1];
        }
        cachedKeys[0]   = key;
        cachedImages[0] = img;
        return img;
    }

    /**
     * Loads an image from the atlas byte array into the front cache slot.
     * Shifts existing entries down; while creating the image fails, the last
     * occupied slot is dropped and the load retried.
     */
    private static Image loadImageToFront(int index) {
        // Compute the byte range of this frame within atlasData
        int byteFrom = index * 2;
        // Atlas starts with a little-endian offset table; entry index and index+1 bound the image,
        // e.g. offsets 40 and 100 give len 60.
        int start    = ((atlasData[byteFrom + 1] << 8) & 0xFF00) | (atlasData[byteFrom] & 0xFF);
        int end      = ((atlasData[byteFrom + 3] << 8) & 0xFF00) | (atlasData[byteFrom + 2] & 0xFF);
        int len      = end - start;

        System.out.println(new StringBuffer().append("Load2Front=").append(index).toString());

        // Shift all existing entries down one slot
        for (int i = 0xF; i > 0; i--) {
            cachedKeys[i]   = cachedKeys[i - 1];
            cachedImages[i] = cachedImages[i - 1];
        }
        cachedImages[0] = null;
        cachedKeys[0]   = index;

        while (cachedImages[0] == null) {
            try {
                System.gc();
                // The second test makes this check never throw, because slot 0 is always null
                // inside the loop.
                if (Runtime.getRuntime().freeMemory() < 30000L && cachedImages[0] != null) {
                    throw new Exception();
                }
                cachedImages[0] = Image.createImage(atlasData, start, len);
            } catch (Exception ex) {
                cachedImages[0] = null;
                // Find the last occupied slot and set it to null to free memory
                int slot = 0xF;
                // Evicts the oldest loaded image on each failure; if only the front slot is left,
                // the load gives up and returns null.
                while (slot > 0 && cachedImages[slot] == null) {
                    slot--;
                }
                if (slot > 0) {
                    cachedImages[slot] = null;
                } else {
                    return null;
                }
            }
        }
        return cachedImages[0];
    }

    // -------------------------------------------------------------------------

    /**
     * Clears the cache and preloads the 15 images that belong to the
     * given frame group (0-3 → group 1, 4-7 → group 2, 8+ → group 3).
     *
     * @param level level number that selects the frame group
     */
    public static void preloadFrames(int level) {
        clearCache();
        // Each load pushes to the front, so the map's first entry ends up in the last slot.
        for (int i = 0; i < 15; i++) {
            if (level < 4) {
                loadImageToFront(frameMapOne[i]);
            } else if (level < 8) {
                loadImageToFront(frameMapTwo[i]);
            } else {
                loadImageToFront(frameMapThree[i]);
            }
        }
    }
}
