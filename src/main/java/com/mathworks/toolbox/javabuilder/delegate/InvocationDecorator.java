package com.mathworks.toolbox.javabuilder.delegate;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Implement this interface to implement an event listener for method invocations. An
 * invocation decorator wraps another object of the same API and is allowed to execute some code
 * both before and after having delegated the method invocation to the wrapped object.
 * The Iterator<InvocationDecorator> is used to pass the delegation to the next InvocationDecorator.
 * The InvocationDecorator should always call invoke each time a method is invoked on it.
 */

public interface InvocationDecorator extends Serializable {

    /**
     * Implement this method to wrap another object and intercept method invocations
     * @param decorators an iterator used to pass delegation to the wrapped object.
     * @param proxy the invoked proxy
     * @param method the invoked method. This method must be declared by the interface used to
     * create the proxy
     * @param args the method arguments
     * @return always the result of the underlying method.
     * @throws Throwable
     */
    Object invoke(Iterator<InvocationDecorator> decorators, Object proxy, Method method, Object[]
            args) throws Throwable;
}
