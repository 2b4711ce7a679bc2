package com.mathworks.toolbox.javabuilder;

/**
 * The MWNumericArray class represents a multidimensional numeric 
 * array. This includes all MATLAB arrays 
 * of numeric type, whether or not they are complex. This class uses 
 * getters and setters for
 * the basic types <code>double, float, byte, int, short, long</code>, and 
 * provides passing of multidimensional data among Java methods, 
 * MATLAB, and native methods.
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
public class MWNumericArray extends MWBuiltinArray
{
        /**
         * Creates a new empty <code>MWNumericArray</code>.
         */
        public MWNumericArray()
        {
                // Numeric array can be of any type
                super(MWUtil.CreateEmptyArray(MWClassID.DOUBLE));
        }


        /**
         * Creates a new empty <code>MWNumericArray</code>.
         */
        public MWNumericArray(MWClassID id)
        {
                // The id is passed through unchecked here. Whether a class that is not numeric is
                // refused depends on validate().
                super(MWUtil.CreateEmptyArray(id));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a double value.
         * @param val double value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(double val, MWClassID id)
        {
                // The imaginary part is passed as 0.0d and the complexity as REAL, so only val is
                // stored. The same pattern holds in every one-argument scalar constructor below.
                super(MWUtil.Scalar2mxArray(val, 0.0d, id, 
                        MWComplexity.REAL));
        }

        /**
         * Creates a new <code>MWNumericArray</code> with a double value.
         * @param val double value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(double val)
        {
                super(MWUtil.Scalar2mxArray(val, 0.0d, 
                        MWClassID.DOUBLE,
                        MWComplexity.REAL));
        }

        /**
         * Creates a new complex <code>MWNumericArray</code> from double values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(double real, double imag, MWClassID id)
        {
                // Both parts are stored with COMPLEX complexity, even when imag is zero.
                super(MWUtil.Scalar2mxArray(real, imag, id, 
                        MWComplexity.COMPLEX));
        }

        /**
         * Creates a new complex <code>MWNumericArray</code> from double values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(double real, double imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag, 
                        MWClassID.DOUBLE,
                        MWComplexity.COMPLEX));
        }

        /**
         * Creates a new <code>MWNumericArray</code> with a float value.
         * @param val float value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(float val, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(val, 0.0f, id, 
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a float value.
         * @param val float value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(float val)
        {
                // When no id is given, the class follows the Java type: float gives SINGLE, byte
                // gives INT8, short gives INT16, int gives INT32 and long gives INT64.
                super(MWUtil.Scalar2mxArray(val, 0.0f, 
                        MWClassID.SINGLE,
                        MWComplexity.REAL));
        }

        /**
         * Creates a new complex <code>MWNumericArray</code> from float values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(float real, float imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }

        /**
         * Creates a new complex <code>MWNumericArray</code> from float values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(float real, float imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag, 
                        MWClassID.SINGLE,
                        MWComplexity.COMPLEX));
        }

        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val byte value for new <code>MWNumericArray</code> 
         */
        public MWNumericArray(byte val, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(val, (byte)0, id,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val byte value for new <code>MWNumericArray</code> 
         */
        public MWNumericArray(byte val)
        {
                super(MWUtil.Scalar2mxArray(val, (byte)0, 
                        MWClassID.INT8,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from byte values.
         * @param real real part for new <code>MWNumericArray</code> 
         * @param imag imaginary part for new <code>MWNumericArray</code> 
         */
        public MWNumericArray(byte real, byte imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from byte values.
         * @param real real part for new <code>MWNumericArray</code> 
         * @param imag imaginary part for new <code>MWNumericArray</code> 
         */
        public MWNumericArray(byte real, byte imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag, 
                        MWClassID.INT8,
                        MWComplexity.COMPLEX));
        }

        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val int value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(int val, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(val, 0, id,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val int value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(int val)
        {
                super(MWUtil.Scalar2mxArray(val, 0, 
                        MWClassID.INT32,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from int values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(int real, int imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from int values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(int real, int imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag, 
                        MWClassID.INT32,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val short value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(short val, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(val, (short)0, id,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val short value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(short val)
        {
                super(MWUtil.Scalar2mxArray(val, (short)0, 
                        MWClassID.INT16,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from short values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(short real, short imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from short values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(short real, short imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag,
                        MWClassID.INT16,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a number.
         * @param val long value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(long val)
        {
                // No overload takes a long value together with an MWClassID for a real array. The
                // class is always INT64 here.
                super(MWUtil.Scalar2mxArray(val, 0L, 
                        MWClassID.INT64,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from long values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(long real, long imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from long values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(long real, long imag)
        {
                super(MWUtil.Scalar2mxArray(real, imag, 
                        MWClassID.INT64,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a value.
         * @param val boolean value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(boolean val, MWClassID id)
        {
                // The class comes from id, so the boolean value is stored in whatever class the
                // caller names.
                super(MWUtil.Scalar2mxArray(val, false, id,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> from boolean values.
         * @param real real part for new <code>MWNumericArray</code>
         * @param imag imaginary part for new <code>MWNumericArray</code>
         */
        public MWNumericArray(boolean real, boolean imag, MWClassID id)
        {
                super(MWUtil.Scalar2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * Creates a new <code>MWNumericArray</code> with a value.
         * @param data data value for new <code>MWNumericArray</code>
         */
        public MWNumericArray(Object data, MWClassID id)
        {
                // The id fixes the class outright, with no fallback to DOUBLE; that fallback
                // exists only in createNumericArray.
                super(MWUtil.Object2mxArray(data, null, id,
                        MWComplexity.REAL));
        }


        /**
         * Creates a new complex <code>MWNumericArray</code> with a value.
         * @param real real data for new <code>MWNumericArray</code>
         * @param imag imaginary data for new <code>MWNumericArray</code>
         */
        public MWNumericArray(Object real, Object imag, MWClassID id)
        {
                super(MWUtil.Object2mxArray(real, imag, id,
                        MWComplexity.COMPLEX));
        }


        /**
         * The first pass lets Object2mxArray infer the class from the Java data by passing
         * UNKNOWN. If the inferred class is not numeric, that array is disposed and the data is
         * converted again as DOUBLE, so the result always has a numeric class.
         */
        private static ArrayPtr createNumericArray(Object data)
        {
                ArrayPtr result = MWUtil.Object2mxArray(data, null,
                        MWClassID.UNKNOWN,
                        MWComplexity.REAL);

                if (!result.classID().isNumeric())
                {
                        // The first array must be released here, or its native memory would be
                        // lost when result is reassigned.
                        result.dispose();
                        result = MWUtil.Object2mxArray(data, null,
                                MWClassID.DOUBLE, 
                                MWComplexity.REAL);
                }

                return result;
        }


        /**
         * This is the complex form of the single-argument helper. The class is inferred from real
         * and imag together, with a fallback to DOUBLE when the inferred class is not numeric.
         */
        private static ArrayPtr createNumericArray(Object real, Object imag)
        {
                ArrayPtr result = MWUtil.Object2mxArray(real, imag,
                        MWClassID.UNKNOWN,
                        MWComplexity.COMPLEX);

                if (!result.classID().isNumeric())
                {
                        // The first array must be released here, or its native memory would be
                        // lost when result is reassigned.
                        result.dispose();
                        result = MWUtil.Object2mxArray(real, imag,
                                MWClassID.DOUBLE, 
                                MWComplexity.COMPLEX);
                }

                return result;
        }


        /**
         * Unlike the constructor that takes an MWClassID, no class is fixed here. The class comes
         * from the data, or is DOUBLE if the inferred class is not numeric.
         */
        public MWNumericArray(Object data)
        {
                super(createNumericArray(data));
        }


        public MWNumericArray(Object real, Object imag)
        {
                super(createNumericArray(real, imag));
        }


        /**
         * This package-level constructor wraps an existing native pointer without conversion, so
         * validate() is what catches a class that is not numeric.
         */
        MWNumericArray(ArrayPtr mxArrayPtr)
        {
                super(mxArrayPtr);
        }


        MWNumericArray(NativePtr mxArrayPtr)
        {
                super(mxArrayPtr);
        }


        /**
         * clone returns a new wrapper over a deep copy of the native data. Changes to one object
         * do not reach the other.
         */
        public Object clone()
                throws java.lang.CloneNotSupportedException
        {
                return new MWNumericArray(getPtr().deepCopy());
        }


        /**
         * The copy comes from getPtr().sharedCopy(), unlike clone, which uses deepCopy(). Both
         * objects wrap native memory, and each must be disposed separately.
         */
        public Object sharedCopy()
        {
                return new MWNumericArray(getPtr().sharedCopy());
        }


        /**
         * Gets the complexity as an MWComplexity object of the values 
         * in this array.
         *
         * @return MWComplexity value of the values in this array
         * (REAL or COMPLEX)
         */
        public MWComplexity complexity()
        {
                // "Empty" arrays are always REAL.
                if (isEmpty())
                        return MWComplexity.REAL;
                return MWUtil.IsComplex(getPtr()) ? MWComplexity.COMPLEX : 
                        MWComplexity.REAL;
        }


        /***************************************************
                Accessors
        ****************************************************/

        public void set(int index, double real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int index, float real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int index, byte real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int index, int real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int index, short real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int index, long real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, double real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, float real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, byte real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, int real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, short real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        public void set(int[] index, long real)
        {
                MWUtil.setAt(getPtr(), index, real, true);
        }


        /**
         * The false flag targets the imaginary part. This Object overload lets one call take any
         * boxed or array value that setAt accepts.
         */
        public void setImag(int index, Object imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, double imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, float imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, byte imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, int imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, short imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int index, long imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, Object imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, double imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, float imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, byte imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);        
        }


        public void setImag(int[] index, int imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, short imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        public void setImag(int[] index, long imag)
        {
                MWUtil.setAt(getPtr(), index, imag, false);
        }


        /**
         * Reads the element at index 1, which makes this form meaningful mainly for scalars. Every
         * no-argument getter in this class follows the same rule.
         */
        public double getDouble()
        {
                return getDouble(1);
        }


        public double getDouble(int index)
        {
                return MWUtil.getDoubleAt(getPtr(), index, true);
        }


        public double getDouble(int[] index)
        {
                return MWUtil.getDoubleAt(getPtr(), index, true);
        }


        /**
         * Reads the imaginary part at index 1. The false flag selects the imaginary part
         * throughout this class, and true selects the real part.
         */
        public double getImagDouble()
        {
                return getImagDouble(1);
        }


        public double getImagDouble(int index)
        {
                return MWUtil.getDoubleAt(getPtr(), index, false);
        }


        public double getImagDouble(int[] index)
        {
                return MWUtil.getDoubleAt(getPtr(), index, false);
        }


        public float getFloat()
        {
                return getFloat(1);
        }


        public float getFloat(int index)
        {
                return MWUtil.getFloatAt(getPtr(), index, true);
        }


        public float getFloat(int[] index)
        {
                return MWUtil.getFloatAt(getPtr(), index, true);
        }


        public float getImagFloat()
        {
                return getImagFloat(1);
        }


        public float getImagFloat(int index)
        {
                return MWUtil.getFloatAt(getPtr(), index, false);
        }


        public float getImagFloat(int[] index)
        {
                return MWUtil.getFloatAt(getPtr(), index, false);
        }


        public byte getByte()
        {
                return getByte(1);
        }


        public byte getByte(int index)
        {
                return MWUtil.getByteAt(getPtr(), index, true);
        }


        public byte getByte(int[] index)
        {
                return MWUtil.getByteAt(getPtr(), index, true);
        }


        public byte getImagByte()
        {
                return getImagByte(1);
        }


        public byte getImagByte(int index)
        {
                return MWUtil.getByteAt(getPtr(), index, false);
        }


        public byte getImagByte(int[] index)
        {
                return MWUtil.getByteAt(getPtr(), index, false);
        }


        public int getInt()
        {
                return getInt(1);
        }


        public int getInt(int index)
        {
                return MWUtil.getIntAt(getPtr(), index, true);
        }


        public int getInt(int[] index)
        {
                return MWUtil.getIntAt(getPtr(), index, true);
        }


        public int getImagInt()
        {
                return getImagInt(1);
        }


        public int getImagInt(int index)
        {
                return MWUtil.getIntAt(getPtr(), index, false);
        }


        public int getImagInt(int[] index)
        {
                return MWUtil.getIntAt(getPtr(), index, false);
        }


        public short getShort()
        {
                return getShort(1);
        }


        public short getShort(int index)
        {
                return MWUtil.getShortAt(getPtr(), index, true);
        }


        public short getShort(int[] index)
        {
                return MWUtil.getShortAt(getPtr(), index, true);
        }


        public short getImagShort()
        {
                return getImagShort(1);
        }


        public short getImagShort(int index)
        {
                return MWUtil.getShortAt(getPtr(), index, false);
        }


        public short getImagShort(int[] index)
        {
                return MWUtil.getShortAt(getPtr(), index, false);
        }


        public long getLong()
        {
                return getLong(1);
        }


        public long getLong(int index)
        {
                return MWUtil.getLongAt(getPtr(), index, true);
        }


        public long getLong(int[] index)
        {
                return MWUtil.getLongAt(getPtr(), index, true);
        }


        public long getImagLong()
        {
                return getImagLong(1);
        }


        public long getImagLong(int index)
        {
                return MWUtil.getLongAt(getPtr(), index, false);
        }


        public long getImagLong(int[] index)
        {
                return MWUtil.getLongAt(getPtr(), index, false);
        }


        public Object getImag(int index)
        {
                return MWUtil.getObjectAt(getPtr(), index, false);
        }


        public Object getImag(int[] index)
        {
                return MWUtil.getObjectAt(getPtr(), index, false);
        }


        public Object toByteArray()
        {
                return MWUtil.getByteArray(getPtr(), true);
        }


        public Object toDoubleArray()
        {
                return MWUtil.getDoubleArray(getPtr(), true);
        }


        public Object toFloatArray()
        {
                return MWUtil.getFloatArray(getPtr(), true);
        }


        public Object toIntArray()
        {
                return MWUtil.getIntArray(getPtr(), true);
        }


        public Object toLongArray()
        {
                return MWUtil.getLongArray(getPtr(), true);
        }


        public Object toShortArray()
        {
                return MWUtil.getShortArray(getPtr(), true);
        }


        public Object toImagByteArray()
        {
                return MWUtil.getByteArray(getPtr(), false);
        }


        public Object toImagDoubleArray()
        {
                return MWUtil.getDoubleArray(getPtr(), false);
        }


        public Object toImagFloatArray()
        {
                return MWUtil.getFloatArray(getPtr(), false);
        }


        public Object toImagIntArray()
        {
                return MWUtil.getIntArray(getPtr(), false);
        }


        public Object toImagLongArray()
        {
                return MWUtil.getLongArray(getPtr(), false);
        }


        public Object toImagShortArray()
        {
                return MWUtil.getShortArray(getPtr(), false);
        }


        /**
         * This is the imaginary counterpart of toArray. The result type follows the array's own
         * class rather than a fixed Java type.
         */
        public Object toImagArray()
        {
                return MWUtil.getArray(getPtr(), false);
        }


        /**
         * The cast assumes getByteData returns a byte[] for the true (real) part; if it returns
         * another type, the cast throws ClassCastException. The same cast rule applies to each
         * typed get...Data method below.
         */
        public byte[] getByteData()
        {
                return (byte[])MWUtil.getByteData(getPtr(), true);
        }


        public double[] getDoubleData()
        {
                return (double[])MWUtil.getDoubleData(getPtr(), true);
        }


        public float[] getFloatData()
        {
                return (float[])MWUtil.getFloatData(getPtr(), true);
        }


        public int[] getIntData()
        {
                return (int[])MWUtil.getIntData(getPtr(), true);
        }


        public long[] getLongData()
        {
                return (long[])MWUtil.getLongData(getPtr(), true);
        }


        public short[] getShortData()
        {
                return (short[])MWUtil.getShortData(getPtr(), true);
        }


        public byte[] getImagByteData()
        {
                return (byte[])MWUtil.getByteData(getPtr(), false);
        }


        public double[] getImagDoubleData()
        {
                return (double[])MWUtil.getDoubleData(getPtr(), false);
        }


        public float[] getImagFloatData()
        {
                return (float[])MWUtil.getFloatData(getPtr(), false);
        }


        public int[] getImagIntData()
        {
                return (int[])MWUtil.getIntData(getPtr(), false);
        }


        public long[] getImagLongData()

        {
                return (long[])MWUtil.getLongData(getPtr(), false);
        }


        public short[] getImagShortData()
        {
                return (short[])MWUtil.getShortData(getPtr(), false);
        }


        /**
         * The result type depends on the array's class, so the caller must cast it.
         */
        public Object getImagData()
        {
                return MWUtil.getData(getPtr(), false);
        }


        /**
         * Replaces the whole imaginary part from a Java array in a single call. The size and type
         * rules are those of MWUtil.setData.
         */
        public void setImagData(Object data)
        {
                MWUtil.setData(getPtr(), data, false);
        }


        /**
         * Disposing before the throw matters because the caller never gets this object back, so
         * nothing else could release its native memory. Any class whose isNumeric() is false is
         * rejected, and that includes logical.
         */
        protected void validate()
        {
                super.validate();
                if (!getPtr().classID().isNumeric())
                {
                        // The class is read before dispose, which leaves the handle unusable.
                        MWClassID type = getPtr().classID();
                        dispose();
                        throw new java.lang.ArrayStoreException(
                                "Cannot initialize numeric array with type: " + 
                                type.toString());
                }
        }


        /**
         * Allocates an array of the given dims without filling in any data.
         */
        public static MWNumericArray newInstance(int[] dims,
                MWClassID id,
                MWComplexity cplx)
        {
                return new MWNumericArray(MWUtil.CreateArray(dims, id, cplx));
        }


        /**
         * The imaginary part is passed as null and the complexity as REAL, so only real data is
         * stored.
         */
        public static MWNumericArray newInstance(int[] dims, 
                Object data, 
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateArray(dims, data, 
                        null, 
                        id,
                        MWComplexity.REAL));
        }


        public static MWNumericArray newInstance(int[] dims, 
                Object real,
                Object imag,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateArray(dims, 
                        real,
                        imag,
                        id, 
                        MWComplexity.COMPLEX));
        }


        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data,
                int rowDim,
                int colDim,
                int memSize,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, data, null, rowDim, 
                        colDim, memSize, id, MWComplexity.REAL));
        }


        /**
         * memSize is passed as -1 because the caller did not supply one; CreateSparseMatrix
         * decides how to handle that.
         */
        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data,
                int rowDim,
                int colDim,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, data, null, rowDim, 
                        colDim, -1, id, MWComplexity.REAL));
        }


        /**
         * The row size, column size and memSize are each passed as -1 because the caller did not
         * supply them; CreateSparseMatrix decides how to handle that.
         */
        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object data,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, data, null, -1, 
                        -1, -1, id, MWComplexity.REAL));
        }


        /**
         * This overload takes the sparse layout from the data object itself instead of from index
         * arrays.
         */
        public static MWNumericArray newSparse(Object data,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(data, 
                        null, id, MWComplexity.REAL));
        }


        /**
         * The complex sparse overloads pass the real and imaginary data separately and fix the
         * complexity as COMPLEX.
         */
        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object realData,
                Object imagData,
                int rowDim,
                int colDim,
                int memSize,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, realData, 
                        imagData, rowDim, colDim, memSize, 
                        id, MWComplexity.COMPLEX));
        }


        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object realData,
                Object imagData,
                int rowDim,
                int colDim,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, realData, 
                        imagData, rowDim, colDim, -1,
                        id, MWComplexity.COMPLEX));
        }


        public static MWNumericArray newSparse(int[] rowIndex,
                int[] colIndex,
                Object realData,
                Object imagData,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        rowIndex, colIndex, realData, 
                        imagData, -1, -1, -1, 
                        id, MWComplexity.COMPLEX));
        }


        public static MWNumericArray newSparse(Object realData,
                Object imagData,
                MWClassID id)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(realData, 
                        imagData, id, MWComplexity.COMPLEX));
        }


        /**
         * Creates an empty sparse matrix. Null index and data arrays are passed, with only the
         * sizes, class and complexity set.
         */
        public static MWNumericArray newSparse(int rowDim,
                int colDim,
                int memSize,
                MWClassID id,
                MWComplexity cplx)
        {
                return new MWNumericArray(MWUtil.CreateSparseMatrix(
                        null, null, null, null, 
                        rowDim, colDim, memSize,
                        id, cplx));
        }


        /**
         * This static method and the five after it all delegate to MWUtil.
         */
        static public double getNaN()
        {
                return MWUtil.getNaN();
        }


        static public double getEps()
        {
                return MWUtil.getEps();
        }


        static public double getInf()
        {
                return MWUtil.getInf();
        }


        static public boolean isFinite(double x)
        {
                return MWUtil.isFinite(x);
        }


        static public boolean isInf(double x)
        {
                return MWUtil.isInf(x);
        }


        static public boolean isNaN(double x)
        {
                return MWUtil.isNaN(x);
        }
} // class MWNumericArray
