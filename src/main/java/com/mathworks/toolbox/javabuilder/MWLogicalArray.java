package com.mathworks.toolbox.javabuilder;

/**
 * The MWLogicalArray class represents a multidimensional logical 
 * array. 
 *
 * <P>
 * For most
 * cases, you will not instantiate an instance of this class;
 * instead, you will work with <code>MWArray</code> or one of its
 * sibling classes.  Like all classes in the
 * <code>MWArray</code> hierarchy, instances of
 * this class hold on to memory outside the Java heap.
 * </p>
 *
 * <p>
 * Calling the <code>MWArray.dispose</code> 
 * method releases the external memory.
 * </p>
 */
public class MWLogicalArray extends MWBuiltinArray
{
        /**
         * Creates a new empty <code>MWLogicalArray</code>.
         */
        public MWLogicalArray()
        {
                // Creates an empty array whose class is LOGICAL.
                super(MWUtil.CreateEmptyArray(MWClassID.LOGICAL));
        }


        /**
         * Creates a new <code>MWLogicalArray</code> with a Boolean value.
         * @param val Boolean value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(boolean val)
        {
                // The imaginary argument is false and the complexity is REAL, so only val is
                // stored.
                super(MWUtil.Scalar2mxArray(val, false, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }

        /**
         * Creates a new <code>MWLogicalArray</code> with a floating-point number.
         * @param val double value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(double val)
        {
                // Numeric inputs are converted into a LOGICAL array by Scalar2mxArray. The zero
                // passed as the second argument is the unused imaginary part, and each numeric
                // overload below repeats this pattern.
                super(MWUtil.Scalar2mxArray(val, 0.0d, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }

        /**
         * Creates a new <code>MWLogicalArray</code> with a floating-point number.
         * @param val float value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(float val)
        {
                super(MWUtil.Scalar2mxArray(val, 0.0f, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }

        /**
         * Creates a new <code>MWLogicalArray</code> with a number.
         * @param val byte value for new <code>MWLogicalArray</code> 
         */
        public MWLogicalArray(byte val)
        {
                super(MWUtil.Scalar2mxArray(val, (byte)0,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWLogicalArray</code> with a number.
         * @param val short value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(short val)
        {
                super(MWUtil.Scalar2mxArray(val, (short)0, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWLogicalArray</code> with a number.
         * @param val integer value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(int val)
        {
                super(MWUtil.Scalar2mxArray(val, 0, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }

        /**
         * Creates a new <code>MWLogicalArray</code> with a number.
         * @param val long value for new <code>MWLogicalArray</code>
         */
        public MWLogicalArray(long val)
        {
                super(MWUtil.Scalar2mxArray(val, 0L, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        public MWLogicalArray(Object data)
        {
                // The data object is converted with the class fixed as LOGICAL. Unlike
                // MWNumericArray, there is no fallback to another class.
                super(MWUtil.Object2mxArray(data, null, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * This package-level constructor wraps an existing native pointer. A class other than
         * LOGICAL is caught by validate().
         */
        MWLogicalArray(ArrayPtr mxArrayPtr)
        {
                super(mxArrayPtr);
        }


        MWLogicalArray(NativePtr mxArrayPtr)
        {
                super(mxArrayPtr);
        }


        /**
         * The copy is built from deepCopy(), so the new object shares no native data with this
         * one.
         */
        public Object clone()
                throws java.lang.CloneNotSupportedException
        {
                return new MWLogicalArray(getPtr().deepCopy());
        }


        /**
         * The copy comes from getPtr().sharedCopy(), unlike clone, which uses deepCopy(). Each
         * returned object must still be disposed separately.
         */
        public Object sharedCopy()
        {
                return new MWLogicalArray(getPtr().sharedCopy());
        }


        /**
         * Writes one boolean at a linear index. The range and base rules are those of
         * MWUtil.setAt.
         */
        public void set(int index, boolean value)
        {
                MWUtil.setAt(getPtr(), index, value);
        }


        /**
         * Writes one boolean at a position given by one subscript per dimension.
         */
        public void set(int[] index, boolean value)
        {
                MWUtil.setAt(getPtr(), index, value);
        }


        public boolean getBoolean(int index)
        {
                return MWUtil.getBooleanAt(getPtr(), index);
        }


        public boolean getBoolean(int[] index)
        {
                return MWUtil.getBooleanAt(getPtr(), index);
        }


        /**
         * Always returns LOGICAL without reading the native array. validate() makes sure the two
         * agree.
         */
        public MWClassID classID()
        {
                return MWClassID.LOGICAL;
        }


        /**
         * Disposing before the throw matters because the caller never gets this object back, so
         * nothing else could release its native memory. Only the LOGICAL class passes; every other
         * class ID is rejected after the base checks.
         */
        protected void validate()
        {
                super.validate();
                if (getPtr().classID() != MWClassID.LOGICAL)
                {
                        // The class is read before dispose, which leaves the handle unusable.
                        MWClassID type = getPtr().classID();
                        dispose();
                        throw new java.lang.ArrayStoreException(
                                "Cannot initialize logical array with type: " +
                                type.toString());
                }
        }



        /**
         * Allocates a REAL LOGICAL array of the given dims and fills in no data.
         */
        public static MWLogicalArray newInstance(int[] dims)
        {
                return new MWLogicalArray(MWUtil.CreateArray(dims, 
                        MWClassID.LOGICAL,
                        MWComplexity.REAL));
        }


        public static MWLogicalArray newInstance(int[] dims, 
                Object data)
        {
                return new MWLogicalArray(MWUtil.CreateArray(dims, data,
                        null, 
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * Builds a sparse LOGICAL matrix from parallel row and column index arrays. Entry i of
         * data sits at the position given by entry i of rowIndex and entry i of colIndex.
         */
        public static MWLogicalArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data,
                int rowDim,
                int colDim,
                int memSize)
        {
                return new MWLogicalArray(
                        MWUtil.CreateSparseMatrix(rowIndex, 
                        colIndex,
                        data,
                        null,
                        rowDim,
                        colDim,
                        memSize,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * memSize is passed as -1 because the caller did not supply one; CreateSparseMatrix
         * decides how to handle that.
         */
        public static MWLogicalArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data,
                int rowDim,
                int colDim)
        {
                return new MWLogicalArray(MWUtil.CreateSparseMatrix(rowIndex,
                        colIndex,
                        data,
                        null,
                        rowDim,
                        colDim,
                        -1,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * The row size, column size and memSize are each passed as -1 because the caller did not
         * supply them; CreateSparseMatrix decides how to handle that.
         */
        public static MWLogicalArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data)
        {
                return new MWLogicalArray(MWUtil.CreateSparseMatrix(rowIndex,
                        colIndex,
                        data,
                        null,
                        -1,
                        -1,
                        -1,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * Null index and data arrays are passed, so only the sizes and memSize describe the new
         * matrix.
         */
        public static MWLogicalArray newSparse(int rowDim,
                int colDim,
                int memSize)
        {
                return new MWLogicalArray(MWUtil.CreateSparseMatrix(null, 
                        null,
                        null,
                        null,
                        rowDim,
                        colDim,
                        memSize,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }


        /**
         * This overload takes the sparse layout from the data object itself instead of from index
         * arrays.
         */
        public static MWLogicalArray newSparse(Object data)
        {
                return new MWLogicalArray(MWUtil.CreateSparseMatrix(data,
                        null,
                        MWClassID.LOGICAL, 
                        MWComplexity.REAL));
        }
}
