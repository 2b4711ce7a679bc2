/*
 * Pass-through decorator that keeps an object reference in a transient field, which serialization
 * leaves out.
 */
package com.mathworks.toolbox.javabuilder.delegate;

public class TransientReferenceDecorator extends PassThroughInvocationDecorator {

    private transient Object referant;

    public TransientReferenceDecorator(Object referant) {
        this.referant = referant;
    }
}
