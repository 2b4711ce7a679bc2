package com.mathworks.toolbox.javabuilder;

import java.io.Serializable;

/**
 * MWArray is the base class for all MATLAB arrays (builtins or user classes).
 * It provides the methods needed to access and manipulate an array.
 */
public abstract class MWArray implements Cloneable, Comparable, Serializable, Disposable  {
    /**
     * Every reference to EMPTY_ARRAY is the same object as MWEmptyArray.INSTANCE.
     */
    public static final MWArray EMPTY_ARRAY = MWEmptyArray.INSTANCE;
    /**
     * Creates a deep copy of the calling object.
     *
     * @throws CloneNotSupportedException Clone is not supported by this class.
     */
    public abstract Object clone() throws CloneNotSupportedException;

    /**
     * Creates a shared copy of the calling object.  A shared copy refers
     * to the internal data of the original array.  If the shared copy is subsequently
     * modified, the underlying data is first copied before modifying so that the original
     * array is not changed.
     *
     * @return    A copy of the array that is physically identical to the original array.
     */
    public abstract Object sharedCopy();

    /**
     * Return the class identifier of the object.
     *
     * @return ID of the class.
     */
    public abstract MWClassID classID();

    /**
     * Return the number of dimensions in the object.
     * @return number of dimensions
     */
    public abstract int numberOfDimensions();

    /**
     * Returns an an array of integers indicating the number of elements along
     * each dimension.  length(dimensions_array) = MWArray.numberOfDimensions().
     * 
     *@return an array of integers indicating the number of elements along a dimension.
     */
    public abstract int[] getDimensions();

    /**
     * Returns true if the calling object is empty.
     *
     * @return true if object is empty
     */
    public abstract boolean isEmpty();

    /**
     * Returns true if the calling object is a sparse array.
     *
     * @return true if object is sparse
     */
    public abstract boolean isSparse();
        
  /**
     * Returns whether or not two classes are equal.  The 'Equals' contract
     * specifies that Equals must be reflexive, symmetric and transitive. <br>
     * 
     * @param obj Object to perform comparison with
     * @return true if objects are equal.
     */
    public abstract boolean equals(Object obj);

    /**
     * Compares current object against an existing object for sort ordering.
     * Controlled by rules:
     * 1] Return -1 if the current object has a lesser value than the parameter object.
     * 2] Return 0 if values are the same.
     * 3] Return 1 if the current object has a bigger value than the parameter object. <P>
     * 
     * <B>Note:</B> objects are compared by their numerical values element by element. <p>
     * 
     * @param obj Object to compare against
     * @return -1 if currentObject < param Object, <br>
     *     1 if currentObject > param Object, and <br>
     *     0 if objects have the same value. <br>
     */
    public abstract int compareTo(Object obj);

    /**
     * Returns a hash code value for the object.  This method is
     * supported for the benefit of hash tables such as those provided by
     * HashMap.
     * @return a hash code value for this object.
     * @see java.util.HashMap
     */
    public abstract int hashCode();

    /**
     * Parses the MWArray object converting it into a string using MATLAB formatting
     * style
     *
     * @return a string representation of the object
     */
    public abstract String toString();

    /**
     * Return the total number of elements 
     *
     * @return number of elements
     */
    public abstract int numberOfElements();

    /**
     * Return the total number of non-zero elements for a sparse array
     *
     * @return number of non-zeros
     */
    public abstract int numberOfNonZeros();

    /**
     * Return the maximum number of non-zeros that an MWArray can hold
     *
     * @return maximum number of non-zeros
     */ 
    public abstract int maximumNonZeros();

    /**
     * In MWBuiltinArray this releases the native array, and a second call has no effect.
     */
    public abstract void dispose();

    /**
     * Gets the value of the array given the 1-D index (column-wise ordering).
     */
    public abstract Object get(int i);

    /**
     * Gets the value of the array given a 1-D index specified as an array 
     * of integer indices.
     */
    public abstract Object get(int[] ndx);

    /**
     * Sets the value of the array given the 1-D index (column-wise ordering).
     */
    public abstract void set(int i, Object arr);

    /**
     * Sets the value of the array given a 1-D index specified as an array of
     * integer indices.
     */
    public abstract void set(int[] ndx, Object value); 

    /**
     * Returns the contents of the array.  That is, for an NxM array, it
     * returns a M element Java array of objects, which in turn contain a N 
     * element Java array of objects.
     */
    public abstract Object[] toArray();

    /**
     * Returns the contents of the array as a single scalar value or column-
     * major java array of values, if data is two or more dimensional.  The
     * data element type must be an array of primitive types, the primitive 
     * classes, or the string class.
     */
    public abstract Object getData();

    /**
     * Sets the value of the array given specified as a scalar value or a
     * column-major Java array of values.  The specified data must be an 
     * array of primitive types, either a primitive class or string scalar or 
     * an array of primitive classes or strings, and the size must match the
     * existing dimensions.
     */
    public abstract void setData(Object data);

    /**
     * Returns the row index array for a sparse array.
     */
    public abstract int[] rowIndex(); 

    /**
     * Returns the column index array for a sparse array.
     */
    public abstract int[] columnIndex(); 


    /**
     * This static method is provided for developer convenience.  It assumes
     * that the object is either: 
     *  1) an instance of Disposable, 
     *  2) an array of Object that might contain Disposables (possibly nested
     *      arrays thereof), or
     *  3) null
     * This method will call dispose() on any objects that: (1) implement
     * the Disposable interface or (2) are arrays containing such objects, etc.
     */
    public static void disposeArray(Object ma) {
        // Disposable is checked before Object[]. Anything else, including arrays of primitives, is
        // left alone.
        if (ma == null) {
            // no-op
        } else if (ma instanceof Disposable) {
            ((Disposable) ma).dispose();
        } else if (ma instanceof Object[]) {
            Object[] arr = (Object[]) ma;
            // Nested arrays are disposed depth-first, and null elements fall into the first
            // branch.
            for (int i = 0; i < arr.length; ++i) {
                disposeArray(arr[i]);
            }
        }
    }
}
