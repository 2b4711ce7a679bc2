/*
 * Dispose hook that reports the proxy, cast to Remote, to a DisposeListener once dispose has
 * returned; with a null listener it does nothing.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.delegate.OnDisposeDecorator;

import java.lang.reflect.Method;
import java.rmi.Remote;

public class NotifyListenerOnDisposeDecorator extends OnDisposeDecorator {

    private DisposeListener listener;

    public NotifyListenerOnDisposeDecorator(DisposeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDispose(Object proxy, Method method, Object[] args) throws Throwable {
        if (null != listener) {
            listener.notifyDisposed((Remote)proxy);
        }
    }

}
