package com.mathworks.toolbox.javabuilder;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The MWStructArray represents a MATLAB <code>struct</code> array.  You can use
 * the MWStructArray to pass and receive MATLAB <code>struct</code> values to 
 * MATLAB functions.
 * 
 */
public class MWStructArray extends MWBuiltinArray
{   
    /**
     * Creates an empty struct mxArray
     */
    public MWStructArray()
    {
        super(MWUtil.CreateEmptyArray(MWClassID.STRUCT));
    }
    
    /**
     * Creates a struct mxArray with the given dimensions and fieldnames
     * 
     * @param dims
     *            The dimensions of this array
     * @param fieldnames
     *            The fieldnames to use for this array
     */
    public MWStructArray(int[] dims, String[] fieldnames)
    {
        super(MWUtil.CreateStructArray(dims, fieldnames));
    }

    /**
     * Creates a struct mxArray with dimension [M,N] and the given fieldnames
     * 
     * @param M
     *            The M dimension of this array
     * @param N
     *            The N dimension of this array
     * @param fieldnames
     *            The fieldnames to use for this array
     */
    public MWStructArray(int M, int N, String[] fieldnames)
    {
        super(MWUtil.CreateStructArray(M, N, fieldnames));
    }
    
    /**
     * Allows this class to create a shared copy of this object
     */
    MWStructArray(ArrayPtr newPtr)
    {
        super(newPtr);
    }
  
    /**
     * Allows this class to access the native pointer
     */
    MWStructArray(NativePtr newPtr)
    {
        super(newPtr);
    }
    
    // Implementation for Cloneable interface
    
    /**
     * Clones this MWStructArray
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Make a deep copy of the native struct
        ArrayPtr newPtr = getPtr().deepCopy();
        // Return a new MWStructArray
        return new MWStructArray(newPtr);
    }
    
    /**
     * Makes a shared copy of this MWStructArray
     */
    public Object sharedCopy()
    {
        // Make a shared copy of the native struct
        ArrayPtr newPtr = getPtr().sharedCopy();
        // Return a new MWStructArray
        return new MWStructArray(newPtr);
    }
    
    /**
     * Returns the classID of this MWStructArray (STRUCT)
     */
    public MWClassID classID()
    {
        return MWClassID.STRUCT;
    }
    
    /**
     * @return The number of fields in this struct array
     */
    public int numberOfFields()
    {
        return MWUtil.GetNumberOfFields(getPtr());
    }
    
