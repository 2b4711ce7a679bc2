/*
 * Stand-in for the native runtime library behind NativeMCR: not the real runtime. It holds the
 * arrays (stored and serialized by mfl-core, the MAT-file library), keeps component instance
 * state and calls functions. It has no interpreter for compiled code: the web-figure functions
 * are a plain renderer stand-in, and any other function gives back copies of its inputs.
 * Registered through META-INF/services/com.mathworks.toolbox.javabuilder.NativeMCR.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.format.Mat5File;
import us.hebi.matlab.mat.format.Mat5Serializable;
import us.hebi.matlab.mat.format.Mat5WriteUtil;
import us.hebi.matlab.mat.types.AbstractArray;
import us.hebi.matlab.mat.types.Array;
import us.hebi.matlab.mat.types.Cell;
import us.hebi.matlab.mat.types.Char;
import us.hebi.matlab.mat.types.JavaObject;
import us.hebi.matlab.mat.types.MatFile;
import us.hebi.matlab.mat.types.MatlabType;
import us.hebi.matlab.mat.types.Matrix;
import us.hebi.matlab.mat.types.Opaque;
import us.hebi.matlab.mat.types.Sink;
import us.hebi.matlab.mat.types.Sinks;
import us.hebi.matlab.mat.types.Sources;
import us.hebi.matlab.mat.types.Struct;

public class NativeMCRStandIn implements NativeMCR {

    // Class ids and complexities, in the runtime's numbering.
    private static final int UNKNOWN = 0, CELL = 1, STRUCT = 2, LOGICAL = 3, CHAR = 4,
        DOUBLE = 6, SINGLE = 7, INT8 = 8, UINT8 = 9, INT16 = 10, UINT16 = 11, INT32 = 12,
        UINT32 = 13, INT64 = 14, UINT64 = 15, FUNCTION = 16, OPAQUE = 17, OBJECT = 18;
    private static final int REAL = 0, COMPLEX = 1;

    /** Storage type of each numeric class id. */
    private static final MatlabType[] TYPES = new MatlabType[19];
    /** Java element type of each class id, for toArray and getData. */
    private static final Class<?>[] JAVA_TYPES = new Class<?>[19];
    /** Bytes per element of each class id. */
    private static final int[] SIZES = { 0, 8, 8, 1, 2, 0, 8, 4, 1, 1, 2, 2, 4, 4, 8, 8, 8, 8, 8 };
    /** Range of each integer class id. */
    private static final long[] MIN = new long[19], MAX = new long[19];

    static {
        MatlabType[] types = { MatlabType.Double, MatlabType.Single, MatlabType.Int8, MatlabType.UInt8,
            MatlabType.Int16, MatlabType.UInt16, MatlabType.Int32, MatlabType.UInt32, MatlabType.Int64,
            MatlabType.UInt64 };
        Class<?>[] javaTypes = { double.class, float.class, byte.class, byte.class, short.class,
            short.class, int.class, int.class, long.class, long.class };
        long[] min = { 0, 0, Byte.MIN_VALUE, 0, Short.MIN_VALUE, 0, Integer.MIN_VALUE, 0, Long.MIN_VALUE, 0 };
        long[] max = { 0, 0, Byte.MAX_VALUE, 0xffL, Short.MAX_VALUE, 0xffffL, Integer.MAX_VALUE,
            0xffffffffL, Long.MAX_VALUE, Long.MAX_VALUE };
        for (int i = 0; i < types.length; i++) {
            TYPES[DOUBLE + i] = types[i];
            JAVA_TYPES[DOUBLE + i] = javaTypes[i];
            MIN[DOUBLE + i] = min[i];
            MAX[DOUBLE + i] = max[i];
        }
        JAVA_TYPES[LOGICAL] = boolean.class;
        JAVA_TYPES[CHAR] = char.class;
    }

    /** The arrays, by handle. */
    private final Map<Long, Array> fArrays = new ConcurrentHashMap<Long, Array>();
    /** The allocated non-zeros of each sparse array, by handle. */
    private final Map<Long, Integer> fSparse = new ConcurrentHashMap<Long, Integer>();
    /** The component name of each component data, by handle. */
    private final Map<Long, String> fComponents = new ConcurrentHashMap<Long, String>();
    /** Whether each component instance is running, by handle. */
    private final Map<Long, Boolean> fInstances = new ConcurrentHashMap<Long, Boolean>();
    private final AtomicLong fNextHandle = new AtomicLong(1);
    private final AtomicInteger fShutdownLocks = new AtomicInteger();

    // ---------------------------------------------------------------- handles

    private NativePtr handle(Array array) {
        long id = fNextHandle.getAndIncrement();
        fArrays.put(id, array);
        return new NativePtr(id);
    }

    private NativePtr sparseHandle(Array array, int allocated) {
        NativePtr ptr = handle(array);
        fSparse.put(ptr.get(), Math.max(allocated, countNonZeros(array)));
        return ptr;
    }

    private Array array(NativePtr ptr) {
        Array array = fArrays.get(ptr.get());
        if (null == array) {
            throw new IllegalStateException("Invalid or disposed array handle");
        }
        return array;
    }

    private boolean isSparse(NativePtr ptr) {
        return fSparse.containsKey(ptr.get());
    }

    /**
     * Wraps the handle in the MWArray class that matches its array; a Java object is handed out
     * as itself (a function handle) or in an MWJavaObjectRef, and its handle is released.
     */
    private Object toMWArray(NativePtr ptr) {
        Array array = array(ptr);
        if (array instanceof JavaRef || array instanceof JavaObject) {
            mxDestroyArray(ptr);
            Object object = javaObject(array);
            return (object instanceof MWFunctionHandle) ? object : new MWJavaObjectRef(object);
        }
        return MWUtil.ArrayPtr2MWArray(new ArrayPtr(ptr));
    }

    private static Object javaObject(Array array) {
        try {
            return (array instanceof JavaRef) ? ((JavaRef) array).fObject : ((JavaObject) array).instantiateObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot restore the Java object: " + e, e);
        }
    }

    // ---------------------------------------------------------------- classes and creation

    private static int classOf(Array array) {
        if (array instanceof JavaRef) {
            return (((JavaRef) array).fObject instanceof MWFunctionHandle) ? FUNCTION : OPAQUE;
        }
        switch (array.getType()) {
            case Cell: return CELL;
            case Structure: return STRUCT;
            case Character: return CHAR;
            case Function: return FUNCTION;
            case Opaque: return OPAQUE;
            case Object: return OBJECT;
            case Sparse: return ((Matrix) array).isLogical() ? LOGICAL : DOUBLE;
            default:
                if (((Matrix) array).isLogical()) {
                    return LOGICAL;
                }
                for (int id = DOUBLE; id <= UINT64; id++) {
                    if (TYPES[id] == array.getType()) {
                        return id;
                    }
                }
                return UNKNOWN;
        }
    }

    private static boolean isNumeric(int classID) {
        return DOUBLE <= classID && classID <= UINT64;
    }

    /** A zero-filled array of the class; unknown and other classes give double. */
    private static Array create(int[] dims, int classID, boolean complex) {
        switch (classID) {
            case CELL: return Mat5.newCell(dims);
            case STRUCT: return Mat5.newStruct(dims);
            case CHAR: return Mat5.newChar(dims);
            case LOGICAL: return Mat5.newLogical(dims);
            default:
                MatlabType type = isNumeric(classID) ? TYPES[classID] : MatlabType.Double;
                return complex ? Mat5.newComplex(dims, type) : Mat5.newMatrix(dims, type);
        }
    }

    private static Array copy(Array array) {
        Array copy;
        int n = array.getNumElements();
        if (array instanceof JavaRef || array instanceof Opaque) {
            return array;
        } else if (array instanceof Struct) {
            Struct from = (Struct) array;
            Struct to = Mat5.newStruct(array.getDimensions());
            for (String field : from.getFieldNames()) {
                for (int i = 0; i < n; i++) {
                    to.set(field, i, copy(from.get(field, i)));
                }
            }
            copy = to;
        } else if (array instanceof Cell) {
            copy = Mat5.newCell(array.getDimensions());
            for (int i = 0; i < n; i++) {
                ((Cell) copy).set(i, copy(((Cell) array).get(i)));
            }
        } else {
            copy = create(array.getDimensions(), classOf(array), isComplex(array));
            copyElements(array, copy, true);
            copyElements(array, copy, false);
        }
        return copy;
    }

    private static boolean isComplex(Array array) {
        return (array instanceof Matrix) && ((Matrix) array).isComplex();
    }

    private static void copyElements(Array from, Array to, boolean real) {
        if (real || (isComplex(from) && isComplex(to))) {
            for (int i = 0; i < Math.min(from.getNumElements(), to.getNumElements()); i++) {
                setElement(to, i, element(from, i, real), real);
            }
        }
    }

    // ---------------------------------------------------------------- Java values to arrays

    /**
     * Converts a value as the MWArray constructors and setters pass it: an MWArray (copied), an
     * MWJavaObjectRef or another Java object (held by reference), or Java data, nested arrays of
     * primitives, their boxes or strings, laid out with the first Java index as the first
     * dimension. An Object[] of other values becomes a cell row. The class comes from the data
     * when the class id given is not that of numeric, logical or char data.
     */
    private Array convert(Object value, Object imag, int classID) {
        if (value instanceof MWBuiltinArray) {
            return copy(array(((MWBuiltinArray) value).getPtr().getValue()));
        } else if (value instanceof MWJavaObjectRef) {
            return new JavaRef(((MWJavaObjectRef) value).get());
        } else if (value instanceof MWArray) {
            return new JavaRef(value);
        } else if (null == value) {
            return create(new int[] { 0, 0 }, (UNKNOWN == classID) ? DOUBLE : classID, false);
        }
        value = stringsToChars(value);
        Class<?> leaf = value.getClass();
        while (leaf.isArray()) {
            leaf = leaf.getComponentType();
        }
        int inferred = classOfJava(leaf);
        if (inferred == UNKNOWN) {
            if (!(value instanceof Object[])) {
                return new JavaRef(value);
            }
            Object[] values = (Object[]) value;
            Cell cell = Mat5.newCell(1, values.length);
            for (int i = 0; i < values.length; i++) {
                cell.set(i, convert(values[i], null, UNKNOWN));
            }
            return cell;
        }
        int[] dims = javaDims(value);
        Array result = create(dims, (null == JAVA_TYPES[classID]) ? inferred : classID, null != imag);
        fill(result, value, dims, true);
        if (null != imag) {
            fill(result, stringsToChars(imag), dims, false);
        }
        return result;
    }

    private static int classOfJava(Class<?> type) {
        if (type == double.class || type == Double.class) return DOUBLE;
        if (type == float.class || type == Float.class) return SINGLE;
        if (type == byte.class || type == Byte.class) return INT8;
        if (type == short.class || type == Short.class) return INT16;
        if (type == int.class || type == Integer.class) return INT32;
        if (type == long.class || type == Long.class) return INT64;
        if (type == boolean.class || type == Boolean.class) return LOGICAL;
        if (type == char.class || type == Character.class) return CHAR;
        return UNKNOWN;
    }

    /** Turns a String into a char[], and a String[] into rows of chars padded with blanks. */
    private static Object stringsToChars(Object value) {
        if (value instanceof String) {
            return ((String) value).toCharArray();
        } else if (value instanceof String[]) {
            String[] rows = (String[]) value;
            int width = 0;
            for (String row : rows) {
                width = Math.max(width, row.length());
            }
            char[][] chars = new char[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                chars[i] = String.format("%-" + Math.max(1, width) + "s", rows[i]).substring(0, width).toCharArray();
            }
            return chars;
        }
        return value;
    }

    /** Dimensions of nested Java data; a one-dimensional array is a row, a scalar is 1 x 1. */
    private static int[] javaDims(Object value) {
        List<Integer> dims = new ArrayList<Integer>();
        for (Object level = value; null != level && level.getClass().isArray(); ) {
            int length = java.lang.reflect.Array.getLength(level);
            dims.add(length);
            level = (0 < length) ? java.lang.reflect.Array.get(level, 0) : null;
        }
        while (dims.size() < 2) {
            dims.add(0, 1);
        }
        int[] result = new int[dims.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = dims.get(i);
        }
        return result;
    }

    private static void fill(Array target, Object value, int[] dims, boolean real) {
        int depth = 0;
        for (Class<?> type = value.getClass(); type.isArray(); type = type.getComponentType()) {
            depth++;
        }
        walk(value, dims.length - depth, 0, strides(dims), false, (index, leaf) -> {
            setElement(target, index, leaf, real);
            return leaf;
        });
    }

    private interface Visitor {
        Object visit(int index, Object leaf);
    }

    /**
     * Visits each leaf of nested Java arrays with its column-major index; when write is true, the
     * visitor's result replaces the leaf.
     */
    private static void walk(Object node, int dim, int index, int[] strides, boolean write, Visitor visitor) {
        if (!node.getClass().isArray()) {
            visitor.visit(index, node);
            return;
        }
        for (int i = 0; i < java.lang.reflect.Array.getLength(node); i++) {
            Object child = java.lang.reflect.Array.get(node, i);
            if (null != child && child.getClass().isArray()) {
                walk(child, dim + 1, index + i * strides[dim], strides, write, visitor);
            } else {
                Object leaf = visitor.visit(index + i * strides[dim], child);
                if (write) {
                    java.lang.reflect.Array.set(node, i, leaf);
                }
            }
        }
    }

    private static int[] strides(int[] dims) {
        int[] strides = new int[dims.length];
        for (int i = 0, stride = 1; i < dims.length; stride *= dims[i], i++) {
            strides[i] = stride;
        }
        return strides;
    }

    // ---------------------------------------------------------------- elements

    /** The element as a box of its class: Double, Float, Byte, Short, Integer, Long, Boolean or Character. */
    private static Object element(Array array, int index, boolean real) {
        if (array instanceof Char) {
            return ((Char) array).getChar(index);
        } else if (!(array instanceof Matrix)) {
            throw new IllegalArgumentException("Not a numeric, logical or char array");
        }
        return element(array, index, real, JAVA_TYPES[classOf(array)]);
    }

    private static Object box(double value, long integral, Class<?> type) {
        if (type == double.class) return value;
        if (type == float.class) return (float) value;
        if (type == long.class) return integral;
        if (type == int.class) return (int) integral;
        if (type == short.class) return (short) integral;
        if (type == byte.class) return (byte) integral;
        if (type == boolean.class) return 0 != value;
        return (char) integral;
    }

    private static double number(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Character) {
            return (Character) value;
        }
        return ((Number) value).doubleValue();
    }

    /** The element converted to a Java type. */
    private static Object element(Array array, int index, boolean real, Class<?> type) {
        if (array instanceof Matrix && !((Matrix) array).isLogical()) {
            Matrix matrix = (Matrix) array;
            return box(real ? matrix.getDouble(index) : matrix.getImaginaryDouble(index),
                       real ? matrix.getLong(index) : matrix.getImaginaryLong(index), type);
        } else if (array instanceof Matrix) {
            int bit = (real && ((Matrix) array).getBoolean(index)) ? 1 : 0;
            return box(bit, bit, type);
        }
        double number = number(element(array, index, real));
        return box(number, (long) number, type);
    }

    /** Stores a Boolean, Character or Number, rounded and saturated for integer classes. */
    private static void setElement(Array array, int index, Object value, boolean real) {
        if (array instanceof Char) {
            ((Char) array).setChar(index, (value instanceof Character) ? (Character) value : (char) number(value));
            return;
        }
        Matrix matrix = (Matrix) array;
        int classID = classOf(array);
        double number = number(value);
        if (LOGICAL == classID) {
            matrix.setBoolean(index, 0 != number);
        } else if (DOUBLE == classID || SINGLE == classID) {
            if (real) {
                matrix.setDouble(index, (SINGLE == classID) ? (float) number : number);
            } else {
                matrix.setImaginaryDouble(index, (SINGLE == classID) ? (float) number : number);
            }
        } else {
            long integral = (value instanceof Long) ? (Long) value
                : Double.isNaN(number) ? 0 : (long) (Math.signum(number) * Math.floor(Math.abs(number) + 0.5));
            integral = Math.max(MIN[classID], Math.min(MAX[classID], integral));
            if (real) {
                matrix.setLong(index, integral);
            } else {
                matrix.setImaginaryLong(index, integral);
            }
        }
    }

    /** Nested Java arrays of the type, shaped like the array's dimensions. */
    private static Object nested(Array array, Class<?> type, boolean real) {
        int[] dims = array.getDimensions();
        Object result = java.lang.reflect.Array.newInstance(type, dims);
        if (0 < array.getNumElements()) {
            walk(result, 0, 0, strides(dims), true, (index, leaf) -> element(array, index, real, type));
        }
        return result;
    }

    /** A flat column-major Java array of the type. */
    private static Object flat(Array array, Class<?> type, boolean real) {
        Object result = java.lang.reflect.Array.newInstance(type, array.getNumElements());
        for (int i = 0; i < array.getNumElements(); i++) {
            java.lang.reflect.Array.set(result, i, element(array, i, real, type));
        }
        return result;
    }

    private static boolean isNonZero(Array array, int index) {
        return 0 != number(element(array, index, true)) || 0 != number(element(array, index, false));
    }

    private static int countNonZeros(Array array) {
        int count = 0;
        for (int i = 0; i < array.getNumElements(); i++) {
            if (isNonZero(array, i)) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- cells and structs

    private static Array getSlot(Array array, int index) {
        if (array instanceof Cell) {
            return ((Cell) array).get(index);
        }
        Struct struct = (Struct) array;
        List<String> fields = struct.getFieldNames();
        return struct.get(fields.get(index % fields.size()), index / fields.size());
    }

    private void setSlot(Array array, int index, Object value) {
        Array converted = convert(value, null, UNKNOWN);
        if (array instanceof Cell) {
            ((Cell) array).set(index, converted);
        } else {
            Struct struct = (Struct) array;
            List<String> fields = struct.getFieldNames();
            struct.set(fields.get(index % fields.size()), index / fields.size(), converted);
        }
    }

    private static int fieldNumber(Array array, String fieldName) {
        int field = ((Struct) array).getFieldNames().indexOf(fieldName);
        if (field < 0) {
            throw new IllegalArgumentException("Reference to non-existent field '" + fieldName + "'");
        }
        return field;
    }

    // ---------------------------------------------------------------- display

    private static String display(Array array, boolean sparse) {
        int[] dims = array.getDimensions();
        int rows = dims[0];
        int columns = (0 == rows) ? 0 : array.getNumElements() / rows;
        if (array instanceof JavaRef || array instanceof JavaObject) {
            return String.valueOf(javaObject(array));
        } else if (0 == array.getNumElements()) {
            return (array instanceof Char) ? "" : (array instanceof Cell) ? "{}" : "[]";
        } else if (array instanceof Struct) {
            StringBuilder text = new StringBuilder();
            if (1 == array.getNumElements()) {
                for (String field : ((Struct) array).getFieldNames()) {
                    text.append(text.length() > 0 ? "\n" : "").append(field).append(": ")
                        .append(describe(((Struct) array).get(field, 0)));
                }
                return text.toString();
            }
            text.append(size(dims)).append(" struct array with fields:");
            for (String field : ((Struct) array).getFieldNames()) {
                text.append("\n").append(field);
            }
            return text.toString();
        } else if (array instanceof Opaque) {
            return "[" + size(dims) + " " + ((Opaque) array).getClassName() + "]";
        }
        boolean decimals = false;
        for (int i = 0; !(array instanceof Cell) && i < array.getNumElements(); i++) {
            for (boolean real : new boolean[] { true, false }) {
                double value = number(element(array, i, real));
                decimals |= Double.isFinite(value) && value != Math.rint(value);
            }
        }
        StringBuilder text = new StringBuilder();
        if (sparse) {
            for (int i = 0; i < array.getNumElements(); i++) {
                if (isNonZero(array, i)) {
                    text.append(text.length() > 0 ? "\n" : "").append("(").append(i % rows + 1).append(",")
                        .append(i / rows + 1).append(") ").append(value(array, i, decimals));
                }
            }
            return text.toString();
        }
        int pageSize = rows * ((2 < dims.length) ? dims[1] : columns);
        for (int page = 0; page * pageSize < array.getNumElements(); page++) {
            if (2 < dims.length) {
                text.append(0 < page ? "\n\n" : "").append("(:,:,").append(page + 1).append(") =\n");
            }
            for (int row = 0; row < rows; row++) {
                text.append(0 < row ? "\n" : "");
                for (int column = 0; column < pageSize / rows; column++) {
                    int index = page * pageSize + column * rows + row;
                    if (array instanceof Char) {
                        text.append(((Char) array).getChar(index));
                    } else {
                        // Columns are joined by one blank, where MATLAB's display pads each column
                        // to a common width.
                        text.append(0 < column ? " " : "").append((array instanceof Cell)
                            ? describe(((Cell) array).get(index)) : value(array, index, decimals));
                    }
                }
            }
        }
        return text.toString();
    }

    private static String value(Array array, int index, boolean decimals) {
        String real = format(number(element(array, index, true)), decimals);
        if (!isComplex(array)) {
            return real;
        }
        double imag = number(element(array, index, false));
        return real + (imag < 0 ? " - " : " + ") + format(Math.abs(imag), decimals) + "i";
    }

    private static String format(double value, boolean decimals) {
        if (Double.isNaN(value)) {
            return "NaN";
        } else if (Double.isInfinite(value)) {
            return (value < 0) ? "-Inf" : "Inf";
        }
        // Non-integral data shows every element with four decimals, without the common scale
        // factor that MATLAB's short format uses for wide ranges.
        return decimals ? String.format("%.4f", value) : String.format("%.0f", value);
    }

    /** How an element of a cell or a field of a struct shows. */
    private static String describe(Array array) {
        int classID = classOf(array);
        if (array instanceof Char && 1 == array.getDimensions()[0]) {
            return "'" + display(array, false) + "'";
        } else if ((array instanceof Matrix) && 1 == array.getNumElements()) {
            return "[" + display(array, false) + "]";
        } else if (0 == array.getNumElements() && !(array instanceof Cell)) {
            return "[]";
        }
        String name = (array instanceof Cell) ? "cell" : (array instanceof Struct) ? "struct"
            : (array instanceof Char) ? "char" : (array instanceof Matrix) ? ((LOGICAL == classID) ? "logical" : TYPES[classID].toString())
            : ((Opaque) array).getClassName();
        return (array instanceof Cell) ? "{" + size(array.getDimensions()) + " cell}"
            : "[" + size(array.getDimensions()) + " " + name + "]";
    }

    private static String size(int[] dims) {
        StringBuilder text = new StringBuilder();
        for (int dim : dims) {
            text.append(0 < text.length() ? "x" : "").append(dim);
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- component interface

    public NativePtr mclGetActiveMCR() {
        // Throws here, where the runtime returns the handle of its active instance.
        throw new UnsupportedOperationException("mclGetActiveMCR");
    }

    /**
     * Calls a function: the web-figure functions render a plain figure, any other function gives
     * back copies of its inputs. NativePtr.NULL is the running session.
     */
    public boolean mclFeval(NativePtr mcr, String functionName, int NArgOut, ListIterator plhs,
                            int NArgIn, ListIterator prhs) throws MWException {
        if (!NativePtr.NULL.equals(mcr) && !Boolean.TRUE.equals(fInstances.get(mcr.get()))) {
            throw new MWException("The component instance has been terminated");
        }
        List<NativePtr> inputs = new ArrayList<NativePtr>();
        for (int i = 0; i < NArgIn; i++) {
            Object input = prhs.next();
            inputs.add((input instanceof MWBuiltinArray) ? mxDuplicateArray(((MWBuiltinArray) input).getPtr().getValue())
                                                         : handle(convert(input, null, UNKNOWN)));
        }
        List<NativePtr> outputs = new ArrayList<NativePtr>();
        try {
            if ("savewebfigure".equals(functionName)) {
                // A figure is white, 560 x 420, seen from azimuth 0 and elevation 90; its data is
                // its colour.
                outputs.add(handle(convert(new double[] { 1, 1, 1 }, null, DOUBLE)));
                for (double value : new double[] { 560, 420, 0, 90 }) {
                    outputs.add(handle(Mat5.newScalar(value)));
                }
                outputs.add(handle(convert(new double[] { 1, 1, 1 }, null, DOUBLE)));
            } else if ("openwebfigure".equals(functionName)) {
                outputs.add(handle(Mat5.newScalar(1)));
            } else if ("renderwebfigure".equals(functionName)) {
                outputs.add(render(array(inputs.get(1)), array(inputs.get(2))));
                outputs.add(mxDuplicateArray(inputs.get(0)));
            } else if (!"closewebfigure".equals(functionName)) {
                outputs.addAll(inputs);
                inputs.clear();
            }
            for (int i = 0; i < NArgOut; i++) {
                // Outputs past those made here come back as empty 0 x 0 doubles, where the runtime
                // raises an error when a function gives fewer outputs than asked for.
                NativePtr output = (i < outputs.size()) ? outputs.set(i, null) : handle(Mat5.newMatrix(0, 0));
                plhs.next();
                plhs.set(toMWArray(output));
            }
        } finally {
            // Handles not handed out as outputs are released.
            inputs.addAll(outputs);
            for (NativePtr ptr : inputs) {
                if (null != ptr) {
                    mxDestroyArray(ptr);
                }
            }
        }
        return true;
    }

    /** A height x width x 3 uint8 image in the figure's colour, at the size the parameters ask for. */
    private NativePtr render(Array params, Array figure) {
        Struct struct = (Struct) params;
        int[] size = { 420, 560 };
        String[] names = { "height", "width" };
        for (int i = 0; i < names.length; i++) {
            if (struct.getFieldNames().contains(names[i])) {
                size[i] = Math.max(1, (int) Math.round(number(element(struct.get(names[i]), 0, true))));
            }
        }
        Matrix image = Mat5.newMatrix(new int[] { size[0], size[1], 3 }, MatlabType.UInt8);
        int plane = size[0] * size[1];
        for (int channel = 0; channel < 3; channel++) {
            double value = number(element(figure, channel, true)) * 255;
            for (int i = channel * plane; i < (channel + 1) * plane; i++) {
                setElement(image, i, value, true);
            }
        }
        return handle(image);
    }

    public NativePtr mclInitializeComponentInstance(NativePtr componentData, boolean inlineSecuritySupported,
                                                   String repositoryPath, InputStream repositoryStream,
                                                   int WithJVM) throws MWException {
        if (null != repositoryStream) {
            File folder = (null == repositoryPath || repositoryPath.isEmpty())
                ? new File(new File(System.getProperty("java.io.tmpdir"), "mcrCache"), fComponents.get(componentData.get()))
                : new File(repositoryPath);
            extract(repositoryStream, folder);
        }
        long id = fNextHandle.getAndIncrement();
        fInstances.put(id, Boolean.TRUE);
        return new NativePtr(id);
    }

    /** Extracts the CTF archive, a zip, into the folder. */
    private static void extract(InputStream archive, File folder) throws MWException {
        try {
            ZipInputStream zip = new ZipInputStream(archive);
            for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new MWException("Archive entry outside the extract location: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    zip.transferTo(out);
                }
            }
        } catch (IOException e) {
            throw new MWException("Cannot extract the component archive: " + e.getMessage());
        }
    }

    public boolean mclTerminateInstance(NativePtr componentInstance) {
        return null != fInstances.replace(componentInstance.get(), Boolean.FALSE);
    }

    public NativePtr mclCreateComponentData(byte[] flist, String header, String headerResource,
                                            byte[] dataArchive, String[] cppOptions, String[] linkOptions,
                                            String[] jars, String[] archiveNames, String[] cppPaths,
                                            String libraries, String mainClass, String[] exportedSymbols) {
        long id = fNextHandle.getAndIncrement();
        fComponents.put(id, (null != archiveNames && 0 < archiveNames.length) ? archiveNames[0] : "component");
        return new NativePtr(id);
    }

    public void mclDestroyComponentData(NativePtr componentData) {
        fComponents.remove(componentData.get());
    }

    /**
     * Returns at once, where the runtime blocks until the open figure windows are closed.
     */
    public void mclWaitForFiguresToDie(NativePtr mcr) {
        // The stand-in shows no figures.
    }

    /**
     * Nothing reads this counter, so shutdown is never held off as it is in the runtime.
     */
    public void mclInhibitShutdown() {
        fShutdownLocks.incrementAndGet();
    }

    public void mclUninhibitShutdown() {
        fShutdownLocks.decrementAndGet();
    }

    public void lock() {
        throw new UnsupportedOperationException("lock");
    }

    public void unlock() {
        throw new UnsupportedOperationException("unlock");
    }

    // ---------------------------------------------------------------- array interface

    public NativePtr mxDuplicateArray(NativePtr prhs) {
        Array copy = copy(array(prhs));
        return isSparse(prhs) ? sparseHandle(copy, fSparse.get(prhs.get())) : handle(copy);
    }

    public boolean mxIsIdentical(NativePtr prhs1, NativePtr prhs2) {
        return identical(array(prhs1), array(prhs2)) && isSparse(prhs1) == isSparse(prhs2);
    }

    /** Same class, dimensions, complexity and values; Java objects are the same object. */
    private static boolean identical(Array first, Array second) {
        if (first instanceof Opaque || second instanceof Opaque) {
            return first.equals(second);
        } else if (classOf(first) != classOf(second) || isComplex(first) != isComplex(second)
                   || !Arrays.equals(first.getDimensions(), second.getDimensions())) {
            return false;
        } else if (first instanceof Cell || first instanceof Struct) {
            int fields = 1;
            if (first instanceof Struct) {
                fields = ((Struct) first).getFieldNames().size();
                if (!((Struct) first).getFieldNames().equals(((Struct) second).getFieldNames())) {
                    return false;
                }
            }
            for (int i = 0; i < first.getNumElements() * fields; i++) {
                if (!identical(getSlot(first, i), getSlot(second, i))) {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < first.getNumElements(); i++) {
            if (!element(first, i, true).equals(element(second, i, true))
                || !element(first, i, false).equals(element(second, i, false))) {
                return false;
            }
        }
        return true;
    }

    /** Compares element by element, then by number of elements. */
    public int mxCompareArray(NativePtr prhs1, NativePtr prhs2) {
        Array first = array(prhs1), second = array(prhs2);
        boolean numbers = (first instanceof Matrix || first instanceof Char) && (second instanceof Matrix || second instanceof Char);
        if (!numbers) {
            return Integer.signum(display(first, false).compareTo(display(second, false)));
        }
        for (int i = 0; i < Math.min(first.getNumElements(), second.getNumElements()); i++) {
            int result = Double.compare(number(element(first, i, true)), number(element(second, i, true)));
            if (0 != result) {
                return Integer.signum(result);
            }
        }
        return Integer.signum(first.getNumElements() - second.getNumElements());
    }

    public int mxGetHashValue(NativePtr prhs1) {
        Array array = array(prhs1);
        return Objects.hash(classOf(array), Arrays.hashCode(array.getDimensions()), display(array, false));
    }

    public String mxArrayToString(NativePtr array) {
        return display(array(array), isSparse(array));
    }

    public boolean mxIsSparse(NativePtr array) {
        array(array);
        return isSparse(array);
    }

    public boolean mxIsComplex(NativePtr array) {
        return isComplex(array(array));
    }

    public boolean mxIsEmpty(NativePtr array) {
        return 0 == array(array).getNumElements();
    }

    public void mxDestroyArray(NativePtr array) {
        fArrays.remove(array.get());
        fSparse.remove(array.get());
    }

    public void mxDestroyArray(byte[] bytes) {
        // Serialized arrays hold nothing in the stand-in.
    }

    public int mxGetClassID(NativePtr array) {
        return classOf(array(array));
    }

    public int mxGetNumberOfDimensions(NativePtr array) {
        return array(array).getNumDimensions();
    }

    public int[] mxGetDimensions(NativePtr array) {
        return array(array).getDimensions().clone();
    }

    public int mxGetNumberOfElements(NativePtr array) {
        return array(array).getNumElements();
    }

    public int mxGetNumberOfNonZeros(NativePtr array) {
        return isSparse(array) ? countNonZeros(array(array)) : array(array).getNumElements();
    }

    public int mxGetAllocatedNonZeros(NativePtr array) {
        return isSparse(array) ? fSparse.get(array.get()) : array(array).getNumElements();
    }

    public int mxGetNumberOfFields(NativePtr array) {
        Array value = array(array);
        return (value instanceof Struct) ? ((Struct) value).getFieldNames().size() : 0;
    }

    public int mxGetFieldNumber(NativePtr array, String fieldName) {
        return ((Struct) array(array)).getFieldNames().indexOf(fieldName);
    }

    public String[] mxGetFieldNames(NativePtr array) {
        Array value = array(array);
        return (value instanceof Struct) ? ((Struct) value).getFieldNames().toArray(new String[0]) : new String[0];
    }

    /** Reads MAT-file bytes written by mxSerialize; a variable named "sparse" is a sparse array. */
    public NativePtr mxDeserialize(byte[] bytes) {
        try {
            MatFile.Entry entry = Mat5.newReader(Sources.wrap(bytes)).readMat().getEntries().iterator().next();
            return "sparse".equals(entry.getName()) ? sparseHandle(entry.getValue(), 0) : handle(entry.getValue());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] mxSerialize(NativePtr ptr) {
        Mat5File file = Mat5.newMatFile();
        file.addArray(isSparse(ptr) ? "sparse" : "array", array(ptr));
        ByteBuffer buffer = ByteBuffer.allocate((int) file.getUncompressedSerializedSize());
        try {
            file.writeTo(Sinks.wrap(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public NativePtr mxCreateSharedCopy(NativePtr ptr) {
        return mxDuplicateArray(ptr);
    }

    public NativePtr mxCreateEmptyArray(int classID) {
        return handle(create(new int[] { 0, 0 }, classID, false));
    }

    /** The zero-based offset of one-based subscripts. */
    public int mxCalcSingleSubscript(NativePtr array, int[] indices) {
        return offset(array(array).getDimensions(), indices, 0);
    }

    private static int offset(int[] dims, int[] subscripts, int first) {
        int offset = 0;
        for (int i = first, stride = 1; i < subscripts.length; i++) {
            int dim = (i - first < dims.length) ? dims[i - first] : 1;
            if (subscripts[i] < 1 || (subscripts[i] > dim && i < subscripts.length - 1)) {
                throw new IndexOutOfBoundsException("Index exceeds matrix dimensions");
            }
            offset += (subscripts[i] - 1) * stride;
            stride *= dim;
        }
        if (offset >= AbstractArray.getNumElements(dims)) {
            throw new IndexOutOfBoundsException("Index exceeds matrix dimensions");
        }
        return offset;
    }

    /** Subscripts of a struct's slots: the field number first, then the element's subscripts. */
    public int mxCalcStructSingleSubscript(NativePtr array, int[] indices) {
        Array struct = array(array);
        int fields = ((Struct) struct).getFieldNames().size();
        if (indices.length < 1 || indices[0] < 1 || indices[0] > fields) {
            throw new IndexOutOfBoundsException("Field index out of range");
        }
        return offset(struct.getDimensions(), indices, 1) * fields + indices[0] - 1;
    }

    public int mxCalcStructSingleSubscript(NativePtr array, String fieldName, int[] indices) {
        Array struct = array(array);
        return offset(struct.getDimensions(), indices, 0) * ((Struct) struct).getFieldNames().size()
            + fieldNumber(struct, fieldName);
    }

    public int mxCalcStructSingleSubscript(NativePtr array, String fieldName, int index) {
        Array struct = array(array);
        if (index < 1 || index > struct.getNumElements()) {
            throw new IndexOutOfBoundsException("Index exceeds matrix dimensions");
        }
        return (index - 1) * ((Struct) struct).getFieldNames().size() + fieldNumber(struct, fieldName);
    }

    public NativePtr mxObject2mxArray(Object data, Object complexData, int classID, int complexity) {
        return handle(convert(data, (COMPLEX == complexity) ? complexData : null, classID));
    }

    private NativePtr scalar(Object real, Object imag, int classID, int complexity) {
        return handle(convert(real, (COMPLEX == complexity) ? imag : null, classID));
    }

    public NativePtr mxScalar2mxArray(double real, double imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(float real, float imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(long real, long imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(int real, int imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(short real, short imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(byte real, byte imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxScalar2mxArray(char real, int classID) {
        return scalar(real, null, classID, REAL);
    }

    public NativePtr mxScalar2mxArray(boolean real, boolean imag, int classID, int complexity) {
        return scalar(real, imag, classID, complexity);
    }

    public NativePtr mxCreateArray(int[] dims, int classID, int complexity) {
        return handle(create(dims, classID, COMPLEX == complexity));
    }

    /** An array of the dimensions filled, column-major, from one-dimensional data. */
    public NativePtr mxCreateNumericArray(int[] dims, Object real, Object imag, int classID, int complexity) {
        Array data = convert(real, imag, classID);
        Array result = create(dims, classOf(data), COMPLEX == complexity);
        copyElements(data, result, true);
        copyElements(data, result, false);
        return handle(result);
    }

    public NativePtr mxCreateStructArray(int[] dims, String[] fieldNames) {
        Struct struct = Mat5.newStruct(dims);
        for (int i = 0; i < fieldNames.length && 0 < struct.getNumElements(); i++) {
            struct.set(fieldNames[i], 0, Mat5.newMatrix(0, 0));
        }
        return handle(struct);
    }

    /**
     * A sparse M x N array from one-based row and column indices and their values; values at the
     * same place add up. Sizes below zero are taken from the indices, and nzmax from the values.
     */
    public NativePtr mxCreateSparseMatrix(int[] rowBuffer, int[] colBuffer, Object real, Object imag,
                                          int M, int N, int nzmax, int classID, int complexity) {
        int rows = Math.max(M, 0), columns = Math.max(N, 0);
        for (int i = 0; null != rowBuffer && i < rowBuffer.length; i++) {
            rows = (M < 0) ? Math.max(rows, rowBuffer[i]) : rows;
            columns = (N < 0) ? Math.max(columns, colBuffer[i]) : columns;
        }
        Array values = convert(real, imag, classID);
        Array result = create(new int[] { rows, columns }, classOf(values), COMPLEX == complexity);
        for (int i = 0; null != rowBuffer && i < rowBuffer.length; i++) {
            int index = offset(result.getDimensions(), new int[] { rowBuffer[i], colBuffer[i] }, 0);
            int from = (1 == values.getNumElements()) ? 0 : i;
            for (boolean part : new boolean[] { true, false }) {
                if (part || isComplex(result)) {
                    setElement(result, index, number(element(result, index, part)) + number(element(values, from, part)), part);
                }
            }
        }
        return sparseHandle(result, nzmax);
    }

    /** A sparse array from full data, laid out as the data is. */
    public NativePtr mxCreateSparseMatrix(Object real, Object imag, int classID, int complexity) {
        return sparseHandle(convert(real, (COMPLEX == complexity) ? imag : null, classID), 0);
    }

    /** Nested Java arrays of the array's type (the real part when the flag is true). */
    public Object mxArray2ObjectArray(NativePtr array, boolean real) {
        Array value = array(array);
        int classID = classOf(value);
        if (null == JAVA_TYPES[classID]) {
            MWArray wrapped = (MWArray) toMWArray(handle(copy(value)));
            try {
                return wrapped.toArray();
            } finally {
                wrapped.dispose();
            }
        }
        return nested(value, JAVA_TYPES[classID], real);
    }

    public Object mxArrayToBooleanArray(NativePtr array, boolean real) {
        return nested(array(array), boolean.class, real);
    }

    public Object mxArrayToByteArray(NativePtr array, boolean real) {
        return nested(array(array), byte.class, real);
    }

    public Object mxArrayToCharArray(NativePtr array, boolean real) {
        return nested(array(array), char.class, real);
    }

    public Object mxArrayToDoubleArray(NativePtr array, boolean real) {
        return nested(array(array), double.class, real);
    }

    public Object mxArrayToFloatArray(NativePtr array, boolean real) {
        return nested(array(array), float.class, real);
    }

    public Object mxArrayToIntArray(NativePtr array, boolean real) {
        return nested(array(array), int.class, real);
    }

    public Object mxArrayToLongArray(NativePtr array, boolean real) {
        return nested(array(array), long.class, real);
    }

    public Object mxArrayToShortArray(NativePtr array, boolean real) {
        return nested(array(array), short.class, real);
    }

    public Object mxArrayToBooleanObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToBooleanObjectArray");
    }

    public Object mxArrayToByteObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToByteObjectArray");
    }

    public Object mxArrayToCharacterObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToCharacterObjectArray");
    }

    public Object mxArrayToDoubleObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToDoubleObjectArray");
    }

    public Object mxArrayToFloatObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToFloatObjectArray");
    }

    public Object mxArrayToIntegerObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToIntegerObjectArray");
    }

    public Object mxArrayToLongObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToLongObjectArray");
    }

    public Object mxArrayToShortObjectArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToShortObjectArray");
    }

    public Object mxArrayToStringArray(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxArrayToStringArray");
    }

    /** Flat column-major data of the array's type (the real part when the flag is true). */
    public Object mxGetData(NativePtr array, boolean real) {
        Array value = array(array);
        int classID = classOf(value);
        if (null == JAVA_TYPES[classID]) {
            throw new UnsupportedOperationException("getData is not supported for " + display(value, false));
        }
        return flat(value, JAVA_TYPES[classID], real);
    }

    public Object mxGetBooleanData(NativePtr array, boolean real) {
        return flat(array(array), boolean.class, real);
    }

    public Object mxGetByteData(NativePtr array, boolean real) {
        return flat(array(array), byte.class, real);
    }

    public Object mxGetDoubleData(NativePtr array, boolean real) {
        return flat(array(array), double.class, real);
    }

    public Object mxGetFloatData(NativePtr array, boolean real) {
        return flat(array(array), float.class, real);
    }

    public Object mxGetIntData(NativePtr array, boolean real) {
        return flat(array(array), int.class, real);
    }

    public Object mxGetLongData(NativePtr array, boolean real) {
        return flat(array(array), long.class, real);
    }

    public Object mxGetShortData(NativePtr array, boolean real) {
        return flat(array(array), short.class, real);
    }

    public Object mxGetCharData(NativePtr array, boolean real) {
        return flat(array(array), char.class, real);
    }

    public Object mxGetStringData(NativePtr array, boolean real) {
        throw new UnsupportedOperationException("mxGetStringData");
    }

    /** Replaces the real part, or the imaginary part when the flag is false, from column-major data. */
    public void mxSetData(NativePtr array, Object data, boolean real) {
        Array target = writable(array, real);
        Array values = convert(data, null, UNKNOWN);
        if (values.getNumElements() != target.getNumElements()) {
            throw new IllegalArgumentException("The data must have " + target.getNumElements() + " elements");
        }
        for (int i = 0; i < target.getNumElements(); i++) {
            setElement(target, i, element(values, i, true), real);
        }
    }

    /** The array, made complex first when its imaginary part is about to be written. */
    private Array writable(NativePtr ptr, boolean real) {
        Array array = array(ptr);
        if (!real && (array instanceof Matrix) && !isComplex(array)) {
            Array complex = create(array.getDimensions(), classOf(array), true);
            copyElements(array, complex, true);
            fArrays.put(ptr.get(), array = complex);
        }
        return array;
    }

    /** The column-major row (selector 0) or column (selector 1) indices, one-based, of the non-zeros. */
    public int[] mxGetIndexArray(NativePtr array, int selector) {
        Array value = array(array);
        int rows = value.getDimensions()[0];
        int[] indices = new int[countNonZeros(value)];
        for (int i = 0, k = 0; i < value.getNumElements(); i++) {
            if (isNonZero(value, i)) {
                indices[k++] = ((0 == selector) ? i % rows : i / rows) + 1;
            }
        }
        return indices;
    }

    public void mxSetAt(NativePtr array, int idx, Object data, boolean real) {
        Array target = array(array);
        if (target instanceof Cell || target instanceof Struct) {
            setSlot(target, idx, data);
        } else {
            boolean scalar = data instanceof Number || data instanceof Boolean || data instanceof Character;
            setElement(writable(array, real), idx, scalar ? data : element(convert(data, null, UNKNOWN), 0, true), real);
        }
    }

    public void mxSetAt(NativePtr array, int idx, double data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, float data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, long data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, int data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, short data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, byte data, boolean real) {
        setElement(writable(array, real), idx, data, real);
    }

    public void mxSetAt(NativePtr array, int idx, char data) {
        setElement(array(array), idx, data, true);
    }

    public void mxSetAt(NativePtr array, int idx, boolean data) {
        setElement(array(array), idx, data, true);
    }

    public void mxSetCell(NativePtr array, int idx, Object data) {
        setSlot(array(array), idx, data);
    }

    public Object mxGetObjectAt(NativePtr array, int idx, boolean real) {
        Array value = array(array);
        if (value instanceof Cell || value instanceof Struct) {
            MWArray element = (MWArray) mxGetCell(array, idx);
            try {
                return element.toArray();
            } finally {
                element.dispose();
            }
        }
        return element(value, idx, real);
    }

    public double mxGetDoubleAt(NativePtr array, int idx, boolean real) {
        return (Double) element(array(array), idx, real, double.class);
    }

    public float mxGetFloatAt(NativePtr array, int idx, boolean real) {
        return (Float) element(array(array), idx, real, float.class);
    }

    public long mxGetLongAt(NativePtr array, int idx, boolean real) {
        return (Long) element(array(array), idx, real, long.class);
    }

    public int mxGetIntAt(NativePtr array, int idx, boolean real) {
        return (Integer) element(array(array), idx, real, int.class);
    }

    public short mxGetShortAt(NativePtr array, int idx, boolean real) {
        return (Short) element(array(array), idx, real, short.class);
    }

    public byte mxGetByteAt(NativePtr array, int idx, boolean real) {
        return (Byte) element(array(array), idx, real, byte.class);
    }

    public char mxGetCharAt(NativePtr array, int idx) {
        return (Character) element(array(array), idx, true, char.class);
    }

    public boolean mxGetBooleanAt(NativePtr array, int idx) {
        return (Boolean) element(array(array), idx, true, boolean.class);
    }

    /** A copy of a cell's element, or of a struct's slot, as an MWArray. */
    public Object mxGetCell(NativePtr array, int idx) {
        return toMWArray(handle(copy(getSlot(array(array), idx))));
    }

    public int mxGetUnknownClassID() { return UNKNOWN; }
    public int mxGetCellClassID() { return CELL; }
    public int mxGetStructClassID() { return STRUCT; }
    public int mxGetLogicalClassID() { return LOGICAL; }
    public int mxGetCharClassID() { return CHAR; }
    public int mxGetDoubleClassID() { return DOUBLE; }
    public int mxGetSingleClassID() { return SINGLE; }
    public int mxGetInt8ClassID() { return INT8; }
    public int mxGetUint8ClassID() { return UINT8; }
    public int mxGetInt16ClassID() { return INT16; }
    public int mxGetUint16ClassID() { return UINT16; }
    public int mxGetInt32ClassID() { return INT32; }
    public int mxGetUint32ClassID() { return UINT32; }
    public int mxGetInt64ClassID() { return INT64; }
    public int mxGetUint64ClassID() { return UINT64; }
    public int mxGetFunctionClassID() { return FUNCTION; }
    public int mxGetOpaqueClassID() { return OPAQUE; }
    public int mxGetObjectClassID() { return OBJECT; }

    public int mxGetRealID() { return REAL; }
    public int mxGetComplexID() { return COMPLEX; }

    public double mxGetEps() { return Math.ulp(1.0); }
    public double mxGetInf() { return Double.POSITIVE_INFINITY; }
    public double mxGetNaN() { return Double.NaN; }
    public boolean mxIsFinite(double num) { return Double.isFinite(num); }
    public boolean mxIsInf(double num) { return Double.isInfinite(num); }
    public boolean mxIsNaN(double num) { return Double.isNaN(num); }

    public int mxGetElementSize(int classID) {
        return (0 <= classID && classID < SIZES.length) ? SIZES[classID] : 0;
    }

    public NativePtr jObject2mJava(Object value) {
        throw new UnsupportedOperationException("jObject2mJava");
    }

    public Object mJava2jObject(NativePtr mJavaObj) {
        throw new UnsupportedOperationException("mJava2jObject");
    }

    /**
     * An opaque array holding a Java object by reference. In MAT-file bytes it is a Java object
     * saved as its Java serialization, which mfl-core reads back as a JavaObject.
     */
    private static class JavaRef extends AbstractArray implements Opaque, Mat5Serializable {
        private final Object fObject;

        JavaRef(Object object) {
            super(new int[] { 1, 1 });
            fObject = object;
        }

        public MatlabType getType() {
            return MatlabType.Opaque;
        }

        public String getObjectType() {
            return "java";
        }

        public String getClassName() {
            return fObject.getClass().getName();
        }

        public Array getContent() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(fObject);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            byte[] content = bytes.toByteArray();
            Matrix matrix = Mat5.newMatrix(content.length, 1, MatlabType.Int8);
            for (int i = 0; i < content.length; i++) {
                matrix.setByte(i, content[i]);
            }
            return matrix;
        }

        public int getMat5Size(String name) {
            return Mat5WriteUtil.computeOpaqueSize(name, this);
        }

        public void writeMat5(String name, boolean isGlobal, Sink sink) throws IOException {
            Mat5WriteUtil.writeOpaque(name, isGlobal, this, sink);
        }

        public void close() {
        }

        protected int subHashCode() {
            return System.identityHashCode(fObject);
        }

        protected boolean subEqualsGuaranteedSameClass(Object other) {
            return fObject == ((JavaRef) other).fObject;
        }
    }
}
