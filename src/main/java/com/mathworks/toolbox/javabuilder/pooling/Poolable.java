package com.mathworks.toolbox.javabuilder.pooling;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object whose liveness can be checked.
 */
public interface Poolable extends Remote {
    /**
     * Indicates whether the object is running.
     * @return true if the object is running, false otherwise.
     */
    boolean alive() throws RemoteException;
}
