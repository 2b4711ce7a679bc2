/*
 * Stand-in for the desktop session that hosts MatlabMCRRemote: not the real session. Tells
 * whether the caller is the stand-in's session thread.
 */
package com.mathworks.jmi;

public class NativeMatlab {
    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == Matlab.sSessionThread;
    }
}
