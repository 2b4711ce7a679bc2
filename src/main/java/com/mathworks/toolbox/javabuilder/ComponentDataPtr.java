/*
 * Owns native component data and makes sure mclDestroyComponentData runs at most once, whether it
 * is reached through dispose, finalize or a JVM shutdown hook. A non-null fShutdownHook marks the
 * data as live. Setting it to null under the object lock turns every later call into a no-op. Each
 * registration calls MWMCR.addShutdownLock, and the matching destroy calls removeShutdownLock.
 */
package com.mathworks.toolbox.javabuilder;

public class ComponentDataPtr extends NativePtr
{
    private Thread fShutdownHook = new Thread() {
        public void run() { destroyComponentData(); }
    };

    /**
     * Wraps the component data and registers a shutdown hook that destroys it.
     */
    public ComponentDataPtr(NativePtr componentData)
    {
        super(componentData);
        synchronized(this) {            
            if (null != fShutdownHook) {
                MWMCR.addShutdownLock();
                Runtime.getRuntime().addShutdownHook(fShutdownHook);
            }
       }
    }

    private synchronized void destroyComponentData() {
        if (null != fShutdownHook) {
            fShutdownHook = null;
            MWMCR.getNativeMCR().mclDestroyComponentData(this);
            MWMCR.removeShutdownLock();
        }
    }
    
    public synchronized void dispose() {
        if (null != fShutdownHook) {
            try {
                // Removing the hook throws IllegalStateException once shutdown has begun. The
                // finally block still destroys the data in that case.
                Runtime.getRuntime().removeShutdownHook(fShutdownHook);
            } catch(Exception ignore) {
               // Thrown if JVM is already shutting down
            } finally {
                destroyComponentData();
            }
        }
    }

    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }
}
