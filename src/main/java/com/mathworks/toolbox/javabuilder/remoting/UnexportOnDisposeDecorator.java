/*
 * Forcibly unexports the RMI object whose dispose call triggers this decorator, so calls still in
 * progress do not block it.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.delegate.OnDisposeDecorator;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

/**
 * Decorator that unexports a dispose-able object when dispose is called.
 */
public class UnexportOnDisposeDecorator extends OnDisposeDecorator
{
    @Override
    protected void onDispose(Object obj, Method method, Object[] args) throws Throwable
    {
        // The cast requires obj to implement Remote.
        UnicastRemoteObject.unexportObject((Remote)obj, true);
    }
}
