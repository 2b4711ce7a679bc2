package com.mathworks.toolbox.javabuilder;

/**
 * Special case singleton MWBuiltinArray (i.e., empty array). Use only for internal auto-boxing.
 * 
 * Note that you should never call dispose() on an MWEmptyArray object.
 */
public class MWEmptyArray extends MWBuiltinArray {
    
    /**
     * Private so that INSTANCE stays the only instance.
     */
    private MWEmptyArray() {}
    
    /**
     * A no-op because the single instance is shared. Disposing it must not affect other users.
     */
    public void dispose() { /* Do nothing */ }

    /** singleton instance of MWEmptyArray */
    public static final MWEmptyArray INSTANCE = new MWEmptyArray();
}
