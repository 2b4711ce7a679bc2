package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Implements factory methods for the creation of RMI proxies.
 */
public class RemoteProxy {
  private RemoteProxy() {
    throw new AssertionError(
      "com.mathworks.toolbox.javabuilder.RemoteProxy should never be instantiated directly!"
    );
  }
  
  /**
   * Default grace period of 5 seconds during which the freshly created proxy is kept strongly
   * reachable.
   */
  private static final int DEFAULT_GRACE_TIMEOUT = 5;
  private static final TimeUnit DEFAULT_GRACE_TIMEOUT_UNIT = TimeUnit.SECONDS;
  
  /**
   * Generates a new proxy around a local object and exports it via RMI.
   * This function generates a proxy implementing the <code>remoteInterface</code> interface and
   * forwarding requests to it.  If <code>nativizeDataTypes</code> is <code>true</code>, any
   * MWArray or MWJavaObjectRef returned by calling the same method on <code>impl</code> gets
   * converted to its Java equivalent before being returned by the newly generated proxy.
   * 
   * @param impl Object implementation to generate the proxy around
   * 
   * @param remoteInterface Interface that the proxy should implement.
   * 
   * @param nativizeDataTypes <code>true</code> if the underlying implementation
   * should convert MWArray instances into their primitive Java-type equivalents.
   * 
   * @return A new proxy around an instance of <code>impl</code>.
   * 
   * @throws IllegalArgumentException If <code>remoteInterface</code> doesn't have
   * a <code>dispose</code> method.
   * 
   * @throws RemoteException If an error occurred during proxy creation.
   */
  public static <T extends Remote> T newProxyFor(
    Disposable impl,
    Class<T> remoteInterface,
    boolean nativizeDataTypes
  ) throws RemoteException {
    // A null listener means disposal notifies no one.
    return newProxyFor(impl, remoteInterface, nativizeDataTypes, null);
  }

  /**
   * Generates a new proxy around a local object and exports it via RMI.
   * This function generates a proxy implementing the <code>remoteInterface</code> interface and
   * forwarding requests to it.  If <code>nativizeDataTypes</code> is <code>true</code>, any
   * MWArray or MWJavaObjectRef returned by calling the same method on <code>impl</code> gets
   * converted to its Java equivalent before being returned by the newly generated proxy.
   * 
   * @param impl Object implementation to generate the proxy around
   * 
   * @param remoteInterface Interface that the proxy should implement.
   * 
   * @param nativizeDataTypes <code>true</code> if the underlying implementation
   * should convert MWArray instances into their primitive Java-type equivalents.
   * 
   * @param listener Listener to notify when the proxy has been disposed.
   * 
   * @return A new proxy around an instance of <code>impl</code>.
   * 
   * @throws IllegalArgumentException If <code>remoteInterface</code> doesn't have
   * a <code>dispose</code> method.
   * 
   * @throws RemoteException If an error occurred during proxy creation.
   */
  public static <T extends Remote> T newProxyFor(
    Disposable impl,
    Class<T> remoteInterface,
    boolean nativizeDataTypes,
    DisposeListener listener
  ) throws RemoteException {
    return newProxyFor(
      impl,
      remoteInterface,
      nativizeDataTypes,
      listener,
      DEFAULT_GRACE_TIMEOUT,
      DEFAULT_GRACE_TIMEOUT_UNIT
    );
  }
  
