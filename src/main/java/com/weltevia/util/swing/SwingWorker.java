/*
 * Runs construct() on a separate thread, created but not started by the constructor, and stores
 * its result for later retrieval. start() launches that thread; the worker sets the value, clears
 * the shared ThreadVar even if construct() throws, and then queues finished() on the Swing event
 * thread. get() joins the thread until ThreadVar reports none and then reads the value.
 * interrupt() interrupts the thread and clears ThreadVar, so later get() calls return at once and
 * start() does nothing.
 */
package com.weltevia.util.swing;

import javax.swing.SwingUtilities;

public abstract class SwingWorker
{
    private Object value;
    private ThreadVar threadVar;

    protected final synchronized Object getValue()
    {
        return value;
    }

    private synchronized void setValue(final Object value1)
    {
        value = value1;
    }

    public abstract Object construct();

    public final void finished()
    {
    }

    public final void interrupt()
    {
        final Thread thread = threadVar.getThread();
        if (thread != null)
        {
            thread.interrupt();
        }
        threadVar.clear();
    }

    // Waits for the worker thread to finish and returns the value it constructed.
    public final Object get()
    {
        while (true)
        {
            final Thread thread = threadVar.getThread();
            if (thread == null)
            {
                return getValue();
            }
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag for the caller, then returns null instead of waiting
                // further.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }


    public SwingWorker()
    {
        final Runnable finishedRunnable = new Runnable()
        {

            public void run()
            {
                finished();
            }
        };
        final Runnable workerRunnable = new Runnable()
        {

            public void run()
            {
                try
                {
                    setValue(construct());
                }
                finally
                {
                    // Clearing in finally lets get() stop waiting even when construct() throws; in
                    // that case the exception skips the invokeLater below, so finished() is not
                    // queued.
                    threadVar.clear();
                }
                SwingUtilities.invokeLater(finishedRunnable);
            }
        };
        final Thread thread = new Thread(workerRunnable);
        // Once construct() has finished or interrupt() has run, this reference is null, so start()
        // has nothing left to launch.
        threadVar = new ThreadVar(thread);
    }

    public final void start()
    {
        final Thread thread = threadVar.getThread();
        if (thread != null)
        {
            thread.start();
        }
    }
}
