/*
 * Shows the parent's elements from fromIndex inclusive to toIndex exclusive by offsetting each
 * index. The list is read-only, and it holds the parent itself, so serializing it also writes the
 * parent.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

class SerializableSubList extends AbstractList implements Serializable
{
    private List fParent;
    private int fFromIndex;
    private int fToIndex;
    
    SerializableSubList(List parent, int fromIndex, int toIndex)
    {
        fParent = parent;
        fFromIndex = fromIndex;
        fToIndex = toIndex;
    }
    
    public Object get(int index)
    {
        return fParent.get(index + fFromIndex);
    }
    
    public int size()
    {
        return fToIndex - fFromIndex;
    }
}
