/*
 * Base decorator that hands each call to the next decorator from the shared iterator; the chain
 * ends at the MethodRedirectDecorator that Delegate appends last.
 */
package com.mathworks.toolbox.javabuilder.delegate;

import java.lang.reflect.Method;
import java.util.Iterator;

public class PassThroughInvocationDecorator implements InvocationDecorator {

    @Override
    public Object invoke(Iterator<InvocationDecorator> iterator,
                             Object proxy,
                             Method method,
                             Object[] objects)
            throws Throwable {
        return iterator.next().invoke(iterator, proxy, method, objects);
    }
}
