/*
 * Reference-counted wrapper around a RemoteFactory. Each use() raises a counter and each dispose()
 * lowers it. When the count reaches zero, the wrapped factory is unexported from RMI and dropped,
 * after which newInstance returns null. All three methods synchronize on the wrapper, so counting
 * and unexporting cannot interleave.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class BasicReferenceCountedRemoteFactory<T extends Remote>
    implements ReferenceCountedRemoteFactory<T> {

    private RemoteFactory<T> remoteFactory;
    private int useCount;

    public BasicReferenceCountedRemoteFactory(RemoteFactory<T> remoteFactory) {
        this.remoteFactory = remoteFactory;
        this.useCount = 0;
    }

    public synchronized void use() throws RemoteException {
        useCount++;
    }

    public synchronized T newInstance(Object... args) throws RemoteException {
        if (null != remoteFactory) {
            return remoteFactory.newInstance(args);
        } else {
            return null;
        }
    }

    public synchronized void dispose() throws RemoteException {
        // A dispose with the count already at zero does nothing, so the count never goes negative.
        // Example: use, use, dispose leaves 1 and keeps the factory; a second dispose unexports
        // it.
        if (0 < useCount) {
            useCount--;

            if (0 == useCount) {
                try {
                    // use force so that registry does not contain any reference
                    UnicastRemoteObject.unexportObject(remoteFactory, true);
                } catch (NoSuchObjectException e) {
                    // already unexported
                } finally {
                    remoteFactory = null; // finalize reference, whatever the return
                }
            }
        }
    }


}
