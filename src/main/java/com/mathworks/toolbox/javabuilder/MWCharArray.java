package com.mathworks.toolbox.javabuilder;

/**
 * <p>A 1D or 2D character array (MATLAB String). 
 * 
 * <p><b>Converting MWArrays to Java objects</b>
 * 
 * <p>This table shows how to convert each MWArray data type to a Java Object.	
 * <blockquote>
 * <table border="2"><TBODY>
 * <tr><td>MWArray Data Type</td>
 *	   <td>Java Syntax for Elements </td>
 * </tr><tr>
 *     <td>MWCharArray</td>
 *	   <td>String</td>
 * </td></tr></tbody></table>
 * </blockquote>
 * 
 * @see MWNumericArray
 * @see MWStructArray
 * @see MWCellArray
 * 
 * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
 *                   Dispose of this object if you don't use it to free the C memory it references.
 */
public class MWCharArray extends MWBuiltinArray {
                  
    /** 
     *  Creates an empty MWCharArray
	 *  
     */
    public MWCharArray() {
        // The empty array is created natively as CHAR, so the class check in validate always
        // passes for it.
        super(MWUtil.CreateEmptyArray(MWClassID.CHAR));        
    }
    
    /**
    *  Returns a copy of this array. The <code>getData</code>
    *  and <code>setData</code> methods in the cloned array
    *  do not affect the <code>getData</code> and 
    *  <code>setData</code> methods in this array.
    *  @return the cloned MWCharArray
	* 
	* 
	* @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
	*                   Dispose of this object if you don't use it to free the C memory it references.
    */
    public Object clone() throws CloneNotSupportedException {   
        // Deep copy: the new native array shares no data with this one, so later setData calls on
        // either side do not reach the other.
        return new MWCharArray(getPtr().deepCopy());
    }
    
    /**
     *  Returns a shared copy of this array. The <code>getData</code>
     *  and <code>setData</code> methods in the copied array
     *  access and affect the same memory locations as in this
     *  array.
     *  @return the cloned MWCharArray
     *
     * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
     *                   Dispose of this object if you don't use it to free the C memory it references.
    */
    public Object sharedCopy() {
        // Shares the underlying native data, so writes through either wrapper are visible in both.
        return new MWCharArray(getPtr().sharedCopy());
    }
    
    /**
     *  Sets the value at the specified index for this array.
     *  @param index the index at which this array must be set
     *  @param value the new value
     */
    public void set(int index, char value) {
        // The index is passed straight to the native layer; range checking and the index base are
        // MWUtil's concern.
        MWUtil.setAt(getPtr(), index, value);           
    }
    
    /**
     *  Sets the value at the specified index for this array.
     *  @param indices the N-dimensional indices at which the array must set
     *  @param value the new value
     */
    public void set(int indices[], char value) {
        MWUtil.setAt(getPtr(), indices, value);
    }
    
    /**
     *  Returns the value at the specified index for this array.
     *  @param index the index of the value to be returned
     */
    public char getChar(int index) {
        return MWUtil.getCharAt(getPtr(), index);
    }
    
    /**
     *  Returns the value at the specified index for this array.
     *  @param indices the N-dimensional indices of the value to be returned
     */
    public char getChar(int indices[]) {
        return MWUtil.getCharAt(getPtr(), indices);
    }
    
	/**
	 * Returns the class of the array: CHAR array
	 */
    public MWClassID classID() {
        // Fixed value; it does not read the native array, which validate checks separately.
        return MWClassID.CHAR;
    }
    
	/**
	 * Sanity checks this MWCharArray array
	 */
    protected void validate() {
        super.validate();

        // Any wrapped pointer whose native class is not CHAR is rejected, for example a DOUBLE
        // array handed to the package-private constructors.
        if (getPtr().classID() != MWClassID.CHAR) {
            // Dispose before throwing, so the rejected wrapper does not keep native memory that no
            // caller can reach.
            // The class is read before dispose, which leaves the handle unusable.
            MWClassID type = getPtr().classID();
            dispose();
            throw new ArrayStoreException("Cannot initialize char array with type: " +
                    type.toString());
        }
    }

    /**
     * Creates an MWCharArray with the specified size.
     * @param dimensions An array specifying the dimensions of the new MWCharArray.
     * @return The new MWCharArray.
     * 
	 * 
	 * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
	 *                   Dispose of this object if you don't use it to free the C memory it references.
     */
    public static MWCharArray newInstance(int[] dimensions) {
        return new MWCharArray(MWUtil.CreateArray(dimensions, 
            MWClassID.CHAR, MWComplexity.REAL));
    }
    
    /**
     * Creates an MWCharArray with the specified size with the real data.
     * @param dimensions An array specifying the dimensions of the new MWCharArray
     * @param realData A one-dimensional array that contains the real data
     * 
	 * 
	 * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
	 *                   Dispose of this object if you don't use it to free the C memory it references.
     */
    public static MWCharArray newInstance(int[] dimensions, Object realData) {
        // The imaginary part is always null and the complexity always REAL, because char arrays
        // carry no complex data.
        return new MWCharArray(MWUtil.CreateArray(dimensions, realData, null, MWClassID.CHAR, MWComplexity.REAL));
    }
    
    /** 
     * Creates an MWCharArray from a single character.
     * @param value the character to copy to the new MWCharArray
	 * 
	 * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
	 *                   Dispose of this object if you don't use it to free the C memory it references.
     */
    public MWCharArray(char value) {
        super(MWUtil.Scalar2mxArray(value, MWClassID.CHAR));
    }

    /**
     * Creates an MWCharArray from a Java object, such as a String or a char array.
     * @param value the Java object to copy to the new MWCharArray
	 * 
	 * @resourceFriendly Creates a machine-specific, opaque C representation of this object during MATLAB execution. 
	 *                   Dispose of this object if you don't use it to free the C memory it references.
     */
    public MWCharArray(Object value) {
        // The argument is converted by copying. Later changes to the Java String or char[] do not
        // reach the native array.
        super(MWUtil.Object2mxArray(value, null, MWClassID.CHAR, MWComplexity.REAL));
    }
    
    /**
     * Internal use only - wraps an existing array
     */
    MWCharArray(ArrayPtr in) {
        // Wraps without copying; the new object takes over the given pointer.
        super(in);
    }
    
    /**
     * Internal use only - wraps an existing native pointer
     */
    MWCharArray(NativePtr in) {
        super(in);
    }
}
