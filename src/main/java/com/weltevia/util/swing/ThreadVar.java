/*
 * Holds the worker thread under a lock so threads can read and clear it.
 */
package com.weltevia.util.swing;

class ThreadVar
{
    private Thread thread;

    final synchronized Thread getThread()
    {
        return thread;
    }

    final synchronized void clear()
    {
        thread = null;
    }

    ThreadVar(final Thread thread1)
    {
        thread = thread1;
    }
}
