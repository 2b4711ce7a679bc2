/*
 * Bridges Java array wrappers and the native array layer reached through MWMCR.getNativeMCR().
 * Nearly every method first handles a null ArrayPtr with a fixed fallback: an empty result, false,
 * zero, -1 or an IndexOutOfBoundsException. It then makes one native call between lock() and
 * unlock(), with unlock in a finally block. Element access is 1-based on the Java side: int
 * indices are reduced by one before the native call, and CalcSingleSubscript adds one to its
 * native result. Null MWClassID and MWComplexity arguments default to UNKNOWN and REAL, while
 * cells2Array alone works purely in Java, reshaping a flat cell list into nested Object arrays.
 */
package com.mathworks.toolbox.javabuilder;

/**
 * Holds no state; every member is static, so the class is a namespace of helpers shared by the
 * array wrapper types in this package.
 */
class MWUtil 
{ 
	/**
	 * Private so the class can only be used through its static methods.
	 */
	private MWUtil() { } 
    /**
     * Turns a flat list of cell elements, read in column-major order, into nested Object arrays
     * shaped by dims, each leaf holding that element's toArray() result. For dims {2,3} the result
     * is Object[2][3] and result[i][j] comes from mwarrays[i + 2*j]. Null or empty inputs, and any
     * failure while allocating the nested array, return an empty Object[0] instead of throwing.
     * mwarrays must hold at least the product of dims entries, or the index computed in cell2Rows
     * runs past its end.
     */
    static Object[] cells2Array(MWArray[] mwarrays, int[] dims) 
    { 
        if ((mwarrays == null) || (dims == null)) 
        { 
            return new Object[0]; 
        } 

        if ((mwarrays.length == 0) || (dims.length == 0)) 
            return new Object[0]; 

        // One 1-based position per dimension. cell2Rows advances these during its walk and reads
        // all of them to compute the flat source index at each leaf.
        int[] counter = new int[dims.length]; 
        // Start every position at 1, the first subscript of each dimension.
        for (int i = 0; i < counter.length; i ++) 
        { 
            counter[i] = 1; 
        } 

        Object[] resultArray = null; 

        try 
        { 
            // With several dims this builds a fully nested array, such as Object[2][3] for {2,3},
            // whose inner levels are Object[]. That lets cell2Rows cast each element to Object[].
            // A negative extent makes newInstance throw, and the catch below turns that into an
            // empty result.
            resultArray = (Object[])java.lang.reflect.Array.newInstance(Class.forName("java.lang.Object"), dims); 
        } 
        catch (Exception exp) 
        { 
            return new Object[0]; 
        } 
        // Recursion starts at dimension 0 with the whole top-level array and the all-ones counter.
        cell2Rows(mwarrays, resultArray, dims, counter, 0); 

        return resultArray; 
    } 

    /**
     * Recursive fill. For every dimension but the last it steps through that dimension's positions
     * and descends into the matching sub-array. At the last dimension it writes leaf values.
     * counts is one array shared by all recursion levels, so each level resets its own entry
     * before looping. The leaf step reads the current positions of every outer level to locate the
     * source element.
     */
    private static void cell2Rows(MWArray[] mwarrays, Object[] resultArray, 
            int[] dims, int[] counts, int dimension_idx) 
    { 
        // Move through the last dimension, we add the values to the final 
        // array. 
        if (dimension_idx == dims.length - 1) 
        { 
            // Reset first because an earlier visit to this level leaves the entry in an unknown
            // state.
            counts[dimension_idx] = 1; 
            // Loops while the 1-based position is within the extent, so a zero extent writes
            // nothing.
            while (counts[dimension_idx] <= dims[dimension_idx]) 
            { 
                // Compute the linear index. 
                int idx = 0; 
                // Column-major offset: each 0-based position times the product of all earlier
                // extents. For dims {2,3} and counts {2,3}: (2-1)*1 + (3-1)*2 = 5, the sixth and
                // last of six elements.
                for (int k = 0; k < dims.length; k ++) 
                { 
                    int power = 1; 
                    // Builds the product of extents before dimension k; for k = 0 the loop does
                    // not run and power stays 1.
                    for (int kk = 0; kk < k; kk ++) 
                    { 
                        power *= dims[kk]; 
                    } 
                    idx += (counts[k] - 1) * power; 
                } 

                // The leaf slot is the 0-based position in the last dimension. A null source
                // element stays null here instead of being converted.
                resultArray[counts[dimension_idx] - 1] = (mwarrays[idx] != null) 
                        ? mwarrays[idx].toArray() 
                        : null; 
                counts[dimension_idx] ++; 
            } 
            // Leaves the entry at 1 on exit so its state does not depend on where the loop
            // stopped.
            counts[dimension_idx] = 1; 
        } 
        else 
        { 
            // Visit the dimension from low to high 
            int idx = 0; 
            // Reset this level's position. The idx declared above follows the same position
            // 0-based and picks the sub-array in resultArray.
            counts[dimension_idx] = 1; 
            while (counts[dimension_idx] <= dims[dimension_idx]) 
            { 
                // The cast holds because newInstance created every level above the last as a
                // nested array. The deeper call works on the sub-array while sharing counts with
                // this level.
                cell2Rows(mwarrays, 
                        (Object[])resultArray[idx], 
                        dims, counts, dimension_idx + 1); 
                idx ++; 
                counts[dimension_idx] ++; 
            } 
        } 
    } 