  /**
   * Generates a new proxy around a local object and exports it via RMI.
   * This function generates a proxy implementing the <code>remoteInterface</code> interface and
   * forwarding requests to it.  If <code>nativizeDataTypes</code> is <code>true</code>, any
   * MWArray or MWJavaObjectRef returned by calling the same method on <code>impl</code> gets
   * converted to its Java equivalent before being returned by the newly generated proxy.
   * 
   * @param impl Object implementation to generate the proxy around
   * 
   * @param remoteInterface Interface that the proxy should implement.
   * 
   * @param nativizeDataTypes <code>true</code> if the underlying implementation
   * should convert MWArray instances into their primitive Java-type equivalents.
   * 
   * @param listener Listener to notify when the proxy has been disposed.
   * 
   * @param timeout Time during which an extra strong reference to the proxy is held.
   * 
   * @param unit The time unit of <code>timeout</code>.
   * 
   * @return A new proxy around an instance of <code>impl</code>.
   * 
   * @throws IllegalArgumentException If <code>remoteInterface</code> doesn't have
   * a <code>dispose</code> method.
   * 
   * @throws RemoteException If an error occurred during proxy creation.
   */
  public static <T extends Remote> T newProxyFor(
    Disposable impl,
    Class<T> remoteInterface,
    boolean nativizeDataTypes,
    DisposeListener listener,
    int timeout,
    TimeUnit unit
  ) throws RemoteException {
    // The interface must declare a no-argument dispose; the handler compares each invoked Method
    // against it to trigger the listener and unexporting.
    Method disposeMethod = null;
    try {
      disposeMethod = remoteInterface.getMethod("dispose");
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException(
        "remoteInterface.dispose method not found!  " +
        "remoteInterface MUST have a dispose method."
      );
    }
    
    InvocationHandler invocationHandler =
      new ProxyInvocationHandler(impl, nativizeDataTypes, listener, disposeMethod)
    ;

    // This inner proxy is what gets exported; it dispatches to impl by name and parameter types,
    // so impl need not implement remoteInterface itself.
    Remote remoteProxy = (Remote)Proxy.newProxyInstance(
      RemoteProxy.class.getClassLoader(),
      new Class<?>[] { remoteInterface },
      invocationHandler
    );
    
    // The task's field holds the proxy strongly until the grace period ends, then drops it; a
    // timeout of zero or less schedules nothing.
    if (timeout > 0) {
      sThreadPool.schedule(
        new Runnable() {
          private Remote proxy = remoteProxy;
          public void run() {
            proxy = null;
          }
        },
        timeout,
        unit
      );
    }
    
    // Export the proxy and wrap it in a handler that keeps strong references
    // to both the exported proxy and its stub:
    Remote stub = UnicastRemoteObject.exportObject(remoteProxy, 0);
    // The returned proxy forwards every call to the stub, so even local callers go through RMI
    // marshalling rather than calling impl directly.
    return (T)Proxy.newProxyInstance(
          RemoteProxy.class.getClassLoader(),
          new Class<?>[] { remoteInterface },
          new StrongReferenceInvocationHandler(remoteProxy, stub)
    );
  }

