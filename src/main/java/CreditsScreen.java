/*
 * Scrolls a fixed list of credit lines upward under a red "Credits" header on a loop-driven
 * canvas. initCredits must run first: it starts the loop, measures the header, sets the list's
 * bottom edge and starting offset, and makes this screen the loop target. After that, each tick
 * adjusts scrollY from the last key and repaints. Once the whole list has passed the header, the
 * screen fires the application's OK command, and showing or hiding it resumes or pauses the loop.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends GameCanvas {
    /**
     * How far the list has moved up; paint places the first line at listBottom - scrollY.
     */
    public int scrollY = 0;
    public int headerHeight;
    public int listBottom;
    public String[] lines = new String[]{"PUBLISHER TEAM", "", "Executive Producer:", "Alan Gray", "", "Producer:", "Brian T. Moss", "", "Associate Producer:", "Carl Hunt", "", "Assistant Producer:", "Dana Fox", "", "Senior Tester:", "Evan Stone", "", "Testers:", "Fay Webb", "Gil Marsh", "Hal Price", "Ian Cole", "", "", "", "DEVELOPMENT TEAM", "", "Programmer:", "Jack Reed", "", "Artist:", "Kurt Lane", "", "Composer:", "Leo Park", "", "Designer:", "Max Dunn", "", "Technical Writer:", "Nina Hale", "", "Testers:", "Olga Byrne", "Paula Ross", "", "Producers:", "Quinn Wade", "Ray Bishop", "", "Executive Producer:", "Sam Doyle"};

    public final void tick() {
        try {
            // down (or 8) scrolls faster, up (or 2) scrolls back
            if (lastKey != 0) {
                // getGameAction throws IllegalArgumentException for a key code with no meaning,
                // and the catch below turns that into a plain one-pixel step.
                int gameAction = this.getGameAction(lastKey);
                if (gameAction == DOWN || lastKey == KEY_NUM8) {
                    this.scrollY += 4;
                } else if (gameAction == UP || lastKey == KEY_NUM2) {
                    this.scrollY -= 4;
                } else {
                    ++this.scrollY;
                }
            } else {
                ++this.scrollY;
            }

            // Scrolling back stops at the starting offset, so the first line never drops below
            // where it began.
            if (this.scrollY < (this.listBottom - this.headerHeight) / 2 + 2) {
                this.scrollY = (this.listBottom - this.headerHeight) / 2 + 2;
            }
        } catch (Exception e) {
            ++this.scrollY;
        }

        // True once scrollY exceeds the list height plus the visible area, meaning the last line
        // has moved above the header.
        if (this.scrollY > this.lines.length * Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + this.listBottom - this.headerHeight) {
            Application.instance.commandAction(Application.instance.okCommand, this);
        } else {
            this.repaint();
        }

    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(16711680);
        g.fillRect(0, 0, this.width, this.headerHeight);
        g.setColor(15792891);
        g.fillRect(0, this.listBottom, this.width, 1);
        String title = "Credits";
        g.drawString(title, (this.width - g.getFont().stringWidth(title)) / 2, 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(255);
        g.drawLine(0, this.headerHeight, this.width, this.headerHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setClip(0, this.headerHeight, this.width, this.listBottom - this.headerHeight);
        int y = this.listBottom - this.scrollY;
        int first = 0;

        // skip the lines that have scrolled above the header
        while (y + g.getFont().getHeight() < this.headerHeight) {
            y += g.getFont().getHeight();
            ++first;
        }

        if (first < this.lines.length) {
            for(int line = first; line < this.lines.length && y < this.listBottom; ++line) {
                g.drawString(this.lines[line], (this.width - g.getFont().stringWidth(this.lines[line])) / 2, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight();
            }
        }
    }

    public final void initCredits() {
        this.startLoop();
        this.headerHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        this.listBottom = this.height - 11;
        loopThread.delay = 100;
        // Starts the first line about halfway down the list area; e.g. with listBottom 117 and
        // header 16, 101 / 2 + 2 = 52 puts it at y 65.
        this.scrollY = (this.listBottom - this.headerHeight) / 2 + 2;
        loopThread.target = this;
    }

    public final void hideNotify() {
        loopThread.paused = true;
        // Clearing lastKey stops a key that was held when the screen was hidden from steering the
        // scroll later.
        lastKey = 0;
    }

    public final void showNotify() {
        loopThread.paused = false;
        lastKey = 0;
    }
}
