/*
 * Concrete MWArray that wraps one ArrayPtr and forwards each query and element access to a static
 * MWUtil helper that takes that pointer. clone and sharedCopy build new wrappers around a deep or
 * shared copy of the native array. Constructors replace a null handle with an empty array of class
 * UNKNOWN and then call validate, which subclasses override to check the array type.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;

public class MWBuiltinArray extends MWArray {

    /**
     * Shared with subclasses. Because of the substitution in the constructors and the check in
     * validate, it is never null after construction.
     */
    protected ArrayPtr hArray;

    protected MWBuiltinArray() {
        hArray = MWUtil.CreateEmptyArray(MWClassID.UNKNOWN);
        validate();
    }

    MWBuiltinArray(ArrayPtr arr) {
        hArray = (arr == null) ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN) : arr;
        validate();
    }

    protected MWBuiltinArray(NativePtr arr) {
        // A raw native pointer is wrapped in a new ArrayPtr so that it gains disposal and
        // serialization.
        hArray = (arr == null) ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN) : new ArrayPtr(arr);
        validate();
    }

    public Object clone() throws CloneNotSupportedException {
        return new MWBuiltinArray(getPtr().deepCopy());
    }

    public Object sharedCopy() {
        return new MWBuiltinArray(getPtr().sharedCopy());
    }

    ArrayPtr getPtr() { 
        return hArray;
    }

    public byte[] serialize() {
        return MWUtil.Serialize(hArray);
    }

    /**
     * Expects bytes produced by serialize and wraps the rebuilt native array in a new
     * MWBuiltinArray.
     */
    public static MWArray deserialize(byte[] bytes) {
        return new MWBuiltinArray(MWUtil.Deserialize(bytes));
    }

    public MWClassID classID() {
        return getPtr().classID();
    }
    
    public int numberOfDimensions() {
        return MWUtil.GetNumberOfDimensions(getPtr());
    }

    public int[] getDimensions() {
        return MWUtil.GetDimensions(getPtr());
    }

    public boolean isEmpty() {
        return MWUtil.IsEmpty(getPtr());
    }

    public boolean isSparse() {
        return MWUtil.IsSparse(getPtr());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MWBuiltinArray)) {
            return false;
        }

        return MWUtil.IsIdentical(getPtr(), ((MWBuiltinArray) obj).getPtr());
    }

    public int compareTo(Object obj) {
        if (!(obj instanceof MWBuiltinArray)) {
            // Any argument that is not an MWBuiltinArray returns -1 without a native comparison.
            return -1;
        }
        return MWUtil.CompareArray(getPtr(), ((MWBuiltinArray) obj).getPtr());
    }

    public int hashCode() {
        return MWUtil.GetHashValue(getPtr());
    }

    public String toString() {
        return MWUtil.ArrayToString(getPtr());
    }

    public int numberOfElements() {
        return MWUtil.GetNumberOfElements(getPtr());
    }

    public int numberOfNonZeros() {
        return MWUtil.GetNumberOfNonZeros(getPtr());
    }

    public int maximumNonZeros() {
        return MWUtil.GetAllocatedNonZeros(getPtr());
    }

    public void dispose() {
        getPtr().dispose();
    }

    public Object get(int index) {
        return MWUtil.getObjectAt(getPtr(), index, true);
    }

    public Object get(int[] indices) {
        return MWUtil.getObjectAt(getPtr(), indices, true);
    }

    public void set(int index, Object value) {
        MWUtil.setAt(getPtr(), index, value, true);
    }

    public void set(int[] indices, Object value) {
        MWUtil.setAt(getPtr(), indices, value, true);
    }

    public Object[] toArray() {
        return MWUtil.getArray(getPtr(), true);
    }

    public Object getData() {
        return MWUtil.getData(getPtr(), true);
    }

    public void setData(Object values) {
        MWUtil.setData(getPtr(), values, true);
    }

    public int[] rowIndex() {
        // Selector 1 asks MWUtil for the sparse row indices; columnIndex passes 2 for column
        // indices.
        return MWUtil.getIndexArray(getPtr(), 1);
    }

    public int[] columnIndex() {
        return MWUtil.getIndexArray(getPtr(), 2);
    }

    private NativePtr getValue() {
        return getPtr().getValue();
    }

    /**
     * Runs at the end of every constructor, after hArray is assigned. Subclasses call super first
     * and then add their own type checks.
     */
    protected void validate() {
        if (getPtr() == null) {
            throw new ArrayStoreException("Attempt to create array with null handle");
        }
    }

    /**
     * Runs after Java deserialization so that a restored object passes the same handle check as a
     * newly built one.
     */
    protected Object readResolve() throws ObjectStreamException {
        validate();
        return this;
    }

}
