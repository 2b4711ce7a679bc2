/*
 * MWBuiltinArray for MATLAB cell arrays, where each element is itself an MWArray fetched through
 * MWUtil.GetCell using 1-based indices. getCell and asList return cell MWArrays that the caller
 * must dispose. get, getData, toArray and exportCells convert cells to Java arrays and dispose the
 * temporary cells themselves. validate rejects any handle whose class is not CELL.
 */
package com.mathworks.toolbox.javabuilder;

import java.util.AbstractList;
import java.util.List;

public class MWCellArray extends MWBuiltinArray {

    public MWCellArray() {
        super(MWUtil.CreateEmptyArray(MWClassID.CELL));
    }

    public MWCellArray(int[] dims) {
        super(MWUtil.CreateArray(dims, MWClassID.CELL, MWComplexity.REAL));
    }

    public MWCellArray(int rows, int cols) {
        super(MWUtil.CreateArray(rows, cols, MWClassID.CELL, MWComplexity.REAL));
    }

    MWCellArray(ArrayPtr handle) {
        super(handle);
    }

    MWCellArray(NativePtr handle) {
        super(handle);
    }

    public Object clone() throws CloneNotSupportedException {
        return new MWCellArray(getPtr().deepCopy());
    }

    public Object sharedCopy() {
        return new MWCellArray(getPtr().sharedCopy());
    }

    public MWClassID classID() {
        return MWClassID.CELL;
    }

    public void set(int index, Object value) {
        MWUtil.SetCell(getPtr(), index, value);
    }

    public void set(int[] indices, Object value) {
        MWUtil.SetCell(getPtr(), indices, value);
    }

    /**
     * Returns the cell's converted Java contents rather than the MWArray. The finally block
     * disposes the temporary cell even if toArray throws.
     */
    public Object get(int index) {
        MWArray temp = null;
        try {
            temp = (MWArray)MWUtil.GetCell(getPtr(), index);
            return (temp != null) ? temp.toArray() : null;
        } finally {
            if (temp != null) {
                temp.dispose();
            }
        }
    }

    public Object get(int[] indices) {
        MWArray temp = null;
        try {
            temp = (MWArray)MWUtil.GetCell(getPtr(), indices);
            return (temp != null) ? temp.toArray() : null;
        } finally {
            if (temp != null) {
                temp.dispose();
            }
        }
    }
    
    /**
     * Returns a cell MWArray that the caller then owns and must dispose.
     */
    public MWArray getCell(int index) {
        return (MWArray)MWUtil.GetCell(getPtr(), index);
    }

    public MWArray getCell(int[] indices) {
        return (MWArray)MWUtil.GetCell(getPtr(), indices);
    }

    public Object getData() {
        MWArray temp = null;
        // Sized by numberOfElements, so a 2x3 cell yields 6 entries read from cells 1 to 6.
        // Entries whose cell is null stay null.
        Object[] result = new Object[numberOfElements()];
        try {
            for (int i = 0; i < result.length; ++i) {
                temp = getCell(i + 1);
                if (temp != null) {
                    result[i] = temp.toArray();
                    // Disposing and setting temp to null in each pass leaves the finally block to
                    // release only a cell whose toArray threw.
                    temp.dispose();
                    temp = null;
                }
            }
        } finally {
            if (temp != null) {
                temp.dispose();
            }
        }
        return result;
    }

    public Object[] toArray() {
        MWArray[] arr = new MWArray[numberOfElements()];
        try {
            for (int i = 0; i < arr.length; ++i) {
                arr[i] = getCell(i + 1);
            }
            // cells2Array arranges the converted cells by the array's dimensions. The finally
            // block then disposes every fetched cell, and disposeArray skips null entries.
            return MWUtil.cells2Array(arr, getDimensions());
        } finally {
            disposeArray(arr);
        }
    }

    protected void validate() {
        super.validate();

        // On a class mismatch the handle that was passed in is disposed before throwing, since the
        // failed constructor leaves no object that could release it.
        if (getPtr().classID() != MWClassID.CELL) {
            // The class is read before dispose, which leaves the handle unusable.
            MWClassID type = getPtr().classID();
            dispose();
            throw new ArrayStoreException(
                "Cannot initialize cell array with type: " + type.toString()
            );
        }
    }


    /**
     * Fixed-size live view whose 0-based positions map to cells at i + 1. AbstractList makes add
     * and remove throw UnsupportedOperationException. set fetches the prior cell before
     * overwriting it, and the caller owns both that cell and every cell returned by get.
     */
    private class ListImpl extends AbstractList<MWArray> {

        public MWArray get(int i) {
            return getCell(i + 1);
        }
        
        public MWArray set(int i, MWArray value) {
            MWArray old = get(i);
            MWCellArray.this.set(i + 1, value);
            return old;
        }
        
        public int size() {
            return MWCellArray.this.numberOfElements();
        }
    }
    
    public List<MWArray> asList() { 
        return new ListImpl();
    }

    /**
     * Read-only view whose get returns converted Java contents through MWCellArray.get. No MWArray
     * escapes to the caller, so nothing needs disposing.
     */
    private class ExportedListImpl extends AbstractList<Object> {

        public Object get(int i) {
            return MWCellArray.this.get(i + 1);
        }
        
        public int size() {
            return MWCellArray.this.numberOfElements();
        }
    }
    
    public List<Object> exportCells() { 
        return new ExportedListImpl();
    }

}
