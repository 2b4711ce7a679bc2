/*
 * Iterates two ListIterators as one sequence. It starts on the first and moves to the second when
 * next() exhausts the first, and moves back when previous() exhausts the second. add, remove and
 * set go to whichever iterator is current. Positions in the second part are offset by the first
 * iterator's nextIndex.
 */
package com.mathworks.toolbox.javabuilder;

import java.util.ListIterator;

class CombinedListIterator implements ListIterator<Object> {
    private ListIterator<Object> iFirst, iSecond, iCurrent;
    
    public CombinedListIterator(ListIterator<Object> first, 
                                ListIterator<Object> second) 
    {
        iFirst = first;
        iSecond = second;
        iCurrent = iFirst;
    }

    public void add(Object obj) {
        iCurrent.add(obj);
    }

    public boolean hasNext() {
        if (iCurrent == iSecond) {
            return iCurrent.hasNext();
        }
        return iFirst.hasNext() || iSecond.hasNext();            
    }

    public boolean hasPrevious() {
        if (iCurrent == iFirst) {
            return iCurrent.hasPrevious();
        }
        return iSecond.hasPrevious() || iFirst.hasPrevious();
    }
    
    public Object next() {
        if ((iCurrent == iFirst) && !iCurrent.hasNext()) {
            iCurrent = iSecond;
        }
        return iCurrent.next();
    }

    public int nextIndex() {
        if (iCurrent != iSecond && iFirst.hasNext())
            return iFirst.nextIndex();
        // For example, if the first part has 3 elements and is exhausted (nextIndex 3) and the
        // second has returned one element (nextIndex 1), the combined index is 4.
        return iSecond.nextIndex() + iFirst.nextIndex();
    }

    public Object previous() {
        if ((iCurrent == iSecond) && !iCurrent.hasPrevious()) {
            iCurrent = iFirst;
        }
        return iCurrent.previous();
    }

    public int previousIndex() {
        if (iCurrent == iSecond && iSecond.hasPrevious()) {
            // Uses the same offset as nextIndex. If the first part is exhausted at 3 and the
            // second has previousIndex 0, the result is 3.
            return iSecond.previousIndex() + iFirst.nextIndex();
        }
        return iFirst.previousIndex();
    }

    public void remove() {
        iCurrent.remove();
    }

    public void set(Object obj) {
        iCurrent.set(obj);
    }
}
