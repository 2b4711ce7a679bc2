/*
 * Service host proxy bound to one ServiceHost, which creates a peer on each attach; dispatched
 * actions run on that peer. The host reference is serialized but the peer is transient, so a
 * deserialized copy calls use on the host and has no peer until attachToService runs again.
 * replicate also calls use before it shares the host. dispose releases the peer, then the host,
 * then the base, and each step runs even if an earlier one throws.
 */
package com.mathworks.toolbox.javabuilder.services;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;

public class UnicastServiceHostProxy<D extends ServiceDescriptor, P extends ServicePeer>
extends AbstractServiceHostProxy<D, P> {
  public UnicastServiceHostProxy(ServiceHost<D, P> host)
  throws UnsupportedServiceException, PeerCreationError, RemoteException {
    fHost = host;
  }
  
  public UnicastServiceHostProxy(D descriptor, ServiceHost<D, P> host) {
    super(descriptor);
    fHost = host;
  }
  
  protected Object readResolve() throws ObjectStreamException
  {
    try
    {
      fHost.use();
    }
    catch (RemoteException e)
    {
      throw new java.io.InvalidObjectException(e.getMessage());
    }
    return this;
  }
  
  public Object dispatch(
    ServiceAction<P> action
  ) throws Throwable {
    if (null == fPeer) {
      throw new IllegalStateException(
        "Proxy has not been attached to a service"
      );
    }
    
    return action.execute(fPeer);
  }
  
  public synchronized void attachToService(Service<D> service) {
    super.attachToService(service);
    
    try {
      // The old peer is disposed and cleared before addService asks the host for a new one.
      if (null != fPeer) {
        fPeer.dispose();
        fPeer = null;
      }
      
      // Failures here are ignored and leave fPeer null, so dispatch reports the proxy unattached.
      fPeer = fHost.addService(getDescriptor());
    } catch (Exception e) {
      // Errors while attaching are ignored.
    }
  }
  
  public synchronized void dispose() {
    try {
      if (null != fPeer) {
        try {
          fPeer.dispose();
        } catch(RemoteException e) {
          
        } finally {
          fPeer = null;
        }
      }
    } finally {
      try {
        if (null != fHost) {
          try {
            fHost.dispose();
          } catch(RemoteException e) {
            
          } finally {
            fHost = null;
          }
        }
      } finally {
        super.dispose();
      }
    }
  }
  
  public ServiceHostProxy<D, P> replicate() {
    try {
      fHost.use();
      // The copy shares fHost and the descriptor but starts without a peer, so it must be attached
      // before dispatch.
      return new UnicastServiceHostProxy<D, P>(getDescriptor(), fHost);
    } catch (RemoteException e) {
      throw new RuntimeException();
    }
  }
  
  private ServiceHost<D, P> fHost = null;
  private transient P fPeer = null;
}
