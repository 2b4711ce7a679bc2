package com.mathworks.toolbox.javabuilder;

/**
 * An object that holds resources outside the Java heap, released by dispose.
 */
public interface Disposable {
    /**
     * Releases the resources held by this object.
     */
    public void dispose();
}
