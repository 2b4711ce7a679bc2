package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

public interface ServiceHost<D extends ServiceDescriptor, P extends ServicePeer>
extends Poolable {
  /**
   * Creates the peer that will serve the given descriptor.
   */
  P addService(
    D descriptor
  ) throws UnsupportedServiceException, PeerCreationError, RemoteException;
  
  /**
   * Registers another use of this {@code ServiceHost}.  Called by
   * {@link UnicastServiceHostProxy} when it is deserialized or replicated.
   * 
   * @throws RemoteException if this {@code ServiceHost} is remote
   * 
   * @see #dispose()
   */
  void use() throws RemoteException;
  
  /**
   * Releases this {@code ServiceHost}.  May be called more than once.
   * 
   * @see ServiceHostProxy#dispose()
   * @see #use()
   * @see com.mathworks.toolbox.javabuilder.Disposable#dispose()
   */
  void dispose()  throws RemoteException;
}
