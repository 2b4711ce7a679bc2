/*
 * Exercises the array types that carry data to and from the runtime: numeric, sparse, char,
 * logical, cell, struct, Java object references and function handles. The tests fix column-major
 * storage with 1-based linear and subscript indices, and the choice of class from the Java data
 * type. They also cover rounding and saturation into integer classes and the text each type
 * prints. Serialization is checked both through serialize and deserialize and through Java object
 * streams, along with equality, ordering, copies and disposal.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class MWArraysTest {

    /**
     * Writes the object with Java serialization and reads it back. The cast is unchecked because
     * readObject returns Object.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void numericArraysTakeTheirClassAndLayoutFromJavaData() {
        MWNumericArray matrix = new MWNumericArray(new double[][] { { 1, 2, 3 }, { 4, 5.5, 6 } });
        assertEquals(MWClassID.DOUBLE, matrix.classID());
        assertArrayEquals(new int[] { 2, 3 }, matrix.getDimensions());
        // Storage is column-major, so linear index 2 in the 2x3 matrix is row 2, column 1, which
        // holds 4.0.
        assertEquals(4.0, matrix.getDouble(2), 0);
        // Subscripts are 1-based: {2, 2} is row 2, column 2, which holds 5.5.
        assertEquals(5.5, matrix.getDouble(new int[] { 2, 2 }), 0);
        assertArrayEquals(new double[] { 1, 4, 2, 5.5, 3, 6 }, matrix.getDoubleData(), 0);
        // toArray rebuilds row-major nested arrays, so Java index 1 is the second row.
        assertArrayEquals(new double[] { 4, 5.5, 6 }, ((double[][]) matrix.toArray())[1], 0);
        // Here, doubles print with four decimals when some element is not whole, such as 5.5.
        // Otherwise they print as plain integers, as in the cube below.
        assertEquals("1.0000 2.0000 3.0000\n4.0000 5.5000 6.0000", matrix.toString());

        // A one-dimensional Java array becomes a 1xN row.
        MWNumericArray row = new MWNumericArray(new int[] { 1, 2, 3 });
        assertEquals(MWClassID.INT32, row.classID());
        assertArrayEquals(new int[] { 1, 3 }, row.getDimensions());
        assertEquals("1 2 3", row.toString());

        assertEquals(MWClassID.SINGLE, new MWNumericArray(2.5f).classID());
        assertEquals(MWClassID.INT8, new MWNumericArray((byte) 1).classID());
        assertEquals(MWClassID.INT16, new MWNumericArray((short) 1).classID());
        assertEquals(MWClassID.INT64, new MWNumericArray(7L).classID());
        // An explicit class overrides the class the Java type would give.
        assertEquals(MWClassID.UINT8, new MWNumericArray(200, MWClassID.UINT8).classID());
        // Data that is not numeric is converted as double.
        assertEquals(MWClassID.DOUBLE, new MWNumericArray(new boolean[] { true, false }).classID());
        assertEquals(1.0, new MWNumericArray(true, MWClassID.DOUBLE).getDouble(), 0);

        // Integer classes round to nearest and saturate.
        MWNumericArray bytes = new MWNumericArray(new double[] { 2.5, -2.5, 300, -1 }, MWClassID.UINT8);
        // Conversion to uint8 rounds half away from zero and then clamps to 0..255. So 2.5 becomes
        // 3, -2.5 rounds to -3 and clamps to 0, 300 clamps to 255 and -1 clamps to 0.
        assertArrayEquals(new int[] { 3, 0, 255, 0 }, bytes.getIntData());
        // 2.4 rounds to the nearest integer, 2.
        assertEquals(2, new MWNumericArray(2.4, MWClassID.INT32).getInt());

        // The data fills the 2x2x2 array column-major. Element (1,2,2), which is [0][1][1] in the
        // Java array, sits at linear index 1 + 1*2 + 1*4 = 7 and holds 7.
        MWNumericArray cube = MWNumericArray.newInstance(new int[] { 2, 2, 2 }, new double[] { 1, 2, 3, 4, 5, 6, 7, 8 },
                                                         MWClassID.DOUBLE);
        assertEquals(3, cube.numberOfDimensions());
        assertEquals(7.0, ((double[][][]) cube.toArray())[0][1][1], 0);
        // Each page of the third dimension prints under its own (:,:,k) header.
        assertEquals("(:,:,1) =\n1 3\n2 4\n\n(:,:,2) =\n5 7\n6 8", cube.toString());

        try {
            // A numeric array refuses string data, and the message names the type as char.
            new MWNumericArray("text", MWClassID.CELL);
            fail();
        } catch (ArrayStoreException e) {
            assertEquals("Cannot initialize numeric array with type: char", e.getMessage());
        }
        try {
            matrix.getDouble(7);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // one past the end
        }
        // Index 0 is below the 1-based range and gets its own message.
        try {
            matrix.getDouble(0);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Array index too small", e.getMessage());
        }
    }

    @Test
    public void numericArraysSetAndGetEachTypeAndTheImaginaryPart() {
        MWNumericArray array = MWNumericArray.newInstance(new int[] { 1, 3 }, MWClassID.INT16, MWComplexity.REAL);
        // set converts int, double and byte values to the array's int16 class, by linear index or
        // by subscript.
        array.set(1, 7);
        array.set(new int[] { 1, 2 }, 8.0);
        array.set(3, (byte) 9);
        assertArrayEquals(new short[] { 7, 8, 9 }, array.getShortData());
        assertArrayEquals(new long[] { 7, 8, 9 }, array.getLongData());
        assertEquals(Short.valueOf((short) 8), array.get(2));
        // setData replaces every element at once; reading the data as bytes converts it back.
        array.setData(new short[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, array.getByteData());

        // The two-scalar constructor takes the real part, then the imaginary part.
        MWNumericArray complex = new MWNumericArray(1.0, 2.0);
        assertEquals(MWComplexity.COMPLEX, complex.complexity());
        assertEquals(2.0, complex.getImagDouble(), 0);
        assertEquals("1 + 2i", complex.toString());
        MWNumericArray fromData = new MWNumericArray(new double[] { 1, 2 }, new double[] { 3, -4 });
        assertArrayEquals(new double[] { 3, -4 }, fromData.getImagDoubleData(), 0);
        assertEquals("1 + 3i 2 - 4i", fromData.toString());

        // Writing an imaginary part makes a real array complex.
        MWNumericArray real = new MWNumericArray(new float[] { 1, 2 });
        assertEquals(MWComplexity.REAL, real.complexity());
        // Only element 2 gets an imaginary part, so element 1's imaginary part reads as 0.
        real.setImag(2, 5.0f);
        assertEquals(MWComplexity.COMPLEX, real.complexity());
        assertArrayEquals(new float[] { 0, 5 }, real.getImagFloatData(), 0);
        assertArrayEquals(new float[] { 0, 5 }, ((float[][]) real.toImagArray())[0], 0);

        // An array built with no arguments is empty and real.
        assertEquals(MWComplexity.REAL, new MWNumericArray().complexity());
        assertTrue(new MWNumericArray().isEmpty());
        assertTrue(MWNumericArray.isNaN(MWNumericArray.getNaN()));
        assertTrue(MWNumericArray.isInf(MWNumericArray.getInf()));
        assertFalse(MWNumericArray.isFinite(MWNumericArray.getInf()));
        // eps is the gap between 1.0 and the next larger double.
        assertEquals(Math.ulp(1.0), MWNumericArray.getEps(), 0);
    }

    @Test
    public void sparseArraysKeepTheirIndicesAndNonZeros() {
        // The arguments are row indices, column indices, values, 4 rows, 2 columns and room for 10
        // non-zeros.
        MWNumericArray sparse = MWNumericArray.newSparse(new int[] { 1, 3, 3 }, new int[] { 2, 2, 2 },
                                                         new double[] { 5, 7, 1 }, 4, 2, 10, MWClassID.DOUBLE);
        assertTrue(sparse.isSparse());
        assertArrayEquals(new int[] { 4, 2 }, sparse.getDimensions());
        // The two entries at (3,2) are summed, 7 + 1 = 8, which leaves two non-zeros with row
        // indices 1 and 3.
        assertEquals(2, sparse.numberOfNonZeros());
        assertEquals(10, sparse.maximumNonZeros());
        assertArrayEquals(new int[] { 1, 3 }, sparse.rowIndex());
        assertArrayEquals(new int[] { 2, 2 }, sparse.columnIndex());
        assertEquals(8.0, sparse.getDouble(new int[] { 3, 2 }), 0);
        assertEquals("(1,2) 5\n(3,2) 8", sparse.toString());

        // Without sizes, the dimensions come from the largest row and column index, 2x3, and the
        // room matches the single non-zero.
        MWNumericArray sized = MWNumericArray.newSparse(new int[] { 2 }, new int[] { 3 }, new double[] { 1 }, MWClassID.DOUBLE);
        assertArrayEquals(new int[] { 2, 3 }, sized.getDimensions());
        assertEquals(1, sized.maximumNonZeros());

        MWLogicalArray logical = MWLogicalArray.newSparse(new double[][] { { 0, 2 }, { 0, 0 } });
        assertTrue(logical.isSparse());
        // The only non-zero, at (1,2) of a 2x2 matrix, is linear index 1 + 1*2 = 3.
        assertTrue(logical.getBoolean(3));
        assertFalse(new MWNumericArray(1.0).isSparse());
        // Sparseness survives serialize and deserialize.
        assertTrue(MWBuiltinArray.deserialize(sparse.serialize()).isSparse());
    }

    @Test
    public void charAndLogicalArrays() {
        MWCharArray text = new MWCharArray("hello");
        assertEquals(MWClassID.CHAR, text.classID());
        assertEquals("hello", text.toString());
        assertEquals('e', text.getChar(2));
        // set(1, 'j') replaces the first character, turning hello into jello.
        text.set(1, 'j');
        assertEquals("jello", text.toString());
        // Rows of unequal length are padded with spaces to the widest, which gives 2x3.
        MWCharArray rows = new MWCharArray(new String[] { "ab", "cde" });
        assertArrayEquals(new int[] { 2, 3 }, rows.getDimensions());
        assertEquals("ab \ncde", rows.toString());
        assertArrayEquals(new char[] { 'c', 'd', 'e' }, ((char[][]) rows.toArray())[1]);
        assertEquals("x", new MWCharArray('x').toString());
        // Numeric codes become characters, 65 and 66 here.
        assertEquals("AB", MWCharArray.newInstance(new int[] { 1, 2 }, new double[] { 65, 66 }).toString());

        MWLogicalArray flags = new MWLogicalArray(new boolean[] { true, false, true });
        assertEquals(MWClassID.LOGICAL, flags.classID());
        assertFalse(flags.getBoolean(2));
        flags.set(2, true);
        assertArrayEquals(new boolean[] { true, true, true }, ((boolean[][]) flags.toArray())[0]);
        // Any non-zero scalar is true, and 2 prints as 1 below.
        assertTrue(new MWLogicalArray(3).getBoolean(1));
        assertFalse(new MWLogicalArray(0.0).getBoolean(1));
        assertEquals("1 0", new MWLogicalArray(new double[] { 2, 0 }).toString());

        // A char array refuses a value built with the double class, and the message names that
        // class.
        try {
            new MWCharArray(MWUtil.Scalar2mxArray(1.0, 0.0, MWClassID.DOUBLE, MWComplexity.REAL));
            fail();
        } catch (ArrayStoreException e) {
            assertEquals("Cannot initialize char array with type: double", e.getMessage());
        }
    }

    @Test
    public void cellArraysHoldCopiesOfAnyValue() {
        MWCellArray cell = new MWCellArray(2, 2);
        MWNumericArray number = new MWNumericArray(new double[] { 1, 2 });
        cell.set(1, number);
        cell.set(new int[] { 1, 2 }, "text");
        cell.set(2, new MWJavaObjectRef(this));
        // The cell holds its own copy: changing number afterwards leaves the stored first element
        // at 1.0.
        number.set(1, 9.0);

        // In the 2x2 cell, set(1) is (1,1), {1,2} is linear index 3, set(2) is (2,1), and index 4
        // was never set.
        MWArray first = cell.getCell(1);
        assertEquals(1.0, ((MWNumericArray) first).getDouble(1), 0);
        // Disposing the array getCell returned leaves the cell's element intact, as toString below
        // still shows it.
        first.dispose();
        assertEquals("text", cell.getCell(new int[] { 1, 2 }).toString());
        assertSame(this, ((MWJavaObjectRef) cell.getCell(2)).get());
        assertTrue(cell.getCell(4).isEmpty());

        // toArray nests by row, then column. Text becomes char[][] and a Java reference becomes an
        // Object[] holding the object.
        Object[][] nested = (Object[][]) cell.toArray();
        assertArrayEquals(new char[] { 't', 'e', 'x', 't' }, ((char[][]) nested[0][1])[0]);
        assertSame(this, ((Object[]) nested[1][0])[0]);
        assertEquals(4, ((Object[]) cell.getData()).length);
        assertEquals(4, cell.asList().size());
        // asList follows column-major order, so 0-based position 2 is linear index 3, the text.
        assertEquals("text", cell.asList().get(2).toString());
        // Each element prints as its size and class in brackets. Text is quoted and an empty
        // element prints as [].
        assertEquals("[1x2 double] 'text'\n[1x1 " + getClass().getName() + "] []", cell.toString());
    }

    /**
     * fromBean below turns each getter into a field, so this class yields count and name plus
     * class from the inherited getClass.
     */
    public static class Bean {
        public int getCount() { return 3; }
        public String getName() { return "bean"; }
    }

    @Test
    public void structArraysStoreFieldsFastestWithinEachElement() throws Exception {
        // Slots are stored field-fastest: element 1's a and b, then element 2's a and b.
        MWStructArray struct = new MWStructArray(1, 2, new String[] { "a", "b" });
        assertEquals(2, struct.numberOfFields());
        assertArrayEquals(new String[] { "a", "b" }, struct.fieldNames());
        struct.set("a", 1, 1.0);
        struct.set("b", 1, "one");
        struct.set("a", new int[] { 1, 2 }, 2.0);
        // The leading 2 picks the second field, b, and (1,2) picks the second element.
        struct.set(new int[] { 2, 1, 2 }, "two");
        assertEquals("two", struct.getField("b", 2).toString());
        // Slot 3 is element 2's field a, which was set to 2.0.
        assertEquals(2.0, ((MWNumericArray) struct.getField(3)).getDouble(), 0);

        Object[] slots = (Object[]) struct.getData();
        assertEquals(4, slots.length);
        assertEquals(1.0, ((double[][]) slots[0])[0][0], 0);
        assertEquals('o', ((char[][]) slots[1])[0][0]);
        // toArray nests by field, then row, then column: [0][0][1] is field a of element 2.
        Object[][][] nested = (Object[][][]) struct.toArray();
        assertEquals(2.0, ((double[][]) nested[0][0][1])[0][0], 0);
        assertEquals('t', ((char[][]) nested[1][0][1])[0][0]);
        assertEquals("1x2 struct array with fields:\na\nb", struct.toString());
        // Setting a field the struct lacks is refused, and the message names the field.
        try {
            struct.set("missing", 1, 1.0);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("missing"));
        }

        // fromMap makes a 1x1 struct with one field per key, in the map's iteration order.
        // LinkedHashMap keeps x before y, and the int[] becomes a 1x2 int32.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("x", 1.5);
        map.put("y", new int[] { 1, 2 });
        assertEquals("x: [1.5000]\ny: [1x2 int32]", MWStructArray.fromMap(map).toString());

        MWStructArray bean = MWStructArray.fromBean(new Bean());
        assertEquals(3, ((MWNumericArray) bean.getField("count", 1)).getInt());
        // The class field holds a Java reference to Bean.class.
        assertSame(Bean.class, ((MWJavaObjectRef) bean.getField("class", 1)).get());

        // fromProperties turns each property into a text field.
        Properties properties = new Properties();
        properties.setProperty("key", "value");
        assertEquals("key: 'value'", MWStructArray.fromProperties(properties).toString());
    }

    @Test
    public void arraysSerializeCompareAndCopy() throws Exception {
        // serialize and deserialize keep value, hash and class, and Java serialization keeps
        // equality too.
        MWNumericArray matrix = new MWNumericArray(new double[][] { { 1, 2 }, { 3, 4 } });
        MWArray restored = MWBuiltinArray.deserialize(((MWBuiltinArray) matrix).serialize());
        assertEquals(matrix, restored);
        assertEquals(matrix.hashCode(), restored.hashCode());
        assertEquals(MWClassID.DOUBLE, restored.classID());
        assertEquals(matrix, roundTrip(matrix));

        // Java serialization also carries a referenced Java object and a nested struct inside a
        // cell.
        MWCellArray cell = new MWCellArray(1, 2);
        cell.set(1, new MWJavaObjectRef("referenced"));
        cell.set(2, new MWStructArray(1, 1, new String[] { "f" }));
        MWCellArray cellCopy = roundTrip(cell);
        assertEquals("referenced", ((MWJavaObjectRef) cellCopy.getCell(1)).get());
        assertEquals(MWClassID.STRUCT, cellCopy.getCell(2).classID());
        assertEquals(MWClassID.OPAQUE, roundTrip(new MWJavaObjectRef("ref")).classID());
        // The class and complexity constants come back as the same instances.
        assertSame(MWClassID.CELL, roundTrip(MWClassID.CELL));
        assertSame(MWComplexity.COMPLEX, roundTrip(MWComplexity.COMPLEX));

        // The clone is independent, so changing it leaves matrix at 1.0, while the shared copy
        // stays equal.
        MWNumericArray clone = (MWNumericArray) matrix.clone();
        MWNumericArray shared = (MWNumericArray) matrix.sharedCopy();
        clone.set(1, 10.0);
        assertEquals(1.0, matrix.getDouble(1), 0);
        assertEquals(matrix, shared);
        assertNotEquals(matrix, clone);
        // The assertions fix the order: clone, which now starts with 10, sorts after matrix.
        // Shared copies compare 0, and matrix sorts before anything that is not an array.
        assertEquals(-1, matrix.compareTo(clone));
        assertEquals(1, clone.compareTo(matrix));
        assertEquals(0, matrix.compareTo(shared));
        assertEquals(-1, matrix.compareTo("not an array"));
        // Equal values in different classes are not equal arrays.
        assertNotEquals(new MWNumericArray(1.0), new MWNumericArray(1, MWClassID.INT32));

        // disposeArray descends into nested Object[] arrays and skips nulls; a disposed array then
        // throws IllegalStateException on use.
        MWArray.disposeArray(new Object[] { clone, new Object[] { shared }, null });
        try {
            clone.getDouble(1);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Attempt to use an MWArray that has been disposed", e.getMessage());
        }
        // The shared copy is disposed on its own, separately from the clone.
        shared.dispose();
        // Empty bytes still deserialize to an MWBuiltinArray.
        assertTrue(MWBuiltinArray.deserialize(new byte[0]) instanceof MWBuiltinArray);
    }

    @Test
    public void javaObjectRefsAndFunctionHandlesStayInJava() throws Exception {
        StringBuilder object = new StringBuilder("held");
        MWJavaObjectRef ref = new MWJavaObjectRef(object);
        // get with index 5 returns the held object itself.
        assertSame(object, ref.get(5));
        assertEquals("held", ref.toString());
        assertEquals(ref, ref.sharedCopy());
        assertEquals(0, new MWJavaObjectRef("a").compareTo(new MWJavaObjectRef("a")));
        assertEquals(-1, new MWJavaObjectRef("a").compareTo(new MWJavaObjectRef("b")));
        // unwrapJavaObjectRefs puts each reference's object in its place, and passes other values
        // through.
        Object[] unwrapped = MWJavaObjectRef.unwrapJavaObjectRefs(new Object[] { ref, "plain" });
        assertSame(object, unwrapped[0]);
        // After unwrapping, the reference no longer holds the object.
        assertNull(ref.get());

        // A function handle keeps its text and yields no element.
        MWFunctionHandle handle = new MWFunctionHandle("@sin");
        assertEquals(handle, handle.clone());
        assertEquals("@sin", handle.toString());
        assertNull(handle.get(1));
        // toArray is not supported, since a function handle has no Java data.
        try {
            handle.toArray();
            fail();
        } catch (UnsupportedOperationException e) {
            // function handles have no Java data
        }
        // Stored in a cell, the handle keeps the FUNCTION class.
        MWCellArray cell = new MWCellArray(1, 1);
        cell.set(1, handle);
        assertEquals(MWClassID.FUNCTION, cell.getCell(1).classID());
    }
}
