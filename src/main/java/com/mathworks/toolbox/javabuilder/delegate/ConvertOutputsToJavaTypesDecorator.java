/*
 * Decorator that runs the rest of the chain first, then turns the returned value into plain Java
 * data and disposes the source. An MWJavaObjectRef yields the object it refers to, and any other
 * MWArray yields its toArray() value. For an Object[] result, MWArray elements are replaced in
 * place and the same array is returned.
 */
package com.mathworks.toolbox.javabuilder.delegate;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;

import java.lang.reflect.Method;
import java.util.Iterator;

public class ConvertOutputsToJavaTypesDecorator extends PassThroughInvocationDecorator {

    private static Object convert(Object result) {
        if (null == result) {
            return null;
        } else if (result instanceof Object[]) {
            // recursively process array
            Object[] results = (Object[])result;
            // Elements that are not MWArray, including nested arrays, are left as they are.
            for (int i = 0; i < results.length; i++) {
                if (results[i] instanceof MWArray) {
                    results[i] = convert(results[i]);
                }
            }
            result = results;
        } else if (result instanceof MWJavaObjectRef) {
            MWJavaObjectRef ref = (MWJavaObjectRef)result;
            result = ref.get();
            ref.dispose();
        } else if (result instanceof MWArray) {
            MWArray array = (MWArray)result;
            result = array.toArray();
            array.dispose();
        }
        return result;
    }

    @Override
    public Object invoke(Iterator<InvocationDecorator> iterator,
                         Object proxy,
                         Method method,
                         Object[] args)
            throws Throwable {
        return convert(super.invoke(iterator, proxy, method, args));
    }

}