    /**
     * @return the fieldnames
     */
    public String[] fieldNames()
    {
        return MWUtil.GetFieldNames(getPtr());
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#set(int, java.lang.Object)
     */
    public void set(int index, Object data)
    {
        MWUtil.SetCell(getPtr(), index, data);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#set(int[], java.lang.Object)
     */
    public void set(int[] subscripts, Object data)
    {
        set(MWUtil.CalcStructSingleSubscript(getPtr(), subscripts), 
            data);
    }
    
    /**
     * Sets the given data to the given field at the given subscript.  The 
     * dimensionality of this method will always be N-1 of that of the 
     * MWStructArray
     * 
     * @param fieldName
     *            The name of the field to set
     * @param subscripts
     *            The subscripts of this MWStructArray to use
     * @param data
     *            The data you wish to set to the given field at the given
     *            subscript
     */
    public void set(String fieldName, int[] subscripts, Object data)
    {
        set(MWUtil.CalcStructSingleSubscript(getPtr(), fieldName, subscripts), 
            data);
    }
    
    /**
     * Sets the given fieldName to the given data at the given index
     * 
     * @param fieldName
     *            The name of the field to set
     * @param index
     *            The index to use for this struct array
     * @param data
     *            The data you wish to set to the given field at the given
     *            index
     */
    public void set(String fieldName, int index, Object data)
    {
        set(MWUtil.CalcStructSingleSubscript(getPtr(), fieldName, index), 
            data);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#get(int)
     */
    public Object get(int index)
    {
        // The temporary wrapper is disposed in finally, so only the converted Java value leaves
        // this method. A missing field returns null.
        MWArray data = null;
        Object retVal = null;
        try
        {
            data = getField(index);
            if (data != null) retVal = data.toArray();
            return retVal;
        }
        finally
        {
            if (data != null) data.dispose();
        }
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#get(int[])
     */
    public Object get(int[] subscripts)
    {
        // Same pattern as get(int): convert, then always dispose the temporary wrapper.
        MWArray data = null;
        Object retVal = null;
        try
        {
            data = getField(subscripts);
            if (data != null) retVal = data.toArray();
            return retVal;
        }
        finally
        {
            if (data != null) data.dispose();
        }
    }
    
    /**
     * Gets the given field from this struct array given a fieldname and
     * a set of subscripts
     */
    public Object get(String fieldName, int[] subscripts)
    {
        // Same pattern as get(int): convert, then always dispose the temporary wrapper.
        MWArray data = null;
        Object retVal = null;
        try
        {
            data = getField(fieldName, subscripts);
            if (data != null) retVal = data.toArray();
            return retVal;
        }
        finally
        {
            if (data != null) data.dispose();
        }
    }
    
    /**
     * Gets the given field from this struct array given a fieldname and
     * an index
     */
    public Object get(String fieldName, int index)
    {
        // Same pattern as get(int): convert, then always dispose the temporary wrapper.
        MWArray data = null;
        Object retVal = null;
        try
        {
            data = getField(fieldName, index);
            if (data != null) retVal = data.toArray();
            return retVal;
        }
        finally
        {
            if (data != null) data.dispose();
        }
    }
    
    /**
     * returns the field at the given index as a MWArray
     */
    public MWArray getField(int index)
    {
        // The returned wrapper belongs to the caller, who must dispose it. The get methods above
        // do this themselves.
        return (MWArray) MWUtil.GetCell(getPtr(), index);
    }
    
    /**
     * returns the field at the given subscripts as a MWArray
     */
    public MWArray getField(int[] subscripts)
    {
        return (MWArray) MWUtil.GetCell(getPtr(),
                                        MWUtil.CalcStructSingleSubscript(getPtr(), subscripts));
    }
    
    /**
     * returns the given field at the given subscripts as a MWArray
     */
    public MWArray getField(String fieldName, int[] subscripts)
    {
        return (MWArray) MWUtil.GetCell(getPtr(),
                                        MWUtil.CalcStructSingleSubscript(getPtr(), fieldName, subscripts));
    }
    
    /**
     * returns the given field at the given index as a MWArray
     */
    public MWArray getField(String fieldName, int index)
    {
        return (MWArray) MWUtil.GetCell(getPtr(),
                                        MWUtil.CalcStructSingleSubscript(getPtr(), fieldName, index));
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#getData()
     */
    public Object getData()
    {
        MWArray data = null;
        // Each field of each element is one slot, so a 2x3 struct with 4 fields yields 24 entries.
        // The loop walks them with 1-based indices, matching the indices passed to getField.
        Object[] contents = new Object[numberOfElements() * 
                                       numberOfFields()];
        try
        {
            for (int idx = 0; idx < contents.length; idx++)
            {
                // Indices here are 1-based, so slot idx of the result comes from field index idx +
                // 1.
                data = getField(idx + 1);
                if (data != null)
                {
                    contents[idx] = data.toArray();
                    // Each field wrapper is disposed as soon as its contents are copied out.
                    // Nulling it stops the finally block from disposing it a second time.
                    data.dispose();
                    data = null;
                }
            }
            return contents;
        }
        finally
        {
            // This is reached only when toArray threw partway through, leaving the current wrapper
            // undisposed.
            if (data != null)
                data.dispose();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWArray#toArray()
     */
    public Object[] toArray()
    {
        // Holds one wrapper per field per element, in the same 1-based order that getData uses.
        int arraySize = (numberOfElements() * numberOfFields());
        MWArray[] data = new MWArray[arraySize];
        int[] originalDims = getDimensions();
        int[] newDims = new int[originalDims.length+1];
        // Fields become the new leading dimension, so a 2x3 struct with 4 fields is reshaped as
        // 4x2x3.
        newDims[0] = numberOfFields();
        for (int idx = 0; idx < originalDims.length; idx++) {
            newDims[idx + 1] = originalDims[idx];
        } // for (int idx = 0; idx < originalDims.length; idx++)
        try 
        {
            for (int idx = 0; idx < data.length; idx++)
            {
                data[idx] = getField(idx+1);
            }

            return MWUtil.cells2Array(data, newDims);
        }
        finally
        {
            // Every wrapper collected so far is released, whether or not cells2Array succeeded.
            // Entries left null after an early failure are still in the array passed here.
            MWArray.disposeArray(data);
        }
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.MWBuiltinArray#validate()
     */
    protected void validate()
    {
        super.validate();
        
        // The base class validation runs first. A pointer of any other class is disposed here
        // before throwing, so the native array is not left held by a half-built object.
        if(getPtr().classID() != MWClassID.STRUCT)
        {
            // The class is read before dispose, which leaves the handle unusable.
            MWClassID type = getPtr().classID();
            dispose();
            throw new ArrayStoreException("Cannot initialize struct array with type: " + 
                                          type.toString());
        }
    }
    
    //-------------------------Factory Methods--------------------------------------------------
    
    /**
     * Converts the given Map to an MWStructArray.
     * The resulting MWStructArray will have 1 row and 1 column and
     * contain several fields.  The fieldnames will be the same names
     * as the Map keys, and each mapping in the Map will be the corresponding
     * struct values.
     * 
     * @param hmap
     *            The map to convert to a structure
     * @return An MWStructArray representation of the given map
     * @throws MWException
     *             If the tree cannot be converted
     */
    public static MWStructArray fromMap(Map<String, Object> hmap) throws MWException
    {
        int nElements = hmap.size();
        // Builds a 1x1 struct whose field names are the map keys. An empty map gives a 1x1 struct
        // with no fields.
        MWStructArray inputTree = new MWStructArray(1, 1, hmap.keySet().toArray(new String[nElements]));
        for (String key : hmap.keySet())
        {
             // Index 1 is the single element of the 1x1 struct, because struct indices are
             // 1-based.
             inputTree.set(key, 1, hmap.get(key));
        }
        return inputTree;
    }

    /**
     * Converts the given accessible properties of the given bean to an
     * MWStructArray.  The resulting MWStructArray will have 1 row and 1 
     * column and contain several fields.  The fieldnames will be the 
     * same names as the bean's property names, and the values in those 
     * fields will be the corresponding property values.
     * 
     * @param bean
     *            The bean whose properties should be converted to a structure
     * @return An MWStructArray representation of the given bean, or null if
     *         a property cannot be read
     * @throws IntrospectionException
     *            If the bean cannot be introspected
     * @throws MWException
    *             If the tree cannot be converted
    */
    public static MWStructArray fromBean(Object bean) throws IntrospectionException, MWException
    { 
        // A null bean throws NullPointerException here. The class is introspected, not the
        // declared type.
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
            
        Map<String, Object> hash = new HashMap<String, Object>();
        for (PropertyDescriptor prop : props)
        {
            // Properties with no getter give a null read method. Invoking it then throws
            // NullPointerException, which is not caught below.
            Method getMethod = prop.getReadMethod();
            try
            {
                // Any getter that cannot be accessed or that throws makes the whole conversion
                // return null rather than a partial struct.
                Object propVal = getMethod.invoke(bean);
                hash.put(prop.getName(), propVal);
            }
            catch (IllegalAccessException e)
            {
                // Give up if a property is not accessible
                return null;
            }
            catch (InvocationTargetException e)
            {
                // Give up if a getter throws
                return null;
            }              
        }
        // do the mapping
        return fromMap(hash);
    }
    
    /**
     * Converts the given Properties to an {@link MWStructArray}.
     * The resulting MWStructArray will have 1 row and 1 column and
     * contain several fields.  The fieldnames will be the same names
     * as the Properties keys, and each mapping in the Properties will be the corresponding
     * struct value.
     * 
     * @param properties
     *            The Properties to convert to a structure
     * @return An MWStructArray representation of the given Properties
     */
    public static MWStructArray fromProperties(Properties properties)
    {
        int numFields = 0;
        // The first pass only counts names, so the array can be sized before it is filled.
        // propertyNames includes names from default Properties.
        for (Enumeration<?> names = properties.propertyNames(); names.hasMoreElements(); names.nextElement())
            numFields++;
        String[] fieldNames = new String[numFields];
        int fieldCount = 0;
        for (Enumeration<?> names = properties.propertyNames(); names.hasMoreElements(); )
            fieldNames[fieldCount++] = (String)names.nextElement();
        MWStructArray inputTree = new MWStructArray(1, 1, fieldNames);
        for (String key : fieldNames)
        {
             // getProperty also resolves values from default Properties, matching the names
             // collected above.
             inputTree.set(key, 1, properties.getProperty(key));
        }
        return inputTree;
    }
}
