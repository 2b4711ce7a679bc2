/*
 * A remote interface whose objects create new remote objects of type T from any arguments.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Creates remote objects on request.
 */
public interface RemoteFactory<T extends Remote> extends Remote {
    public T newInstance(Object... args) throws RemoteException;
}
