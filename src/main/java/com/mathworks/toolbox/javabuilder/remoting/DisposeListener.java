package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.Remote;

/**
 * Told when a remote object has been disposed.
 */
public interface DisposeListener {
    /**
     * Takes any Remote, so one listener can serve objects of several types.
     */
    public void notifyDisposed(Remote disposed);
}
