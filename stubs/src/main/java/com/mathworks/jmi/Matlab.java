/*
 * Stand-in for the desktop session that hosts MatlabMCRRemote: not the real session. One session
 * thread runs the runnables handed to whenMatlabIdle, in the order they come.
 */
package com.mathworks.jmi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Matlab {
    static volatile Thread sSessionThread;

    private static final ExecutorService sSession = Executors.newSingleThreadExecutor(runnable -> {
        sSessionThread = new Thread(runnable, "session");
        sSessionThread.setDaemon(true);
        return sSessionThread;
    });

    /**
     * Runs the runnable on the session thread once the runnables before it have run.
     */
    public static void whenMatlabIdle(Runnable runnable) {
        sSession.execute(runnable);
    }
}
