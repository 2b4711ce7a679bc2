/*
 * Checks MCRThreadUtilities.runWhilePumpingEventQueue. Called off the Swing event thread, it runs
 * the task on the calling thread. Called on the event thread, it runs the task on another thread
 * while the event thread keeps dispatching. A failing task surfaces as an ExecutionException whose
 * cause is the task's exception.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MCRThreadUtilitiesTest {

    @Test
    public void runsOnTheCallingThreadOffTheEventThread() throws Exception {
        Thread caller = Thread.currentThread();
        assertSame(caller, MCRThreadUtilities.runWhilePumpingEventQueue(() -> Thread.currentThread()));
    }

    /**
     * The timeout turns a deadlock into a test failure. A deadlock would arise if the task waited
     * for an event thread that was itself blocked waiting for the task.
     */
    @Test(timeout = 20000)
    public void runsInTheBackgroundWhileTheEventThreadKeepsDispatching() throws Exception {
        Object[] result = new Object[3];
        SwingUtilities.invokeAndWait(() -> {
            Thread eventThread = Thread.currentThread();
            try {
                result[0] = MCRThreadUtilities.runWhilePumpingEventQueue(() -> {
                    // The event thread must still dispatch while the task waits for it.
                    SwingUtilities.invokeAndWait(() -> result[1] = "dispatched");
                    return Thread.currentThread();
                });
                assertNotSame(eventThread, result[0]);
                MCRThreadUtilities.runWhilePumpingEventQueue(() -> {
                    throw new IllegalStateException("task failed");
                });
            } catch (Exception e) {
                // The exception is stored rather than thrown, because invokeAndWait would wrap it
                // instead of letting the assertions below inspect it.
                result[2] = e;
            }
        });
        assertEquals("dispatched", result[1]);
        assertTrue(result[2] instanceof ExecutionException);
        assertEquals("task failed", ((Exception) result[2]).getCause().getMessage());
        assertFalse(SwingUtilities.isEventDispatchThread());
    }
}
