package com.mathworks.toolbox.javabuilder;

import java.util.Objects;

/**
 * FunctionHandle data MWArray. 
 */
public class MWFunctionHandle extends MWArray {
	
	/**
	 * Holds only the expression string; there is no native memory to free.
	 */
	private String fExpr;
    
    /**
     * FunctionHandle constructor
     */
	MWFunctionHandle(String fExpr) {
        this.fExpr = fExpr;
    }
    
    /**
     * @inheritDoc
     */
    public Object clone() throws CloneNotSupportedException {
        // Both copies just share the immutable string, so clone and sharedCopy behave the same.
        return new MWFunctionHandle(this.fExpr);
    }
    
    /**
     * @inheritDoc
     */
    public Object sharedCopy() {
    	return new MWFunctionHandle(this.fExpr);
    }
    
    /**
     * @inheritDoc
     */
	public boolean equals(Object obj) {
		if(obj instanceof MWFunctionHandle) {
			// Compares by expression text, and a null fExpr on both sides counts as equal.
			return Objects.equals(toString(), ((MWFunctionHandle)obj).toString());
		} else {
			return false;
		}
	}
    
    /**
     * @inheritDoc
     */
	public int hashCode() {
		// A null expression throws NullPointerException here and in compareTo.
		return (toString()).hashCode();
	}
    
    /**
     * @inheritDoc
     */
	public String toString() {
		return fExpr;
	}
    
    /**
     * @inheritDoc
     */
    public int numberOfElements() { return 1; }
    
    /**
     * @inheritDoc
     */
    public int numberOfNonZeros() { return numberOfElements(); }
    
    /**
     * @inheritDoc
     */
    public int maximumNonZeros() { return 1; }
    
    /**
     * @inheritDoc
     */
    public void dispose() { /* do nothing */ }
    
    /**
     * @inheritDoc
     */
    public MWClassID classID() { return MWClassID.FUNCTION; }

    /**
     * Not supported. FunctionHandles can not be translated to Java data arrays. 
     */
    public Object[] toArray() {
    	throw new UnsupportedOperationException("MATLAB function handles can not be converted to Java data arrays");
    }

    /**
     * @inheritDoc
     * @return <code>2</code>.
     */
    public int numberOfDimensions() {
        return 2;
    }
    
    /**
     * @inheritDoc
     * @return A 1-by-1 array of 1's.
     */
    public int[] getDimensions() {
        return new int[]{1,1};
    }
    
    /**
     * @inheritDoc
     * @return <code>false</code>
     */
    public boolean isEmpty() {
        return false;
    }
    
    /**
     * @inheritDoc
     * @return <code>false</code>
     */
    public boolean isSparse() {
        return false;
    }
    
    /**
     * @inheritDoc
     */
    public int compareTo(Object o) {
        // Compares against o.toString(), so any object type is accepted, not just handles.
        return toString().compareTo(o.toString());
    }
    
    /**
     * @inheritDoc
     * 
     * A null object is returned always.
     */
    public Object get(int idx) {
        // Returns null for every index, with no bounds check.
        return null;
    }
    
    /**
     * @inheritDoc
     * 
     * A null object is returned always.
     */
    public Object get(int[] idx) {
        return null;
    }
    
    /**
     *  @inheritDoc
     *  
     *  Currently, this is a <bold>no-op</bold>.
     */
    public void set(int idx, Object o) {
        // do nothing
    }
    
    /**
     * @inheritDoc
     * 
     * Currently, this is a <bold>no-op</bold>.
     */
    public void set(int[] idx, Object o) {
        // do nothing
    }
    
    /**
     * @inheritDoc
     * @throws UnsupportedOperationException 
     * 
     * This always throws. 
     */
    public Object getData() {
        throw new UnsupportedOperationException("getData not supported for FUNCTION array types");
    }
    
    /**
     * @inheritDoc
     * @throws UnsupportedOperationException 
     * 
     * This always throws.
     */
    public void setData(Object o) {
        throw new UnsupportedOperationException("setData not supported for FUNCTION array types");
    }
    
    /**
     * @inheritDoc
     * @return A 1-by-1 array of 1's.
     */
    public int[] rowIndex() {
        // One-based index 1 describes the single element.
        return new int[]{1};
    }
    
    /**
     * @inheritDoc
     * @return A 1-by-1 array of 1's.
     */
    public int[] columnIndex() {
        return new int[]{1};
    }
}
