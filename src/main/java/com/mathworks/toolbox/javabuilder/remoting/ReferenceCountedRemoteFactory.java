package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Maintains a reference count of the users of a RemoteFactory. The factory is unexported
 * when the last user disposes it.
 */

public interface ReferenceCountedRemoteFactory<T extends Remote> extends RemoteFactory<T> {
    /**
     * Each use() should be paired with exactly one dispose().
     */
    public void use() throws RemoteException;
    public void dispose() throws RemoteException;
}
