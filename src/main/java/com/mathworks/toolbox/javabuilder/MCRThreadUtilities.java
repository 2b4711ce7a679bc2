/*
 * Runs a Callable so that a caller on the AWT event dispatch thread is not blocked. There, the
 * task runs on a single daemon pool thread while the calling thread keeps dispatching AWT events
 * until the task finishes. Off the dispatch thread the call runs directly on the caller. The
 * static block looks up the protected EventQueue.dispatchEvent by reflection and makes it
 * accessible. If that fails, the method stays null and runBackgroundTask throws MWException after
 * the task has already been submitted to the pool.
 */
package com.mathworks.toolbox.javabuilder;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

public class MCRThreadUtilities  {

    private static Method sDispatchEventMethod = null; //cached dispatchEvent method
    private static ScheduledThreadPoolExecutor sThreadPool;

    static {
        try {
            sDispatchEventMethod = (Method)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run () {
                    Method method = null;
                    try {
                        // dispatchEvent is protected, so setAccessible is needed before calling
                        // it. The lookup runs inside doPrivileged so it can succeed under a
                        // security manager.
                        method = EventQueue.class.getDeclaredMethod("dispatchEvent", new Class[] { AWTEvent.class });
                        method.setAccessible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return method;
                }
            });
        } catch (PrivilegedActionException e) {
            e.printStackTrace();
        }

        sThreadPool = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    // A daemon thread keeps the pool from holding the JVM open after the
                    // application's other threads end.
                    t.setDaemon(true);
                    return t;
                }
            });
    }


    public static <T> T runWhilePumpingEventQueue(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return runBackgroundTask(call);
        } else {
            return call.call();
        }
    }

    private static EventQueue getEventQueue() {
        return Toolkit.getDefaultToolkit().getSystemEventQueue();
    }

    // Runs the task on the pool thread while dispatching AWT events here until it finishes.
    private static <T> T runBackgroundTask(Callable<T> call) throws Exception {
        
        Future<T> task = sThreadPool.<T>submit(call);
        // The pool runs one task at a time, so this runs once the task is done, and its empty
        // event wakes the loop below.
        sThreadPool.execute(new Runnable() {
            public void run() {
                EventQueue.invokeLater(new Runnable() { public void run() { } });
            }
        });
        
        if (null != sDispatchEventMethod) {
            // The calling thread acts as the event pump. Each pass takes one queued AWT event and
            // dispatches it directly, so UI work, including work the task posts to the event
            // thread, keeps moving while the caller waits.
            while (!task.isDone() && !task.isCancelled()) {
                try {
                    // getNextEvent blocks until an event is queued; the event posted after the
                    // task makes sure one comes.
                    AWTEvent event = getEventQueue().getNextEvent();
                    sDispatchEventMethod.invoke(getEventQueue(), new Object[] { event });
                } catch(Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        } else {
            throw new MWException("Failed to reset access on EventQueue.dispatchEvent; " +
                                  "task will run asynchronously");
        }

        // By this point the task is done. get returns its result, or throws ExecutionException
        // that wraps whatever the task threw.
        return task.get();
    }
}
