package com.mathworks.toolbox.javabuilder;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * This is an implementation of the java.util.List interface that combines two 
 * List instances to make a single List containing all of the elements of both.
 */
public class CombinedList extends AbstractList<Object> implements Serializable {
    private List<Object> iFirst, iSecond;

    /**
     * This wrapper allows treating any List<T> as if it were a List<Object>.
     */
    private static class ListAdapter<T> extends AbstractList<Object> {
        private List<T> iInnerList;

        public ListAdapter(List<T> innerList) {
            iInnerList = innerList;
        }
        
        public Object get(int index) {
            return iInnerList.get(index);
        }

        public Object set(int index, Object value) {
            return iInnerList.set(index, (T) value);
        }

        public int size() {
            return iInnerList.size();
        }
    }
    
    /**
     * Lists are used directly, not copied, so changes made here reach the caller's list. Arrays
     * and single objects give fixed-size lists, where add and remove throw
     * UnsupportedOperationException. A null argument becomes a one-element list holding null.
     */
    private static List<Object> asList(Object seq) {
        List<Object> result;
        if (seq instanceof List) {
            result = (List) seq;
        } else if (seq instanceof Object[]) {
            result = Arrays.asList((Object[]) seq);
        } else if (seq instanceof MWCellArray) {
            result = new ListAdapter(((MWCellArray) seq).asList());
        } else {
            result = asList(new Object[] { seq });
        }
        return result;
    }
    
    /**
     * The constructor requires two objects, each of which can be one of: 
     * java.util.List, Object[], MWCellArray, or a single non-array object.
     * If either is a List then it is used; if either is an Object[] or an
     * MWCellArray then a List is created that wraps it.  If either is of some
     * other type then it is initialized with a one-element List containing
     * the argument.
     */
    public CombinedList(Object x, Object y) {
        iFirst = asList(x);
        iSecond = asList(y);
    }

    private List halfContaining(int i) {
        // The split point moves whenever the first list changes size.
        return (i < iFirst.size()) ? iFirst : iSecond;
    }

    private int indexWithinHalf(int i) {
        // For example, with sizes 3 and 2, index 4 maps to the second list at index 1.
        return (i < iFirst.size()) ? i : i - iFirst.size();
    }
    
    public Object get(int i) {
        return halfContaining(i).get(indexWithinHalf(i));
    }

    public Object set(int i, Object obj) {
        return halfContaining(i).set(indexWithinHalf(i), obj);
    }

    /**
     * Inserting at exactly the first list's size goes to the start of the second list.
     */
    public void add(int i, Object obj) {
        halfContaining(i).add(indexWithinHalf(i), obj);
    }
    
    public Object remove(int i) {
        return halfContaining(i).remove(indexWithinHalf(i));
    }
    
    public int size() {
        return iFirst.size() + iSecond.size();
    }
    
    /**
     * Only the no-argument form is overridden; listIterator(int) still uses AbstractList's
     * index-based iterator.
     */
    public ListIterator<Object> listIterator() {
        return new CombinedListIterator(iFirst.listIterator(), 
                                              iSecond.listIterator());
    }
}
