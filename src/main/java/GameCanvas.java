/*
 * Provides a canvas base whose static RepaintTimer and lastKey are shared by every instance, so
 * only one loop thread exists. Key presses only record the latest key code, and paint draws a
 * congratulation screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
    /**
     * Sampled once at construction and not updated afterwards.
     */
    public int width                   = getWidth();
    public int height                  = getHeight();
    public static RepaintTimer loopThread;
    public static int lastKey = 0;

    public GameCanvas()
    {

    }

    /**
     * serviceRepaints makes paint finish on the calling timer thread before yield hands over the
     * CPU.
     */
    public void tick()
    {
        repaint();
        serviceRepaints();
        Thread.yield();
    }

    public final void stopLoop()
    {
        if (loopThread != null)
            loopThread.stopped = true;
    }

    /**
     * Detaches the canvas from the loop and restores the default 200 ms delay without stopping the
     * thread.
     */
    public final void resetLoop()
    {
        if (loopThread != null)
        {
            loopThread.target = null;
            loopThread.delay  = 200;
        }
    }

    public final void keyPressed(int key)
    {
        lastKey = key;
    }

    public final void keyReleased(int key)
    {
        lastKey = 0;
    }

    public final void startLoop()
    {      
        lastKey = 0;
        // Only the first call creates the thread; later calls only clear lastKey.
        if (loopThread == null)
        {
            loopThread = new RepaintTimer(this);
            Thread loop = new Thread(loopThread);
            loop.setPriority(Thread.MIN_PRIORITY);
            loop.start();
        }
    }

    public void paint(Graphics g)
    {
        g.setColor(0x00ffffff);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(ImageCache.getImage(27), 0, 15, Graphics.LEFT | Graphics.TOP);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0x00ff0000);
        g.drawString("CONGRATULATION!", getWidth() / 2, 75, Graphics.HCENTER | Graphics.TOP);
    }

}
