/*
 * Shows the loading screen while the application's loader runs: a logo, a fixed image, captions
 * and a progress bar filled from loader.stepCount out of 10. Either soft key sets loader.aborted,
 * but only on the first press.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends FullCanvas {
    public final Application app;
    public Image logo;
    public boolean skipped;

    public SplashScreen(Application app) {
        this.app = app;
        this.skipped = false;
        this.logo = null;
        try {
            // If the logo cannot be read it stays null, and paint skips it.
            this.logo = Image.createImage("/logos.png");
        } catch (IOException e) {
        }

    }

    public final void keyPressed(int keyCode) {
        // either soft key stops the loading
        if ((keyCode == -7 || keyCode == -6) && !this.skipped) {
            this.app.loader.aborted = true;
            // skipped keeps later presses from setting aborted again.
            this.skipped = true;
        }

    }

    public final void paint(Graphics g) {
        int barTop = 101;
        int barHeight = 11;
        g.setColor(255, 255, 255);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.logo != null) {
            g.drawImage(this.logo, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(ImageCache.getImage(27), 0, 35, Graphics.LEFT | Graphics.TOP);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        g.setColor(0);
        g.drawString("PRESENT", this.getWidth() / 2, 26, Graphics.HCENTER | Graphics.TOP);
        g.drawString("LOADING...", this.getWidth() / 2, 91, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRect(0, barTop, this.getWidth() - 1, barHeight);
        // stepCount counts out of 10: with a 128-pixel width and 4 steps the bar is 51 pixels and
        // the label reads 40 %.
        int barWidth = this.getWidth() * this.app.loader.stepCount / 10;
        String percentText = new StringBuffer().append(this.app.loader.stepCount * 100 / 10).append(" %").toString();
        g.fillRect(0, barTop, barWidth, barHeight);

        // the text is drawn twice: dark over the bar, then white inside the filled part
        for(int pass = 0; pass < 2; ++pass) {
            g.drawString(percentText, (this.getWidth() - g.getFont().stringWidth(percentText)) / 2, barTop + 2, Graphics.LEFT | Graphics.TOP);
            if (pass == 0) {
                g.setColor(16777215);
                // The clip ends one pixel past the filled part, so the white second pass shows
                // only over the fill while the black first pass stays visible elsewhere.
                g.setClip(0, barTop, barWidth + 1, barHeight);
            }
        }

    }
}
