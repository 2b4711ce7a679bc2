package com.mathworks.toolbox.javabuilder.delegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The decorator used to cap the chain of delegation: it invokes the method by delegating the call
 * to a contained object.
 *
 */
public class MethodRedirectDecorator<T> implements InvocationDecorator {

    /**
     * Method is not Serializable, so the cache is transient and readResolve builds a new one after
     * deserialization.
     */
    private transient Map<Method, Method> methods;
    private T impl;

    public MethodRedirectDecorator(T impl) {
        this.methods = new HashMap<Method, Method>();
        this.impl = impl;
    }

    public Object invoke(Iterator<InvocationDecorator> decorators,
                         Object proxy,
                         Method proxyMethod,
                         Object[] args)
            throws Throwable {

        Method implMethod;
        // The lock guards the cache, which all calls share.
        synchronized (methods) {
            implMethod = methods.get(proxyMethod);

            if (null == implMethod) {
                Class<?> implClass = impl.getClass();
                // getMethod finds only public methods, including inherited ones. The impl class
                // must declare the proxy method's name and parameter types, or this throws
                // NoSuchMethodException.
                implMethod = implClass.getMethod(proxyMethod.getName(), proxyMethod.getParameterTypes());
                methods.put(proxyMethod, implMethod);
            }
        }

        try {
            return implMethod.invoke(impl, args);
        } catch (InvocationTargetException e) {
            // What the contained object threw reaches the caller as it is.
            throw e.getCause();
        }
    }

    private Object readResolve() {
        // transparently create a new methods cache
        this.methods = new HashMap<Method, Method>();
        return this;
    }
}
