/*
 * Abstract decorator that forwards each call down the chain and, once a method named dispose has
 * returned, calls onDispose with the same proxy, method and arguments.
 */
package com.mathworks.toolbox.javabuilder.delegate;

import java.lang.reflect.Method;
import java.util.Iterator;

public abstract class OnDisposeDecorator extends PassThroughInvocationDecorator {

    @Override
    public Object invoke(Iterator<InvocationDecorator> iterator,
                             Object proxy,
                             Method method,
                             Object[] objects)
                throws Throwable {

        Object resultObj = super.invoke(iterator, proxy, method, objects);

        // The method is matched by name only, so any dispose overload triggers the hook; if the
        // forwarded call throws, the hook is skipped.
        if ("dispose".equals(method.getName())) {
            onDispose(proxy, method, objects);
        }

        return resultObj;
    }

    protected abstract void onDispose(Object proxy, Method method, Object[] args) throws Throwable;
}
