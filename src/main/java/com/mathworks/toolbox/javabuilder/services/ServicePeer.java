package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * Peers perform specialized tasks
 */
public interface ServicePeer extends Poolable {
  /**
   * As with {@code ServiceHost.dispose()}, implementations should tolerate
   * repeated calls to {@code dispose()}.
   * 
   * @see ServiceHost
   * 
   * @throws RemoteException if this {@code ServicePeer} is remote
   */
  void dispose() throws RemoteException;
}
