package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A reference to an underlying Java object. This is used to pass Java objects
 * between java function in MATLAB
 */
public class MWJavaObjectRef extends MWArray {
    
	/**
	 * The held reference may be null. hashCode and toString then throw NullPointerException.
	 */
	private Object fObject = null;
    
    public MWJavaObjectRef(Object object) {
        fObject = object;
    }
    
    /**
     * @inheritDoc
     */
    public Object clone() throws CloneNotSupportedException {
        return new MWJavaObjectRef(get());
    }
    
    /**
     * @inheritDoc
     */
    public Object sharedCopy() {
    	return new MWJavaObjectRef(get());
    }
    
    /**
     * Two OpaqueArrays are equal if they refer to the same Java object.
     * 
     * @inheritDoc
     */
	public boolean equals(Object obj) {
		if(obj instanceof MWJavaObjectRef) {
			// Identity, not equals, so two wrappers around equal but distinct objects differ.
			return get() == ((MWJavaObjectRef)obj).get();
		} else {
			return false;
		}
	}
    
    /**
     * Two OpaqueArrays hash to the same value if the underlying
     * Java object hashes to the same value.
     * 
     * @inheritDoc
     */
	public int hashCode() {
		// Consistent with identity equality: the same object always gives the same hash.
		return (~get().hashCode ());
	}
    
    /**
     * The string value will be the string contents
     * of the underlying object. 
     * 
     * @inheritDoc
     */
	public String toString() {
		return get().toString();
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
    public void dispose() { 
        // Only drops the reference; the wrapped object itself is left untouched.
        fObject = null;
    }
    
    /**
     * Returns the underlying Java object. 
     */
    public Object get() {
        return fObject;
    }
    
    /**
     * Sets the underlying Java object. This will dispose
     * the current reference
     */
    public void set(Object object) {
        // Drops the old reference first, so a wrapper is never left pointing at both objects.
        dispose();
        fObject = object;
    }
    
    /**
     * @inheritDoc
     */
    public MWClassID classID() { return MWClassID.OPAQUE; }
    
    /**
     * Gets the contents of the array as an array of size
     * one containing the Java object wrapped by
     * this OpaqueArray
     * @inheritDoc
     */
    public Object[] toArray() {
    	return new Object[]{get()};
    }
    
    /**
     * Writes the underlying object to the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // This object may only be serialized if the underlying object
        // is serializable.
        if(fObject instanceof Serializable) {
            // A null reference fails the instanceof test and ends up in the throw branch.
            out.writeObject(get());
        } else {
            throw new NotSerializableException ();
        }
    }

    /**
     * Reads the underlying object from the stream.
     */
    private void readObject(ObjectInputStream in)
						throws IOException, ClassNotFoundException
    {
        // Goes through set, which passes the restored object through dispose and then assigns it.
        Object newObject = in.readObject();
        set(newObject);
    }
    
    /**
     *	Converts <code>value</code> (if it is MWJavaObjectRef) into the Java object it refers to.
     *	Arrays of Object are unwrapped element by element.
     *	Any other <code>value</code> is <I>returned unaltered</I>.
     *	@param value An MWArray or a Object that is not MWArray.
     *	@return A Java component, or REFERENCE to <code>value</code>.
     */
    public static Object unwrapJavaObjectRefs(Object value) {
        if (null == value) return null;
            
        // Object[] values are unwrapped in place, so the caller's array is modified.
        if (value instanceof Object[]) { 
            return unwrapJavaObjectRefs((Object[]) value);
            
        } else if (value instanceof MWJavaObjectRef) {
            MWJavaObjectRef mwea = (MWJavaObjectRef) value;
            value = mwea.get();
            // The wrapper is emptied once it is unwrapped. Later calls to get() on it return null.
            mwea.dispose();
        }
        return value;
    }
    
    /**
     *	Converts any MWArray in <code>value</code>'s Java components.
     *	@param value An array of Object.
     *	@return The modified array.
     */
    public static Object[] unwrapJavaObjectRefs(Object[] value) {
        if (null == value) return null;
         
        for (int i = 0; i < value.length; i++) {
            // Only MWArray elements are touched. A nested Object[] element is not descended into.
            if (value[i] instanceof MWArray) {
                value[i] = unwrapJavaObjectRefs(value[i]);
            }
        }
        return value;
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
     * If both underlying objects are comparable they are compared;
     * otherwise the result is 0 when equal and -1 when not.
     * 
     * @inheritDoc
     */
    public int compareTo(Object o) {
        
        // if both objects are comparable then make them compare
        if(o instanceof MWJavaObjectRef
           && get() instanceof Comparable
           && ((MWJavaObjectRef)o).get () instanceof Comparable) {
            // Throws ClassCastException if the two objects are Comparable but of incompatible
            // types.
            return ((Comparable)get()).compareTo(((MWJavaObjectRef)o).get ());
        }
        
        // otherwise just make them equal or not equal
        return equals(o) ? 0 : -1;            
    }
    
    /**
     * The idx ignored. The get object is returned. 
     * 
     * @inheritDoc
     */
    public Object get(int idx) {
        // The index is ignored, with no bounds check.
        return get();
    }
    
    /**
     * The idx ignored. The get object is returned. 
     * 
     * @inheritDoc
     */
    public Object get(int[] idx) {
        return get();
    }
    
    /**
     *  The idx is ignored. The set object is set. 
     *  
     *  @inheritDoc
     */
    public void set(int idx, Object o) {
        set(o);
    }
    
    /**
     * The idx is ignored. The set object is set. 
     * 
     * @inheritDoc
     */
    public void set(int[] idx, Object o) {
        set(o);
    }
    
    /**
     * @inheritDoc
     * @throws UnsupportedOperationException 
     * 
     * This always throws. 
     */
    public Object getData() {
        throw new UnsupportedOperationException("getData not supported for OPAQUE array types");
    }
    
    /**
     * @inheritDoc
     * @throws UnsupportedOperationException 
     * 
     * This always throws.
     */
    public void setData(Object o) {
        throw new UnsupportedOperationException("setData not supported for OPAQUE array types");
    }
    
    /**
     * This always returns 1's.
     * 
     * @inheritDoc
     */
    public int[] rowIndex() {
        // One-based index 1 describes the single element.
        return new int[]{1};
    }
    
    /**
     * This always returns 1's.
     * 
     * @inheritDoc
     */
    public int[] columnIndex() {
        return new int[]{1};
    }
}