  /**
   * An invocation handler that keeps strong references to the exported proxy
   * and its stub, and forwards all calls to the stub.
   */
  private static class StrongReferenceInvocationHandler
      implements InvocationHandler, Serializable {
    //The transient so that the proxy is not marshalled.
    private transient Remote iRemoteProxy = null;
    /**
     * Serialized along with the handler, so a marshalled wrapper carries the stub and stays usable
     * on the receiving side.
     */
    private Remote iStub;

    public StrongReferenceInvocationHandler(Remote remoteProxy, Remote stub) {
      // Holding the exported proxy here keeps it reachable for as long as this wrapper is.
      iRemoteProxy = remoteProxy;
      iStub = stub;
    }
    
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      try {
        return method.invoke(iStub, args);
      } catch (InvocationTargetException e) {
        // What the stub threw, such as a RemoteException, reaches the caller as it is.
        throw e.getCause();
      }
    }
  }

  /**
   * InvocationHandler implementation used by proxy instances created by newProxyFor.  
   */
  private static class ProxyInvocationHandler implements InvocationHandler {
    
    /**
     * See the documentation for {@link RemoteProxy#newProxyFor(Disposable, Class, boolean)}.
     * 
     * @param obj Object to convert, or array whose MWArray elements are converted
     * @return The converted value of <code>obj</code>, or <code>obj</code> itself
     * if it is an array, with its MWArray elements replaced by their conversions
     */
    private static Object marshalMWArrayToObject(Object obj) {
      Object newObj = obj;
      
      // Array elements are converted in place, so the caller's array is modified; only elements
      // that are MWArray are touched, and nested arrays are not searched.
      if (newObj instanceof Object[]) {
        Object[] objArr = (Object[])newObj;
        for (int i = 0; i < objArr.length; i++) {
          if (objArr[i] instanceof MWArray) {
            objArr[i] = marshalMWArrayToObject(objArr[i]);
          }
        }
      } else if (newObj instanceof MWJavaObjectRef) {
        MWJavaObjectRef ref = (MWJavaObjectRef)newObj;
        // The value is read before dispose, since the reference cannot be used once it has been
        // disposed.
        newObj = ref.get();
        ref.dispose();
      }  else if (newObj instanceof MWArray) {
        MWArray arr = (MWArray)newObj;
        // Converting before dispose matters for the same reason: toArray needs the native data to
        // still exist.
        newObj = arr.toArray();
        arr.dispose();
      }
      
      return newObj;
    }
    
    private Disposable iImpl;
    private DisposeListener iListener = null;
    private boolean iMarshalOutputs = false;
    private Method iDisposeMethod = null;
    
    private Method iLastProxyMethod = null;
    private Method iLastImplMethod = null;
    
    /**
     * Constructor.
     * 
     * @param impl Local object to wrap RMI proxy around
     * @param marshalOutputs <code>true</code> if all MWArray outputs should be
     * marshalled back as Java primitives
     * @param listener Listener to notify when the dispose method is invoked
     * @param disposeMethod The remote interface's dispose method
     */
    public ProxyInvocationHandler(
      Disposable impl,
      boolean marshalOutputs,
      DisposeListener listener,
      Method disposeMethod
    ) {
      iImpl = impl;
      iMarshalOutputs = marshalOutputs;
      iListener = listener;
      iDisposeMethod = disposeMethod;
    }
    
    /**
     * Dispatches every call on the proxy to <code>impl</code>'s method of the
     * same name with the same parameter types.  When outputs are marshalled,
     * returned MWArray and MWJavaObjectRef instances are converted and disposed.
     * Invoking the dispose method notifies the listener and unexports the proxy.
     */
    public Object invoke(
      Object proxy,
      Method method,
      Object[] args
    ) throws Throwable {
      // The listener is notified before impl.dispose runs, so it sees the proxy while it is still
      // exported.
      if (null != iDisposeMethod && iDisposeMethod.equals(method)) {
        if (null != iListener) {
          iListener.notifyDisposed((Remote)proxy);
        }
      }
      
      // Caches one lookup; alternating calls between two methods redo the reflective lookup on
      // every call. RMI calls arrive on several threads, so the pair is kept under the lock.
      Method implMethod;
      synchronized (this) {
        if (null == iLastProxyMethod || !iLastProxyMethod.equals(method)) {
          iLastProxyMethod = method;
          iLastImplMethod = iImpl.getClass().getMethod(
            method.getName(),
            method.getParameterTypes()
          );
        }
        implMethod = iLastImplMethod;
      }
      
      // What impl threw reaches the caller as it is, after the unexport step below.
      Object retVal = null;
      Throwable failure = null;
      try {
        retVal = implMethod.invoke(iImpl, args);
      } catch (InvocationTargetException e) {
        failure = e.getCause();
      }
      
      //Convert the MWArray into object, which is basic Java or serializable type.
      if (iMarshalOutputs) {
        retVal = marshalMWArrayToObject(retVal);
      }
      
      //Unexport the proxy object so it can be gc'ed.
      if (null != iDisposeMethod && iDisposeMethod.equals(method))
      {
        try {
            // Forced unexport, so calls still in progress are cut off; an already unexported proxy
            // only logs when verbose debugging is enabled.
            UnicastRemoteObject.unexportObject((Remote)proxy, true);
        } catch(NoSuchObjectException e)
        {
            //Put the stack trace for exceptions in debug level "verbose".
            if ("VERBOSE".equals(System.getProperty("mathworks.javabuilder.remoting.debugLevel"))) {
              e.printStackTrace();
            }
        }            
      }

      if (null != failure) {
        throw failure;
      }
      return retVal;
    }
  }

  
  /**
   * Single daemon thread, so pending grace timers never keep the JVM from exiting.
   */
  private static ScheduledThreadPoolExecutor sThreadPool = (
    new ScheduledThreadPoolExecutor(
      1,
      new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
          Thread thread = new Thread(runnable);
          thread.setDaemon(true);
          return thread;
        }
      }
    )
  );
}
