/*
 * Holds the fixed call shape of a named function: how many inputs and outputs it declares, and
 * whether it also takes varargin or returns varargout.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.Serializable;

public class MWFunctionSignature implements Serializable {
    public final String name;
    public final int numInputs;
    public final int numOutputs;
    public final boolean hasVarargin;
    public final boolean hasVarargout;
    
    /**
     * The parameters come in a different order from the fields: outputs and varargout first, then
     * the name, then inputs and varargin.
     */
    public MWFunctionSignature(int numOutputs, boolean hasVarargout, String name,
            int numInputs, boolean hasVarargin) {
        this.name = name;
        this.numInputs = numInputs;
        this.numOutputs = numOutputs;
        this.hasVarargin = hasVarargin;
        this.hasVarargout = hasVarargout;
    }
}
