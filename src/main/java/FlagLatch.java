/**
 * Boolean flag that a thread can wait on until it is set.
 */
public final class FlagLatch
{
    public boolean open = false;

    public FlagLatch(Application application)
    {
    }

    public final synchronized void setOpen(boolean openValue)
    {
        open = openValue;
        notify();
    }

    /**
     * Waits until the flag is set; returns at once if it is already open.
     */
    public final synchronized boolean waitOpen(int timeout)
    {
        // The loop re-checks after each wake, so timeouts and spurious wakeups never end the wait.
        while (!open)
        {
            try
            {
                wait(timeout);
            }
            catch (InterruptedException ie)
            {
            }
        }
        return open;
    }
}
