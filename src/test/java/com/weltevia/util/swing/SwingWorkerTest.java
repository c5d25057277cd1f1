/*
 * Checks that a SwingWorker started on the event dispatch thread runs construct on another thread,
 * and that get blocks until construct returns its value.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingWorkerTest {

    @Test
    public void constructsOffTheEventThreadAndGetWaitsForIt() throws Exception {
        // One-element arrays let the anonymous classes pass results back out through final locals.
        // The flag starts true, so assertFalse passes only if construct actually ran and wrote
        // false.
        final boolean[] onEventThread = { true };
        final SwingWorker[] worker = new SwingWorker[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                worker[0] = new SwingWorker() {
                    public Object construct() {
                        onEventThread[0] = SwingUtilities.isEventDispatchThread();
                        try {
                            // The pause makes get wait for construct to finish rather than find
                            // the result already there.
                            Thread.sleep(200);
                        }
                        catch (InterruptedException e) {
                            return null;
                        }
                        return "done";
                    }
                };
                worker[0].start();
            }
        });
        assertEquals("done", worker[0].get());
        assertFalse(onEventThread[0]);
    }
}
