package com.mathworks.toolbox.javabuilder.delegate;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Delegate is used to wrap objects with a decorator. A decorator object implements some interface
 * A and wraps an object of the same interface (A). This allows to wrap an existing object
 * implementing A with another implementation of A. At each method invocation, the wrapping object
 * can intercept the method call and the return value.
 *
 * E.g. With two types of interface:
 * WrappedType:
 * String execute();
 * WrappingType:
 * String execute();
 *
 * By using Delegate, the wrapper executes a method on the target to get the return value and
 * decorates it.
 *
 * <code>
 *
 * interface WrappedType
 * { // all unmodifiable methods
 * String execute();
 * }
 *
 * interface WrappingType
 * { // A subset or equivalent version of WrappedType (same methods, same signature)
 * String execute();
 * }
 *
 * class MyDecorator implements InvocationDecorator
 * {
 * public Object invoke(Iterator<InvocationDecorator> decorator, Object proxy, Method method, Object[] args)
 * {
 * String returnVal ;
 * try {
 * returnVal = (String) decorator.next().invoke(decorator, proxy, method, args);
 * } catch (Throwable t) {
 * returnVal = "ERROR!";
 * }
 * return returnVal.toUpperCase();
 * }
 * }
 *
 * </code>
 *
 * And after, you can wrap any WrappedType with MyDecorator and it will make executes
 * always return the result in upper case.
 * WrappedType toBeWrapped = new SomeImplementationOfWrappedType();
 * WrappingType wrapper = Delegate.<WrappingType, WrappedType>create(toBeWrapped, WrappingType.class, new MyDecorator());
 *
 * String result = wrapper.execute();
 * // result will be the value returned by toBeWrapped.execute() in upper case.
 */

public class Delegate {

    /**
     * Builds a proxy implementing outerType. Each call runs through the decorators in collection
     * order and ends on delegate. The proxy uses the delegate's class loader, so outerType must be
     * an interface visible from that loader, or Proxy throws IllegalArgumentException.
     */
    public static <Outer, Inner> Outer create(Inner delegate,
                                              Class<Outer> outerType,
                                              Collection<InvocationDecorator> decorators) {

        // This cast cannot fail, because the proxy implements exactly outerType.
        return (Outer)Proxy.newProxyInstance(delegate.getClass().getClassLoader(),
                                        new Class[] { outerType },
                                        new DelegateInvocationHandler<Inner>(decorators, delegate));
    }

    /**
     * With no decorators, every call goes straight to delegate through MethodRedirectDecorator.
     */
    public static <Outer, Inner> Outer create(Inner delegate,
                                              Class<Outer> outerType,
                                              InvocationDecorator... decorators) {
        return create(delegate, outerType, Arrays.asList(decorators));
    }

    private static class DelegateInvocationHandler<T> implements InvocationHandler, Serializable {

        /**
         * Filled once in the constructor and only read afterwards.
         */
        private List<InvocationDecorator> decorators = new Vector<InvocationDecorator>();

        public DelegateInvocationHandler(Collection<InvocationDecorator> decorators, T delegate) {
            this.decorators.addAll(decorators);
            // MethodRedirectDecorator goes last and never calls next, so it ends the chain. A
            // decorator that does not call next skips every later decorator and the delegate.
            this.decorators.add(new MethodRedirectDecorator(delegate));
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // A fresh iterator per call keeps concurrent or nested calls from sharing a position
            // in the chain.
            Iterator<InvocationDecorator> decorators = this.decorators.iterator();
            return decorators.next().invoke(decorators, proxy, method, args);
        }
    }
}
