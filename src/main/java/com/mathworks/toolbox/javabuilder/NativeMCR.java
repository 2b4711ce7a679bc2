/*
 * Declares a native bridge for running compiled MATLAB components and for building, inspecting,
 * converting and freeing mxArrays, with every native object passed as a NativePtr handle. The
 * component methods chain by their signatures: component data is created, an instance is
 * initialized from it, functions run through mclFeval, then the instance is terminated and the
 * data destroyed. The array methods build arrays from Java values, read them back whole or one
 * element at a time, and free them. The int class-ID and complexity getters supply the codes that
 * the classID and complexity parameters take.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;
import java.util.ListIterator;

public interface NativeMCR
{
    // Component interface
    public NativePtr mclGetActiveMCR();
    
    /**
     * Runs the named function in the runtime given by mcr; NArgOut and NArgIn are counts that go
     * with the plhs and prhs iterators, and failures can surface as MWException.
     */
    public boolean mclFeval(NativePtr mcr, String functionName,
                            int NArgOut, ListIterator plhs,
                            int NArgIn,  ListIterator prhs) throws MWException;
    
    /**
     * Takes a component-data handle of the kind mclCreateComponentData returns, plus a repository
     * path and stream; the instance handle it returns is the one mclTerminateInstance later
     * releases.
     */
    public NativePtr mclInitializeComponentInstance(NativePtr componentData,
                                                   boolean inlineSecuritySupported,
                                                   String repositoryPath, 
                                                   InputStream repositoryStream, 
                                                   int WithJVM) throws MWException;
    public boolean mclTerminateInstance(NativePtr componentInstance);
    /**
     * Bundles the function list, archive bytes, build options, jar and archive names and exported
     * symbols into one native handle. Instances are built from this handle, so destroy it only
     * after they are terminated.
     */
    public NativePtr mclCreateComponentData(byte[] flist,
                                       String header, 
                                       String headerResource, 
                                       byte[] dataArchive, 
                                       String[] cppOptions,
                                       String[] linkOptions,
                                       String[] jars,
                                       String[] archiveNames,
                                       String[] cppPaths,
                                       String libraries,
                                       String mainClass,
                                       String[] exportedSymbols) throws MWException;
                                       
    public void mclDestroyComponentData(NativePtr componentData);

    public void mclWaitForFiguresToDie(NativePtr mcr);
   
    /**
     * Used as a pair, so each inhibit should be matched by one uninhibit.
     */
    public void mclInhibitShutdown();                           // Prevent mclmcrrt.dll from shutting down.
    public void mclUninhibitShutdown();                         // Allow (but don't force) mclmcrrt.dll to shut down.


    // Support for synchronized blocks
    public void lock();
    /**
     * Pair every lock with an unlock, in a finally block, so an exception between them cannot
     * leave the lock held.
     */
    public void unlock();

    // Array interface
    public NativePtr mxDuplicateArray(NativePtr prhs);
    /**
     * Identity, ordering and hashing are computed on the native side, so two distinct handles can
     * still compare equal by content.
     */
    public boolean mxIsIdentical(NativePtr prhs1, NativePtr prhs2);
    public int mxCompareArray(NativePtr prhs1, NativePtr prhs2);
    public int mxGetHashValue(NativePtr prhs1);

    public String mxArrayToString(NativePtr array);
    public boolean mxIsSparse(NativePtr array);
    public boolean mxIsComplex(NativePtr array);
    public boolean mxIsEmpty(NativePtr array);
    /**
     * Frees the array; the handle must not be used after this call. The byte[] overload frees an
     * array given in byte form.
     */
    public void mxDestroyArray(NativePtr array);
    public void mxDestroyArray(byte[] bytes);
    public int mxGetClassID(NativePtr array);
    public int mxGetNumberOfDimensions(NativePtr array);
    public int[] mxGetDimensions(NativePtr array);
    public int mxGetNumberOfElements(NativePtr array);
    public int mxGetNumberOfNonZeros(NativePtr array);
    public int mxGetAllocatedNonZeros(NativePtr array);
    public int mxGetNumberOfFields(NativePtr array);
    /**
     * Maps a field name to its position among the struct's fields, the order mxGetFieldNames
     * returns them in.
     */
    public int mxGetFieldNumber(NativePtr array, String fieldName);
    public String[] mxGetFieldNames(NativePtr array);

    /**
     * mxDeserialize and mxSerialize convert between a handle and a byte array, so an array can be
     * stored as bytes and rebuilt as a new handle.
     */
    public NativePtr mxDeserialize(byte[] bytes);
    public byte[]  mxSerialize(NativePtr ptr);
    /**
     * Along with mxDuplicateArray, one of the two ways to get a second handle from an existing
     * array.
     */
    public NativePtr mxCreateSharedCopy(NativePtr ptr);
    public NativePtr mxCreateEmptyArray(int classID);
    public int mxCalcSingleSubscript(NativePtr array, int[] indices);
    /**
     * Each overload turns struct subscripts into one flat index. MWStructArray passes the result
     * of its matching MWUtil wrapper to GetCell and SetCell, and its getData walks indices 1
     * through elements times fields. For example, a 2x1 struct with 3 fields has indices 1 to 6.
     */
    public int mxCalcStructSingleSubscript(NativePtr array, int[] indices);
    public int mxCalcStructSingleSubscript(NativePtr array, String fieldName, int[] indices);
    public int mxCalcStructSingleSubscript(NativePtr array, String fieldName, int index);

    /**
     * Builds an array from Java data. The imaginary part comes separately in complexData, classID
     * picks the element type, and complexity takes one of the real or complex ids.
     */
    public NativePtr mxObject2mxArray(Object data, 
                                     Object complexData, 
                                     int classID, 
                                     int complexity);

    /**
     * One overload per primitive type. The char form takes neither an imaginary part nor a
     * complexity code, while the boolean form takes both.
     */
    public NativePtr mxScalar2mxArray(double  real,   double  imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(float   real,   float   imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(long    real,   long    imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(int     real,   int     imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(short   real,   short   imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(byte    real,   byte    imag,  int  classID, int  complexity);
    public NativePtr mxScalar2mxArray(char    real,   int       classID);
    public NativePtr mxScalar2mxArray(boolean real,   boolean imag,  int  classID, int  complexity);

    public NativePtr mxCreateArray(int[] dims, int classID, int complexity);
    public NativePtr mxCreateNumericArray(int[] dims, Object real, Object imag, int classID, int complexity);
    public NativePtr mxCreateStructArray(int[] dims,  String[] fieldNames);
    /**
     * This form takes explicit row and column index buffers, the values, the size M by N and the
     * capacity nzmax. The shorter overload builds the matrix from the real and imaginary objects
     * alone.
     */
    public NativePtr mxCreateSparseMatrix(int[] rowBuffer, int[] colBuffer, Object real, Object imag, int M, int N, int nzmax, int classID, int complexity);
    public NativePtr mxCreateSparseMatrix(Object real, Object imag, int classID, int complexity);

    public Object mxArray2ObjectArray(NativePtr array, boolean real);

    /**
     * Each converter reads the whole array into a Java array of one element type. The real flag
     * picks which part is read, so complex data takes two calls.
     */
    public Object mxArrayToBooleanArray(NativePtr array, boolean real);
    public Object mxArrayToByteArray(   NativePtr array, boolean real);
    public Object mxArrayToCharArray(   NativePtr array, boolean real);
    public Object mxArrayToDoubleArray( NativePtr array, boolean real);
    public Object mxArrayToFloatArray(  NativePtr array, boolean real);
    public Object mxArrayToIntArray(    NativePtr array, boolean real);
    public Object mxArrayToLongArray(   NativePtr array, boolean real);
    public Object mxArrayToShortArray(  NativePtr array, boolean real);

    /**
     * These return boxed element types such as Integer and Character, where the earlier converters
     * return primitive arrays.
     */
    public Object mxArrayToBooleanObjectArray(NativePtr array, boolean real);
    public Object mxArrayToByteObjectArray(   NativePtr array, boolean real);
    public Object mxArrayToCharacterObjectArray(NativePtr array, boolean real);
    public Object mxArrayToDoubleObjectArray( NativePtr array, boolean real);
    public Object mxArrayToFloatObjectArray(  NativePtr array, boolean real);
    public Object mxArrayToIntegerObjectArray(NativePtr array, boolean real);
    public Object mxArrayToLongObjectArray (   NativePtr array, boolean real);
    public Object mxArrayToShortObjectArray(  NativePtr array, boolean real);
    public Object mxArrayToStringArray( NativePtr array, boolean real);
    public Object mxGetData( NativePtr array, boolean real);
    public Object mxGetBooleanData(NativePtr array, boolean real);
    public Object mxGetByteData(   NativePtr array, boolean real);
    public Object mxGetDoubleData( NativePtr array, boolean real);
    public Object mxGetFloatData(  NativePtr array, boolean real);
    public Object mxGetIntData(    NativePtr array, boolean real);
    public Object mxGetLongData(   NativePtr array, boolean real);
    public Object mxGetShortData(  NativePtr array, boolean real);
    public Object mxGetCharData(  NativePtr array, boolean real);
    public Object mxGetStringData(  NativePtr array, boolean real);

    public void mxSetData( NativePtr array, Object data, boolean real);
    
    public int[] mxGetIndexArray(NativePtr array, int selector);
    /**
     * The numeric setters and getters take a real flag. The char and boolean forms have none,
     * since those types carry no imaginary part.
     */
    public void mxSetAt(NativePtr array, int idx, Object data, boolean real);
    public void mxSetAt(NativePtr array, int idx, double  data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, float   data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, long    data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, int     data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, short   data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, byte    data,  boolean real);
    public void mxSetAt(NativePtr array, int idx, char    data);
    public void mxSetAt(NativePtr array, int idx, boolean data);
    public void mxSetCell(NativePtr array, int idx, Object data);
    public Object mxGetObjectAt(NativePtr array, int idx, boolean real);
    public double  mxGetDoubleAt(NativePtr array, int idx, boolean real);
    public float   mxGetFloatAt( NativePtr array, int idx, boolean real);
    public long    mxGetLongAt(  NativePtr array, int idx, boolean real);
    public int     mxGetIntAt(   NativePtr array, int idx, boolean real);
    public short   mxGetShortAt( NativePtr array, int idx, boolean real);
    public byte    mxGetByteAt(  NativePtr array, int idx, boolean real);
    public char    mxGetCharAt(  NativePtr array, int idx);
    public boolean mxGetBooleanAt( NativePtr array, int idx);
    public Object mxGetCell(NativePtr array, int idx);
    /**
     * Each getter returns the native int code for one class. Compare mxGetClassID results against
     * these instead of fixed numbers, because the codes come from the native side.
     */
    public int mxGetUnknownClassID();
    public int mxGetCellClassID();
    public int mxGetStructClassID();
    public int mxGetLogicalClassID();
    public int mxGetCharClassID();
    public int mxGetDoubleClassID();
    public int mxGetSingleClassID();
    public int mxGetInt8ClassID();
    public int mxGetUint8ClassID();
    public int mxGetInt16ClassID();
    public int mxGetUint16ClassID();
    public int mxGetInt32ClassID();
    public int mxGetUint32ClassID();
    public int mxGetInt64ClassID();
    public int mxGetUint64ClassID();
    public int mxGetFunctionClassID();
    public int mxGetOpaqueClassID();
    public int mxGetObjectClassID();

    /**
     * The two codes accepted by the complexity parameters above.
     */
    public int mxGetRealID();
    public int mxGetComplexID();
    
    public double mxGetEps();
    public double mxGetInf();
    public double mxGetNaN();
    public boolean mxIsFinite(double num);
    public boolean mxIsInf(double num);
    /**
     * NaN never equals itself, so == cannot detect it and mxIsNaN is needed.
     */
    public boolean mxIsNaN(double num);
    
    /**
     * Takes one of the class-ID codes above.
     */
    public int mxGetElementSize(int classID);
   
    // Array utility methods
    public NativePtr jObject2mJava(Object value) throws MWException;
    /**
     * Inverse of jObject2mJava; together they move a Java object to and from a native handle, and
     * either can throw MWException.
     */
    public Object mJava2jObject(NativePtr mJavaObj) throws MWException;
}
