package app.util;

/**
 * Represents a helper class to quickly wake up a waiting thread from outside of its execution context.
 */
public final class ThreadWaker
{

    /**
     * Wakes a thread that is waiting on its own monitor.
     * @param thread The thread to wake up.
     */
    public static void wakeWaitingThread(Thread thread)
    {
        // The state is read once. The thread may change state before notify runs.
        if ((thread != null) && thread.isAlive())
        {
            Thread.State threadState = thread.getState();
            // notify only wakes a thread that is waiting on the monitor of this Thread object
            // itself. A thread that is sleeping or waiting on another lock stays asleep, and at
            // most one waiter is woken.
            if ((threadState.equals(Thread.State.TIMED_WAITING) || threadState.equals(Thread.State.WAITING)))
                synchronized (thread)
                {
                    thread.notify();
                }
        }
    }

    /**
     * Waits until the latch reaches zero; an interrupt meanwhile is kept on the thread for later.
     * @param latch The latch to wait for.
     */
    public static void awaitUninterruptibly(java.util.concurrent.CountDownLatch latch)
    {
        boolean interrupted = false;
        while (true)
        {
            try
            {
                latch.await();
                break;
            }
            catch (InterruptedException ex)
            {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

}
