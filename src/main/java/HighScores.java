/*
 * Keeps a five-row table of scores and six-character names, stores it in one RecordStore record
 * with a sound flag and a slots byte, and draws it on a canvas. The constructor opens the store,
 * seeds default scores and then lets loadScores overwrite them from record 1, or write them out
 * when the store is empty. insertScore ranks a new score, shifts the lower rows down, pads the
 * name and saves. tick and onResume pace a flashing heading after a new first place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * High score table canvas.
 * Displays the top scores stored in a persistent RecordStore.
 */
public final class HighScores extends GameCanvas {

    public static int rowCount    = 5;
    public static int nameLength  = 6;

    public long[] scores;
    public char[][] names = {
        "Oscar ".toCharArray(),
        "Lea   ".toCharArray(),
        "Martin".toCharArray(),
        "Ivy   ".toCharArray(),
        "Hugo  ".toCharArray()
    };

    public RecordStore recordStore = null;

    public int     screenWidth;
    public int     screenHeight;
    public int     lastRank;
    public int     highlightRank;
    public boolean storeFailed = false;

    public int  flashCount;
    public byte slots;
    public byte musicOn;

    public byte initialSlots;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    public HighScores() {
        try {
            recordStore = RecordStore.openRecordStore("BestScores", true);
        } catch (Exception ex) {
            storeFailed = true;
        }

        scores = new long[rowCount];
        for (int i = 0; i < rowCount; i++) {
            // Seeds a descending table that findRank depends on: i=0 gives 100, i=1 gives 80, i=2
            // gives 60-10=50, i=3 gives 30 and i=4 gives 10.
            scores[i] = (rowCount - i) * 20 - (i >= 2 ? 10 : 0);
        }

        // Default slot count, kept only if loadScores reads nothing from the store.
        slots = 10;
        loadScores();

        // A positive odd loaded count is rounded down to even, for example 7 becomes 6, and the
        // result is the baseline for dropSlot.
        if (slots % 2 == 1) slots--;
        initialSlots = slots;

        screenWidth  = getWidth();
        screenHeight = getHeight();

        lastRank      = -1;
        highlightRank = -1;
        flashCount    = 0;
    }

    // -------------------------------------------------------------------------
    // Slot management
    // -------------------------------------------------------------------------

    public final void dropSlot() {
        // Allows at most two drops below the baseline: from 10 the count goes to 9, then 8, and
        // then 10-8=2 blocks further drops. Each drop is saved at once.
        if (initialSlots > 0 && initialSlots - slots < 2) {
            slots--;
            saveScores();
        }
    }

