package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.Disposable;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BasicService<D extends ServiceDescriptor, P extends ServicePeer>
implements Service<D>, Disposable
{
  /**
   * Wraps the deserialized host proxy so that it attaches itself to this
   * service asynchronously; calls on the wrapper wait until attaching has
   * finished.
   * 
   * @see AsynchronousAttacher
   */
  protected Object readResolve() throws ObjectStreamException {
    // Called after deserialization; attaching runs on a new thread, and calls made meanwhile block
    // until it has finished.
    proxy = (ServiceHostProxy<D, P>)Proxy.newProxyInstance(
      getClass().getClassLoader(),
      new Class[] { ServiceHostProxy.class },
      new AsynchronousAttacher(proxy)
    );
    
    return this;
  }
  
  protected BasicService(D descriptor) {
    this.descriptor = descriptor;
  }
  
  protected BasicService(ServiceHostProxy<D, P> hostProxy, D descriptor) {
    proxy = hostProxy;
    this.descriptor = descriptor;
  }
  
  public D getDescriptor() {
    return descriptor;
  }
  
  protected synchronized void setHostProxy(ServiceHostProxy<D, P> hostProxy) {
    // The previous proxy is disposed before being replaced; hostProxy must be non-null, since
    // attachToService is called on it.
    if (null != proxy) {
      proxy.dispose();
    }
    
    proxy = hostProxy;
    proxy.attachToService(this);
  }
  
  /**
   * Idempotent: only the first call disposes the proxy, and any failure while doing so is
   * swallowed.
   */
  public synchronized void dispose() {
    if (!disposed) {
      disposed = true;
      
      try
      {
        if (null != proxy) {
          proxy.dispose();
          proxy = null;
        }
      } catch (Throwable t) {}
    }
  }
  
  protected D descriptor;
  protected ServiceHostProxy<D, P> proxy = null;
  private boolean disposed = false;
  
  /**
   * Attaches the original host proxy to this service on a separate thread.
   * Invocations wait until attaching has finished, then make the original
   * proxy the service's proxy again and are forwarded to it.
   */
  private class AsynchronousAttacher implements InvocationHandler {
    public AsynchronousAttacher(final ServiceHostProxy<D, P> proxy) {
      originalProxy = proxy;
      
      Thread attacher = new Thread(
        new Runnable() {
          public void run() {
            // Locks the proxy itself, which invoke uses as its monitor, so waiting threads see
            // attached being set.
            synchronized(originalProxy) {
              originalProxy.attachToService(BasicService.this);
              attached = Boolean.TRUE;
              originalProxy.notifyAll();
            }
          }
        }
      );
      
      attacher.start();
    }
    
    public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable {
      synchronized(originalProxy) {
        // Loop guards against spurious wakeups.
        while(!attached) {
          originalProxy.wait();
        }
        
        // Once attached, the service drops this wrapper and talks to the original proxy directly.
        BasicService.this.proxy = originalProxy;
      }
      
      try {
        return method.invoke(originalProxy, args);
      } catch (InvocationTargetException e) {
        // What the original proxy threw reaches the caller as it is.
        throw e.getCause();
      }
    }
    
    private Boolean attached = Boolean.FALSE;
    private ServiceHostProxy<D, P> originalProxy;
  }
}