	/**
	 * Returns a wrapper around the native duplicate of the array. A null argument gives a wrapper
	 * around NativePtr.NULL instead of a null reference, so callers can use the result without a
	 * null check.
	 */
	static ArrayPtr DuplicateArray(ArrayPtr ptr)
	{
		if (null == ptr) 
			return new ArrayPtr(NativePtr.NULL); 
		// lock() is called before try, so the finally only runs unlock() once lock() has returned.
		// The same pattern repeats across the class.
		lock();
		try {
			return new ArrayPtr(MWMCR.getNativeMCR().mxDuplicateArray(ptr.getValue()));
		} finally {
			unlock();
		}
	}
	
	/**
	 * Follows DuplicateArray's null handling, returning a NativePtr.NULL wrapper for null, but
	 * forwards to the native shared-copy call instead.
	 */
	static ArrayPtr CreateSharedCopy(ArrayPtr ptr)
	{
		if (null == ptr) 
			return new ArrayPtr(NativePtr.NULL); 
		lock();
		try {
			return new ArrayPtr(MWMCR.getNativeMCR().mxCreateSharedCopy(ptr.getValue()));
		} finally {
			unlock();
		}
	}
	
	/**
	 * Null is ignored, so destroying an absent array does nothing and does not take the lock.
	 */
	static void DestroyArray(ArrayPtr ptr)
	{
		if (null == ptr) 
			return; 
		lock();
		try {
			MWMCR.getNativeMCR().mxDestroyArray(ptr.getValue());
		} finally {
			unlock();
		}
	}

    /**
     * Overload for an array held as a byte buffer. The finally block zeroes the buffer after the
     * native call, so its contents are wiped even when the call throws and cannot be read back
     * afterwards.
     */
    static void DestroyArray(byte[] bytes) 
    { 
        if (null == bytes) 
            return; 
        lock(); 
        try 
        { 
            MWMCR.getNativeMCR().mxDestroyArray(bytes); 
        } 
        finally  
        { 
            for (int i = 0; i < bytes.length; i ++) 
                bytes[i] = 0; 

            unlock(); 
        } 
    } 

    /**
     * A null wrapper and one holding NativePtr.NULL both give a zero-length array, so callers
     * cannot tell these two cases apart from the result.
     */
    static byte[] Serialize (ArrayPtr ptr) 
    { 
        if (null == ptr) 
            return new byte[0]; 
        lock(); 
        try 
        { 
            // The NULL test runs inside the bracket, so the early empty return still goes through
            // unlock() in finally.
            NativePtr ptr_ = ptr.getValue(); 
            if (ptr_.equals(NativePtr.NULL)) 
                return new byte[0]; 
            return MWMCR.getNativeMCR().mxSerialize(ptr_); 
        } 
        finally 
        { 

            unlock(); 
        } 
    } 

	/**
	 * Inverse of Serialize. Null input returns NativePtr.NULL without touching native code.
	 * Because the catch takes Throwable, even Errors from the native side are swallowed, so
	 * callers must compare the result with NativePtr.NULL instead of relying on exceptions.
	 */
	static NativePtr Deserialize(byte[] bytes)
	{
		if (null == bytes) 
			return NativePtr.NULL; 
		// Preset so the return below still has a value when the native call throws.
		NativePtr ptr = NativePtr.NULL;
		lock();
		try {
			ptr = MWMCR.getNativeMCR().mxDeserialize(bytes);
		} catch (Throwable e) {
			// A failed deserialization yields the null pointer.
		} finally {
			unlock();
		}
		return ptr;
	}
	