    public final boolean canDropSlot() {
        return initialSlots > 0 && initialSlots - slots < 2;
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // One pixel less than the font height; it is both the height of the title band and the y
        // of the first row.
        int titleY = g.getFont().getHeight() - 1;

        g.setColor(0xFF0000);
        g.fillRect(0, 0, screenWidth, titleY);
        g.setColor(0x000000);

        // Heading
        g.setColor(0xFFFF00);
        String heading;
        // A new first place flashes: while flashCount is under 7, even counts draw blue and odd
        // counts keep yellow, then the text changes to a steady heading. Other ranks are shown
        // 1-based, so lastRank 2 gives "NEW #3 Score!".
        if (lastRank == 0) {
            if (flashCount < 7) {
                heading = "NEW CHAMPION!";
                if (flashCount % 2 == 0) g.setColor(0x0000FF);
            } else {
                heading = "FIRST PLACE!";
            }
        } else if (lastRank > 0) {
            heading = new StringBuffer().append("NEW #").append(lastRank + 1).append(" Score!").toString();
        } else {
            heading = "HIGH SCORES";
        }
        g.drawString(heading, screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);

        // Grid lines
        g.setColor(0x0000FF);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        g.drawLine(0, 0, screenWidth, 0);
        g.drawLine(0, titleY, screenWidth, titleY);

        int rowY = titleY;
        g.drawLine(0, rowY + g.getFont().getHeight() * rowCount, 0, 0);
        g.drawLine(screenWidth / 2 + 7, rowY + g.getFont().getHeight() * rowCount, screenWidth / 2 + 7, rowY);
        g.drawLine(screenWidth - 1, rowY + g.getFont().getHeight() * rowCount, screenWidth - 1, 0);

        for (int i = 0; i < rowCount; i++) {
            // Only the new row turns red, because the colour goes back to blue after each row is
            // drawn.
            if (lastRank >= 0 && lastRank == i) g.setColor(0xFF0000);

            String scoreStr = new StringBuffer().append("").append(scores[i]).toString();
            // Right-aligns the score with a one-pixel margin.
            g.drawString(scoreStr,                   screenWidth - g.getFont().stringWidth(scoreStr) - 1, rowY + 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(String.valueOf(names[i]),                  2,                                     rowY + 2, Graphics.LEFT | Graphics.TOP);

            g.setColor(0x0000FF);
            rowY += g.getFont().getHeight();
            g.drawLine(0, rowY, screenWidth, rowY);
        }

        g.setColor(0x555500);
        g.fillRect(0, rowY, screenWidth, g.getFont().getHeight() + 2);
        String footer = "HIGH SCORES";
        g.setColor(0x0000FF);
        g.drawString(footer, screenWidth / 2, rowY + 3, Graphics.HCENTER | Graphics.TOP);
    }

    // -------------------------------------------------------------------------
    // Score logic
    // -------------------------------------------------------------------------

    public final int findRank(long score) {
        for (int i = 0; i < rowCount; i++) {
            // Needs a strictly higher score, so a tie is placed below the existing entry, and a
            // score equal to the lowest row gets -1.
            if (score > scores[i]) {
                return i;
            }
        }
        return -1;
    }

    public final int insertScore(String displayName, long score) {
        int rank = findRank(score);
        // Set even when the score misses the table, so the heading goes back to "HIGH SCORES".
        lastRank = rank;
        if (rank == -1) return rank;

        // A null name reuses the last inserted name, or the default if nothing has been inserted
        // yet.
        if (displayName == null) displayName = getHighlightName();

        // Shift lower entries down
        for (int i = rowCount - 1; i > rank; i--) {
            scores[i] = scores[i - 1];
            for (int j = 0; j < nameLength; j++) {
                names[i][j] = names[i - 1][j];
            }
        }

        scores[rank]  = score;
        highlightRank = rank;

        // Newlines become spaces, the name is trimmed, then cut or space-padded to nameLength, so
        // "Al" is stored as "Al" plus four spaces.
        String safeName = displayName.replace('\n', ' ').trim();
        for (int i = 0; i < nameLength; i++) {
            if (i < safeName.length()) {
                names[rank][i] = safeName.toCharArray()[i];
            } else {
                names[rank][i] = ' ';
            }
        }

        saveScores();
        return rank;
    }

    public final String getHighlightName() {
        if (highlightRank >= 0) {
            return String.valueOf(names[highlightRank]).trim();
        }
        return "Kitty";
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    public final void loadScores() {
        // Without a store the seeded defaults stay in memory.
        if (recordStore == null) return;
        try {
            // An empty store gets the defaults written, so that record 1 exists for later
            // setRecord calls.
            if (recordStore.getNumRecords() == 0) {
                saveScores();
            } else {
                byte[] raw = recordStore.getRecord(1);
                if (raw == null) return;

                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream dis = new DataInputStream(bais);

                // Record layout is one byte for sound, one byte for slots, then for each row a
                // long score and nameLength chars. It must match the write order in saveScores.
                musicOn = dis.readByte();
                if (musicOn == 1) { Application.soundOn = true; }
                else               { Application.soundOn = false; }

                slots = dis.readByte();

                for (int i = 0; i < rowCount; i++) {
                    scores[i] = dis.readLong();
                    for (int j = 0; j < nameLength; j++) {
                        names[i][j] = dis.readChar();
                    }
                }
            }
        } catch (Exception ex2) {
            // Any read error is recorded; fields read before the error keep their new values.
            storeFailed = true;
        }
    }

    public final void saveScores() {
        if (recordStore == null) return;
        // Stays true on every early return and is cleared only after the record is written.
        storeFailed = true;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            if (Application.soundOn) { musicOn = 1; }
            else                     { musicOn = 0; }

            dos.writeByte(musicOn);
            dos.writeByte(slots);

            for (int i = 0; i < rowCount; i++) {
                dos.writeLong(scores[i]);
                for (int j = 0; j < nameLength; j++) {
                    dos.writeChar(names[i][j]);
                }
            }
        } catch (IOException ex) {
            return;
        }

        byte[] raw = baos.toByteArray();
        try {
            // Overwrites record 1 once any record exists, otherwise adds the first record.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, raw, 0, raw.length);
            } else {
                recordStore.addRecord(raw, 0, raw.length);
            }
        } catch (RecordStoreException ex2) {
            return;
        }

        storeFailed = false;
    }

    // -------------------------------------------------------------------------
    // Tick callback
    // -------------------------------------------------------------------------

    public final void tick() {
        // Repaints only during the first seven ticks after a new first place, which drives the
        // alternating heading colour.
        flashCount++;
        if (flashCount <= 7 && lastRank == 0) {
            repaint();
        }
    }

    // -------------------------------------------------------------------------
    // onResume callback
    // -------------------------------------------------------------------------

    public final void onResume() {
        // Restarts the flash sequence and points the shared loop thread at this canvas with a
        // delay of 200.
        super.startLoop();
        flashCount = 0;
        GameCanvas.loopThread.delay  = 200;
        GameCanvas.loopThread.target = this;
    }

}
