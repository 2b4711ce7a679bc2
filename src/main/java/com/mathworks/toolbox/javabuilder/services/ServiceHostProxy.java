package com.mathworks.toolbox.javabuilder.services;

import java.io.Serializable;

public interface ServiceHostProxy<D extends ServiceDescriptor, P extends ServicePeer> 
extends Serializable {
  void attachToService(Service<D> service);
  /**
   * Runs the action against this proxy's peer.
   */
  Object dispatch(
    ServiceAction<P> action
  ) throws Throwable;
  
  /**
   * Returns an independent proxy on the same host; the caller must dispose it.
   */
  ServiceHostProxy<D, P> replicate();
  
  /**
   * Allows resources used by derived proxies to be liberated.
   */
  void dispose();
}