	/**
	 * False when either argument is null, including when both are null, so two absent arrays are
	 * never reported as identical.
	 */
	static boolean IsIdentical(ArrayPtr ptr, ArrayPtr ptr2)
	{
		if ((null == ptr) || (null == ptr2)) 
			return false; 
		lock(); 
		try 
		{ 
			return MWMCR.getNativeMCR().mxIsIdentical(ptr.getValue(), ptr2.getValue());
		} 
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * Ordering for nulls is fixed before any native call. A null first argument gives -1 even when
	 * the second is also null, and a null second argument gives 1. Only two non-null wrappers
	 * reach the native comparison.
	 */
	static int CompareArray(ArrayPtr ptr, ArrayPtr ptr2)
	{
		if (null == ptr) 
			return -1; 
		if (null == ptr2) 
			return 1; 
		lock();
		try {
			return MWMCR.getNativeMCR().mxCompareArray(ptr.getValue(), ptr2.getValue());
		} finally {
			unlock();
		}
	}
	
	/**
	 * Null hashes to 0, so every null wrapper falls into the same bucket.
	 */
	static int GetHashValue(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock(); 
		
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetHashValue(ptr.getValue());
		} 
		finally 
		{
			unlock(); 
		} 
	}

	/**
	 * A null wrapper prints as "[]", the same text a caller might expect for an empty array.
	 */
	static String ArrayToString(ArrayPtr ptr)
	{
		if (null == ptr) 
			return "[]"; 
		lock();
		try {
			return MWMCR.getNativeMCR().mxArrayToString(ptr.getValue());
		} finally {
			unlock();
		}
	}

