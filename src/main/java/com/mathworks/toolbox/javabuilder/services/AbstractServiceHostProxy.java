/*
 * Base for service host proxies: it holds the descriptor, set by the constructor or replaced from
 * the service on attach, and leaves replicate to subclasses.
 */
package com.mathworks.toolbox.javabuilder.services;

public abstract class AbstractServiceHostProxy<D extends ServiceDescriptor, P extends ServicePeer>
implements ServiceHostProxy<D, P> {
  protected AbstractServiceHostProxy() {}
  
  protected AbstractServiceHostProxy(D descriptor) {
    fDescriptor = descriptor;
  }
  
  protected D getDescriptor() {
    return fDescriptor;
  }
  
  public void attachToService(Service<D> service) {
    fDescriptor = service.getDescriptor();
  }
  
  public void dispose() {
    // Nothing to release by default.
  }
  
  public abstract ServiceHostProxy<D, P> replicate();
  
  /**
   * Stays null until a constructor or attachToService sets it.
   */
  private D fDescriptor = null;
}
