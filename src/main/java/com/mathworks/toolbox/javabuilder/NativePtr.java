/*
 * Holds a raw native address as a long, compared and hashed by that value; NULL holds zero, and
 * the protected constructor and set let subclasses start null or take another handle's address.
 */
package com.mathworks.toolbox.javabuilder;

public class NativePtr
{
    public static final NativePtr NULL = new NativePtr(0);
    private transient long fValue;
    
    protected NativePtr()
    {
        fValue = NULL.fValue;
    }
	
    public NativePtr(long value)
    {
        fValue = value;
    }
  
    public NativePtr(NativePtr value)
    {
        fValue = value.get();
    }

    protected void set(NativePtr value)
    {
        fValue = value.get();
    }
    
    public boolean equals(Object obj) 
    {
        boolean result = false;
        try
        {
            result = (get() == ((NativePtr) obj).get());
        }
        catch (Throwable t)
        {
            // not a NativePtr (or null): not equal
        }
        return result;
    }
    
    public int hashCode()
    {
        long value = get();
        // Folds the high 32 bits into the low ones, e.g. 0x100000000 hashes to 1 instead of 0.
        return(int) (value ^ (value >> 32));
    }
    
    protected long get()
    {
        return fValue;
    }
}
