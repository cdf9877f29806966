/**
 * Background loop that sleeps for delay milliseconds between passes and, unless it is paused or
 * has no target, calls tick on the target canvas until stopped is set.
 */
public final class RepaintTimer implements Runnable
{
    public int delay = 200;
    public GameCanvas target = null;
    public boolean stopped = false;
    public boolean paused = false;

    public RepaintTimer(GameCanvas canvas)
    {
    }

    public void run() {
        while (!stopped)
        {
            try
            {
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {}

            if (!paused && target != null) target.tick();
        }
    }
}
