/*
 * Checks CombinedList, a single list view over two parts, each given as a list, an array or a lone
 * object. The first test shows that set, add and remove through the view act on the caller's own
 * list. The second walks a ListIterator forward across the boundary between the parts and back
 * again, checking the indices it reports and writing through set.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class CombinedListTest {

    @Test
    public void joinsListsArraysAndSingleObjects() {
        List<Object> first = new ArrayList<Object>(Arrays.asList("a", "b"));
        CombinedList list = new CombinedList(first, new Object[] { "c", "d" });
        assertEquals(Arrays.asList("a", "b", "c", "d"), list);

        // Writes reach the caller's list and array.
        list.set(1, "B");
        // Index 1 falls inside first's two elements, so the insert grows first itself.
        list.add(1, "x");
        assertEquals(Arrays.asList("a", "x", "B"), first);
        assertEquals(Arrays.asList("a", "x", "B", "c", "d"), list);
        assertEquals("x", list.remove(1));

        // A lone object and a null each count as one element.
        assertEquals(Arrays.asList("only", null), new CombinedList("only", null));
    }

    @Test
    public void iteratesAcrossBothHalvesInEachDirection() {
        CombinedList list = new CombinedList(Arrays.asList("a", "b"), Arrays.asList("c"));
        ListIterator<Object> it = list.listIterator();
        List<Object> seen = new ArrayList<Object>();
        while (it.hasNext()) {
            assertEquals(seen.size(), it.nextIndex());
            seen.add(it.next());
        }
        assertEquals(Arrays.asList("a", "b", "c"), seen);
        assertEquals(3, it.nextIndex());
        assertEquals(2, it.previousIndex());

        // set replaces "c", the element the last next call returned, which sits in the second
        // part.
        it.set("C");
        assertEquals("C", it.previous());
        assertEquals(1, it.previousIndex());
        assertEquals("b", it.previous());
        assertEquals("a", it.previous());
        assertFalse(it.hasPrevious());
        assertTrue(it.hasNext());
        assertEquals(Arrays.asList("a", "b", "C"), list);

        // Two empty arrays give an iterator with no element in either direction.
        ListIterator<Object> empty = new CombinedList(new Object[0], new Object[0]).listIterator();
        assertFalse(empty.hasNext());
        assertFalse(empty.hasPrevious());
    }
}