    /**
     * Null counts as not sparse.
     */
    static boolean IsSparse(ArrayPtr ptr)  
    { 
        if (null == ptr) 
            return false; 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxIsSparse(ptr.getValue()); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * Null counts as not complex.
     */
    static boolean IsComplex(ArrayPtr ptr) 
    { 
        if (null == ptr) 
            return false; 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxIsComplex(ptr.getValue()); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * Null counts as empty. Among the ArrayPtr predicates in this class, it is the only one that
     * answers true for null.
     */
    static boolean IsEmpty(ArrayPtr ptr)  
    { 
        if (null == ptr) 
            return true; 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxIsEmpty(ptr.getValue());
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * Unlike its neighbours, the null test sits inside the lock bracket. Null maps to
	 * MWClassID.UNKNOWN, and any other pointer goes through MWClassID.valueOf on the native
	 * integer code.
	 */
	static MWClassID GetClassID(ArrayPtr ptr)
	{
		lock();
		try {
			return (null == ptr) 
				? MWClassID.UNKNOWN 
				: MWClassID.valueOf(MWMCR.getNativeMCR().mxGetClassID(ptr.getValue()));
		} finally {
			unlock();
		}
	}
	
	/**
	 * Null reports zero dimensions.
	 */
	static int GetNumberOfDimensions(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock();
		try {
			return MWMCR.getNativeMCR().mxGetNumberOfDimensions(ptr.getValue());
		} finally {
			unlock();
		}
	}
	
	/**
	 * Null reports zero fields.
	 */
	static int GetNumberOfFields(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock(); 
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetNumberOfFields(ptr.getValue());
		} 
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * Returns -1 when either the array or the name is null. Otherwise the native answer is passed
	 * back unchanged, with no index shift.
	 */
	static int GetFieldNumber(ArrayPtr ptr, String fieldName)
	{
		if (((null == ptr) || (null == fieldName))) 
			return -1; 
		lock(); 
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetFieldNumber(ptr.getValue(), fieldName);
		} 
		finally 
		{  
			unlock(); 
		} 
	}
	
	/**
	 * Null yields an empty name array, never a null reference.
	 */
	static String[] GetFieldNames(ArrayPtr ptr)
	{
		if (null == ptr) 
			return new String[0]; 
		lock();  
		 
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetFieldNames(ptr.getValue());
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Null yields an empty dimension vector, consistent with GetNumberOfDimensions returning 0 for
	 * null.
	 */
	static int[] GetDimensions(ArrayPtr ptr)
	{
		if (null == ptr) 
			return new int[0]; 
		lock();   
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetDimensions(ptr.getValue());  
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Null counts as zero elements.
	 */
	static int GetNumberOfElements(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock();    
		try 
		{  
			return MWMCR.getNativeMCR().mxGetNumberOfElements(ptr.getValue()); 
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Null counts as zero nonzeros.
	 */
	static int GetNumberOfNonZeros(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock();
		try 
		{  
			return MWMCR.getNativeMCR().mxGetNumberOfNonZeros(ptr.getValue());
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Null counts as zero allocated nonzeros.
	 */
	static int GetAllocatedNonZeros(ArrayPtr ptr)
	{
		if (null == ptr) 
			return 0; 
		lock();    
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetAllocatedNonZeros(ptr.getValue());
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Converts a subscript vector into one linear index and adds 1, making the result 1-based like
	 * the int index parameters elsewhere in this class: a native 0 is returned as 1. Null throws
	 * IndexOutOfBoundsException instead of returning a sentinel.
	 */
	static int CalcSingleSubscript(ArrayPtr ptr, int[] subs)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
		lock();    
		try 
		{ 
			return MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subs)+1;
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Struct counterpart of CalcSingleSubscript with the same +1 shift to a 1-based result and the
	 * same exception for null.
	 */
	static int CalcStructSingleSubscript(ArrayPtr ptr, int[] subs)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
		lock();   
		try 
		{  
			return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr.getValue(), subs)+1;
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Field-name overload. The subscripts go to native code as given and the result gets the same
	 * +1 shift.
	 */
	static int CalcStructSingleSubscript(ArrayPtr ptr, String fieldName, int[] subscripts)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
		 
		lock();   
		try 
		{  
			return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr.getValue(), fieldName, subscripts)+1;
		}
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * Single-index overload. index is forwarded unchanged and only the result is shifted by one.
	 */
	static int CalcStructSingleSubscript(ArrayPtr ptr, String fieldName, int index)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
		  
		lock();   
		try 
		{ 
			return MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr.getValue(), fieldName, index)+1;
		}
		finally 
		{ 
				unlock(); 
		} 
	}

    /**
     * A null class ID uses UNKNOWN's code, so a null argument never reaches native code. The
     * native result is wrapped in a new ArrayPtr.
     */
    static ArrayPtr CreateEmptyArray(MWClassID id) 
    { 
        lock();   
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxCreateEmptyArray( 
                    (null==id) ? MWClassID.UNKNOWN.getValue() : id.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * Builds a native array from Java real and imaginary data. Null classId and complexity default
     * to UNKNOWN and REAL, the defaults the other creators below use for these parameters.
     */
    static ArrayPtr Object2mxArray(Object real, Object imag, MWClassID classId, MWComplexity complexity) 
    { 
        lock(); 
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxObject2mxArray(real, imag, 
                    (null==classId) ? MWClassID.UNKNOWN.getValue() : classId.getValue(), 
                    (null==complexity) ? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * double scalar. imag is forwarded even when complexity is null and defaults to REAL; what
	 * happens to it depends on the complexity code passed with it.
	 */
	static ArrayPtr Scalar2mxArray(double real, double imag, MWClassID id, MWComplexity complexity)
	{
		lock();  
		 
		try 
		{  
			return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
					real, 
					imag, 
					(null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
					(null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		}
		finally 
		{ 
			unlock(); 
		} 
		 
	}

    /**
     * float scalar with the same argument order and defaults as the double overload.
     */
    static ArrayPtr Scalar2mxArray(float real, float imag, MWClassID id, MWComplexity complexity) 
    { 
        lock(); 
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
                    real, 
                    imag, 
                    (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
                    (null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * long scalar with the same defaults; Java overload resolution picks the native method
     * matching the argument types.
     */
    static ArrayPtr Scalar2mxArray(long real, long imag, MWClassID id, MWComplexity complexity) 
    { 
        lock();   
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
                    real, 
                    imag, 
                    (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
                    (null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * int scalar with the same defaults.
     */
    static ArrayPtr Scalar2mxArray(int real, int imag, MWClassID id, MWComplexity complexity) 
    { 
        lock();   
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
                    real, 
                    imag, 
                    (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
                    (null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * short scalar with the same defaults.
	 */
	static ArrayPtr Scalar2mxArray(short real, short imag, MWClassID id, MWComplexity complexity)
	{
		lock();   
		try 
		{  
			return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
					real, 
					imag, 
					(null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
					(null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		}
		finally 
		{ 
			unlock(); 
		} 
		 
	}

	/**
	 * byte scalar with the same defaults.
	 */
	static ArrayPtr Scalar2mxArray(byte real, byte imag, MWClassID id, MWComplexity complexity)
	{
		lock();   
		try 
		{  
			return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
					real, 
					imag, 
					(null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
					(null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		}
		finally 
		{ 
			unlock(); 
		} 
		 
	}

    /**
     * The char overload takes no imaginary part and no complexity, only the class ID with the
     * usual UNKNOWN default.
     */
    static ArrayPtr Scalar2mxArray(char real, MWClassID id) 
    { 
        lock(); 
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
                    real, 
                    (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue()));
        } 
        finally 
        { 
            unlock(); 
        } 
         
    } 

    /**
     * boolean scalar with both parts and the usual defaults, forwarded to native code as booleans.
     */
    static ArrayPtr Scalar2mxArray(boolean real, boolean imag, MWClassID id, MWComplexity complexity) 
    { 
        lock(); 
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxScalar2mxArray(
                    real, 
                    imag, 
                    (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
                    (null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
         
    } 

	/**
	 * Allocates an array of the given shape with no data supplied from Java. Null id and
	 * complexity fall back to UNKNOWN and REAL.
	 */
	static ArrayPtr CreateArray(int[] dims, MWClassID id, MWComplexity complexity)
	{
		lock();
		try {
			return new ArrayPtr(MWMCR.getNativeMCR().mxCreateArray(dims, 
				(null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
				(null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		} finally {
			unlock();
		}
	}

	/**
	 * Two-dimensional form: packs row and column into a dims vector and delegates to the dims
	 * overload.
	 */
	static ArrayPtr CreateArray(int row, int column, MWClassID id, MWComplexity complexity)
	{
		int[] dims = {row, column};
		lock();   
		try 
		{
			// The delegate takes the lock again inside this bracket, so lock and unlock must allow
			// the same thread to nest them.
			return CreateArray(dims, id, complexity);
		}
		finally 
		{
			unlock(); 
		}
	}

	/**
	 * Passes shape, real data and imaginary data to the native numeric constructor in one call,
	 * with the usual class and complexity defaults.
	 */
	static ArrayPtr CreateArray(int[] dims, Object data, Object imaginaryData, MWClassID id, MWComplexity complexity)
	{
		lock();   
		try 
		{
			 return new ArrayPtr(MWMCR.getNativeMCR().mxCreateNumericArray(
					 dims, 
					 data, 
					 imaginaryData, 
					 (null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
					 (null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Struct arrays take only a shape and field names, so no class or complexity defaults apply.
	 */
	static ArrayPtr CreateStructArray(int[] dims, String[] fieldNames)
	{
		lock();
		try 
		{
			return new ArrayPtr(MWMCR.getNativeMCR().mxCreateStructArray(dims, fieldNames));
		}
		finally 
		{
			unlock();  
		} 
	}

	/**
	 * Two-dimensional form of CreateStructArray. The nested call re-enters the lock, as in
	 * CreateArray(row, column).
	 */
	static ArrayPtr CreateStructArray(int row, int column, String[] fieldNames)
	{
		int[] dims = { row, column };
		lock(); 
		
		try 
		{  
			return CreateStructArray(dims, fieldNames);
		}
		finally 
		{ 
			unlock(); 
		} 
	}

    /**
     * Forwards index vectors, data, dimensions and capacity to the native sparse constructor in
     * that order. Only classId and complexity are substituted when null.
     */
    static ArrayPtr CreateSparseMatrix(int[] rowIndices, int[] columnIndices, 
            Object real, Object imag, 
            int numberOfRows, int numberOfColumns, int maximumNonZeros, MWClassID classId, MWComplexity complexity) 
    { 
        lock();   
        try 
        { 
            return new ArrayPtr(MWMCR.getNativeMCR().mxCreateSparseMatrix( 
                    rowIndices, 
                    columnIndices, 
                    real, 
                    imag, 
                    numberOfRows, 
                    numberOfColumns, 
                    maximumNonZeros, 
                    (null==classId) ? MWClassID.UNKNOWN.getValue() : classId.getValue(), 
                    (null==complexity)? MWComplexity.REAL.getValue() : complexity.getValue())); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * Shorter sparse form that passes only the data, the class code and the complexity code.
	 */
	static ArrayPtr CreateSparseMatrix(Object real, Object imag, MWClassID id, MWComplexity complexity)
	{
		lock();     
		try 
		{
			return new ArrayPtr(MWMCR.getNativeMCR().mxCreateSparseMatrix( 
					real, imag, 
					(null == id) ? MWClassID.UNKNOWN.getValue() : id.getValue(),
					(null == complexity) ? MWComplexity.REAL.getValue() : complexity.getValue()));
		}
		finally 
		{ 
			unlock(); 
		} 
	}
	
	/**
	 * Null throws instead of returning an empty array. The native result is cast to Object[], so
	 * any other return type would raise ClassCastException here.
	 */
	static Object[] getArray(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock();
        try 
        { 
            return (Object[])MWMCR.getNativeMCR().mxArray2ObjectArray(ptr.getValue(), real);
        } 
        finally 
        { 
            unlock(); 
	} 
	}

    /**
     * The getXArray methods pass the ArrayPtr wrapper itself to native code, while the getXData
     * methods further down pass ptr.getValue(). Every one of them throws on null.
     */
    static Object getBooleanArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToBooleanArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
	} 

    /**
     * Byte form of the getXArray methods, with the same null rule and lock bracket.
     */
    static Object getByteArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToByteArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * Char form. Like the others, it returns Object, so callers cast to the concrete array type.
	 */
	static Object getCharArray(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
		lock();   
		try 
		{ 
			return MWMCR.getNativeMCR().mxArrayToCharArray(ptr, real);
		}
		finally 
		{ 
			unlock(); 
		} 
	}

    /**
     * Double form, passing the wrapper and the real flag unchanged.
     */
    static Object getDoubleArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToDoubleArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    static Object getFloatArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToFloatArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * Int form with the same structure.
     */
    static Object getIntArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToIntArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    static Object getLongArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToLongArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    static Object getShortArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToShortArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * String form with the same structure.
     */
    static Object getStringArray(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxArrayToStringArray(ptr, real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

    /**
     * Picks the Java wrapper class from the array's class ID. A null pointer yields an empty
     * MWBuiltinArray, not null. isNumeric is tested first, so any ID it accepts becomes an
     * MWNumericArray before the LOGICAL, CHAR, CELL and STRUCT checks; every other ID falls
     * through to MWBuiltinArray.
     */
    static Object ArrayPtr2MWArray(ArrayPtr ptr) 
    { 
        if (null == ptr) 
            return new MWBuiltinArray(); 

        MWClassID class_id = ptr.classID();

        // Construct the correct type of MWArray based on the class ID. 
        if (class_id.isNumeric()) 
            return new MWNumericArray(ptr); 
        else if (class_id == MWClassID.LOGICAL) 
            return new MWLogicalArray(ptr); 
        else if (class_id == MWClassID.CHAR) 
            return new MWCharArray(ptr); 
        else if (class_id == MWClassID.CELL) 
            return new MWCellArray(ptr); 
        else if (class_id == MWClassID.STRUCT)
            return new MWStructArray(ptr); 
        else 
            return new MWBuiltinArray(ptr); 
    } 

	/**
	 * Generic data read by native value. Null throws, and the real flag is passed through
	 * unchanged.
	 */
	static Object getData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
		lock();   
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetData(ptr.getValue(), real);
		}
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * Typed data reads: each passes ptr.getValue() and the real flag to the native getter of the
	 * matching element type.
	 */
	static Object getBooleanData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetBooleanData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	static Object getByteData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetByteData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

    static Object getCharData(ArrayPtr ptr, boolean real) 
    { 
        if (null == ptr) 
            throw new IndexOutOfBoundsException("Attempt to index into an empty array"); 
        lock(); 
        try 
        { 
            return MWMCR.getNativeMCR().mxGetCharData(ptr.getValue(), real); 
        } 
        finally 
        { 
            unlock(); 
        } 
    } 

	/**
	 * Double variant of the typed data reads, same null rule.
	 */
	static Object getDoubleData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetDoubleData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	static Object getFloatData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetFloatData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	static Object getIntData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetIntData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	static Object getLongData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetLongData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	static Object getShortData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetShortData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	/**
	 * String variant, the last of the typed data reads.
	 */
	static Object getStringData(ArrayPtr ptr, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");   
			lock();   
			try 
			{ 
				return MWMCR.getNativeMCR().mxGetStringData(ptr.getValue(), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 

	/**
	 * Writes data into the existing array in place. It returns nothing, so a native failure shows
	 * up only as an exception passing through the finally.
	 */
	static void setData(ArrayPtr ptr, Object data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{ 
				MWMCR.getNativeMCR().mxSetData(ptr.getValue(), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	} 
	
	/**
	 * Null yields an empty int[]. The 1-based index is shifted down before the native call, so
	 * index 1 asks about the first element.
	 */
	static int[] getIndexArray(ArrayPtr ptr, int index)
	{
		if (null == ptr) 
			return new int[0];  
		lock();   
		try 
		{ 
			return MWMCR.getNativeMCR().mxGetIndexArray(ptr.getValue(), index-1);
		}
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * 1-based linear write. index must be at least 1, and index-1 is what native code receives, so
	 * setAt(ptr, 1, ...) writes slot 0. The check runs before lock(), so a bad index never enters
	 * the bracket.
	 */
	static void setAt(ArrayPtr ptr, int index, Object data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
		if (index < 1)   
			throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript write. The linear index is the raw mxCalcSingleSubscript result, without the +1
	 * that CalcSingleSubscript adds. It therefore matches the index-1 value the int overloads
	 * pass. No Java-side range check is made on the subscripts.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, Object data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
	 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * double overload of the 1-based write: index 3 becomes native slot 2.
	 */
	static void setAt(ArrayPtr ptr, int index, double data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * double overload of the subscript write, using the raw native linear index.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, double data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * float overload of the 1-based write.
	 */
	static void setAt(ArrayPtr ptr, int index, float data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * float overload of the subscript write.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, float data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * long overload of the 1-based write.
	 */
	static void setAt(ArrayPtr ptr, int index, long data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * long overload of the subscript write.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, long data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{ 
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * int overload of the 1-based write; the int data parameter is separate from the int index.
	 */
	static void setAt(ArrayPtr ptr, int index, int data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * int overload of the subscript write.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, int data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * short overload of the 1-based write.
	 */
	static void setAt(ArrayPtr ptr, int index, short data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * short overload of the subscript write.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, short data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * byte overload of the 1-based write.
	 */
	static void setAt(ArrayPtr ptr, int index, byte data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
			  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * byte overload of the subscript write.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, byte data, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * char overload; unlike the numeric overloads it takes no real flag.
	 */
	static void setAt(ArrayPtr ptr, int index, char data)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * char subscript write, also without a real flag.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, char data)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * boolean 1-based write without a real flag.
	 */
	static void setAt(ArrayPtr ptr, int index, boolean data)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), index-1, data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * boolean subscript write without a real flag.
	 */
	static void setAt(ArrayPtr ptr, int[] subscripts, boolean data)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				MWMCR.getNativeMCR().mxSetAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based cell write: index 1 reaches native slot 0, and an index below 1 throws before the
	 * lock is taken.
	 */
	static void SetCell(ArrayPtr ptr, int index, Object cell)
	{
		if (null == ptr) 
			throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
		if (index < 1)   
			throw new IndexOutOfBoundsException("Array index too small"); 
		 
		lock();   
		try 
		{ 
			MWMCR.getNativeMCR().mxSetCell(ptr.getValue(), index-1, cell);
		}
		finally 
		{ 
			unlock(); 
		} 
	}

	/**
	 * Subscript cell write using the raw native linear index, with no Java-side check on the
	 * subscripts.
	 */
	static void SetCell(ArrayPtr ptr, int[] subscripts, Object cell)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{ 
				MWMCR.getNativeMCR().mxSetCell(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), cell);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based object read. An index below 1 throws before any native call, and the native side
	 * receives index-1.
	 */
	static Object getObjectAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetObjectAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript object read. The subscript-to-index conversion and the read happen inside one lock
	 * bracket.
	 */
	static Object getObjectAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetObjectAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based double read, shifted to 0-based for the native getter.
	 */
	static double getDoubleAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
			lock();   
			try 
			{  
				return  MWMCR.getNativeMCR().mxGetDoubleAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript double read via the raw native linear index.
	 */
	static double getDoubleAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return  MWMCR.getNativeMCR().mxGetDoubleAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based float read.
	 */
	static float getFloatAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetFloatAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript float read.
	 */
	static float getFloatAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetFloatAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based long read.
	 */
	static long getLongAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetLongAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript long read.
	 */
	static long getLongAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetLongAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based int read.
	 */
	static int getIntAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
			lock();	
			try 
			{  
				return MWMCR.getNativeMCR().mxGetIntAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript int read.
	 */
	static int getIntAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{	 
			if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetIntAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based short read.
	 */
	static short getShortAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetShortAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript short read.
	 */
	static short getShortAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetShortAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based byte read.
	 */
	static byte getByteAt(ArrayPtr ptr, int index, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetByteAt(ptr.getValue(), index-1, real);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript byte read, converting the subscripts to a linear index the same way as the other
	 * subscript reads.
	 */
	static byte getByteAt(ArrayPtr ptr, int[] subscripts, boolean real)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			  
			return MWMCR.getNativeMCR().mxGetByteAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts), real);
			
	}

	/**
	 * 1-based boolean read; takes no real flag.
	 */
	static boolean getBooleanAt(ArrayPtr ptr, int index)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
		 
			lock();	
			try 
			{  
				return MWMCR.getNativeMCR().mxGetBooleanAt(ptr.getValue(), index-1);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript boolean read without a real flag.
	 */
	static boolean getBooleanAt(ArrayPtr ptr, int[] subscripts)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetBooleanAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts));
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based char read; index 1 reads native slot 0.
	 */
	static char getCharAt(ArrayPtr ptr, int index)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small"); 
			  
			lock();   
			try 
			{  
				return  MWMCR.getNativeMCR().mxGetCharAt(ptr.getValue(), index-1);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript char read.
	 */
	static char getCharAt(ArrayPtr ptr, int[] subscripts)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();   
			try 
			{   
				return  MWMCR.getNativeMCR().mxGetCharAt(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts));
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * 1-based cell read, returning whatever object the native getter yields for that slot.
	 */
	static Object GetCell(ArrayPtr ptr, int index)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			if (index < 1)   
				throw new IndexOutOfBoundsException("Array index too small");
		 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxGetCell(ptr.getValue(), index-1);
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * Subscript cell read via the raw native linear index.
	 */
	static Object GetCell(ArrayPtr ptr, int[] subscripts)
	{
		if (null == ptr) 
				throw new IndexOutOfBoundsException("Attempt to index into an empty array");  
			lock();  
			try 
			{   
				return MWMCR.getNativeMCR().mxGetCell(ptr.getValue(), MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr.getValue(), subscripts));
			}
			finally 
			{ 
				unlock(); 
			} 
	}

	/**
	 * The class-code getters return native integer codes and fetch them on every call instead of
	 * caching them.
	 */
	static int GetUnknownClassID()
	{
			return MWMCR.getNativeMCR().mxGetUnknownClassID();
	} 

	static int GetCellClassID()
	{
			return MWMCR.getNativeMCR().mxGetCellClassID();
	} 

	static int GetStructClassID()
	{
			return MWMCR.getNativeMCR().mxGetStructClassID();
	} 

	static int GetLogicalClassID()
	{
			return MWMCR.getNativeMCR().mxGetLogicalClassID();
	} 

	static int GetCharClassID()
	{
			return MWMCR.getNativeMCR().mxGetCharClassID();
	} 

	static int GetDoubleClassID()
	{
			return MWMCR.getNativeMCR().mxGetDoubleClassID();
	} 

	static int GetSingleClassID()
	{
			return MWMCR.getNativeMCR().mxGetSingleClassID();
	} 

	/**
	 * Signed and unsigned integer class codes follow the same pattern, one native call each.
	 */
	static int GetInt8ClassID()
	{
			return MWMCR.getNativeMCR().mxGetInt8ClassID();
	} 

	static int GetUint8ClassID()
	{
			return MWMCR.getNativeMCR().mxGetUint8ClassID();
	} 

	static int GetInt16ClassID()
	{
			return MWMCR.getNativeMCR().mxGetInt16ClassID();
	} 

	static int GetUint16ClassID()
	{
			return MWMCR.getNativeMCR().mxGetUint16ClassID();
	} 

	static int GetInt32ClassID()
	{
			return MWMCR.getNativeMCR().mxGetInt32ClassID();
	} 

	static int GetUint32ClassID()
	{
			return MWMCR.getNativeMCR().mxGetUint32ClassID();
	} 

	static int GetInt64ClassID()
	{
			return MWMCR.getNativeMCR().mxGetInt64ClassID();
	} 

	static int GetUint64ClassID()
	{
			return MWMCR.getNativeMCR().mxGetUint64ClassID();
	} 

	static int GetFunctionClassID()
	{
			return MWMCR.getNativeMCR().mxGetFunctionClassID();
	} 

	static int GetOpaqueClassID()
	{
			return MWMCR.getNativeMCR().mxGetOpaqueClassID();
	}     

	static int GetObjectClassID()  
	{ 
			return MWMCR.getNativeMCR().mxGetObjectClassID();
	}

    /**
     * Native integer code for the real complexity; GetComplexID gives its counterpart.
     */
    static int GetRealID() 
    { 
        return MWMCR.getNativeMCR().mxGetRealID(); 
    } 

    static int GetComplexID() 
    { 
        return MWMCR.getNativeMCR().mxGetComplexID(); 
    } 

	/**
	 * Special double values come from the native layer on each call, inside the lock bracket.
	 */
	static double getEps()
	{
			lock();   
			try 
			{   
				return MWMCR.getNativeMCR().mxGetEps();
			}
			finally 
			{ 
				unlock(); 
			} 
	}
	
	  
	static double getInf()  
	{ 
			lock();  
			try 
			{    
				return MWMCR.getNativeMCR().mxGetInf();
			}
			finally 
			{ 
				unlock(); 
			} 
	}
	
	  
	static double getNaN()  
	{ 
			lock();
			try 
			{  
				return MWMCR.getNativeMCR().mxGetNaN();
			}
			finally 
			{ 
				unlock(); 
			} 
	}
	
	  
	/**
	 * Classifies a plain Java double through native code. No array is involved, so there is no
	 * null check.
	 */
	static boolean isFinite(double data)   
	{ 	 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxIsFinite(data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}
	  
	static boolean isInf(double data)   
	{ 
			lock();   
			try 
			{  
				return MWMCR.getNativeMCR().mxIsInf(data);
			}
			finally 
			{ 
				unlock(); 
			} 
	}
	 	  
	static boolean isNaN(double data)   
	{ 
			 lock();
			 try 
			 {  
				 return MWMCR.getNativeMCR().mxIsNaN(data);
			 }
			 finally 
			 { 
				 unlock(); 
			 } 
	}
	   

    /**
     * Takes a raw integer class code, such as one from the Get...ClassID methods above, not an
     * MWClassID.
     */
    static int getElementSize(int classId)  
    { 
        return MWMCR.getNativeMCR().mxGetElementSize(classId);
    } 

    /**
     * Opening half of the bracket around native calls; it is called just before each try so the
     * matching unlock runs in finally.
     */
    static void lock() 
    { 
    } 

    /**
     * Closing half of the bracket, reached through the finally blocks whether the native call
     * returns or throws.
     */
    static void unlock() 
    { 
    } 
}
