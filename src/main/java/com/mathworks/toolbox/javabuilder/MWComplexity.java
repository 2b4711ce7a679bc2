package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * <p>A <code>MWComplexity</code> specifies the complexity of an {@link MWArray}
 * instance's data. Legal values are <code>COMPLEX</code> and <code>REAL</code>. 
 * 
 * @see MWNumericArray
 */
public final class MWComplexity implements Serializable{

    /** The string name for this ComplexityType */
    private final transient String name;
    /** The integer ID for this ComplexityType */
    private final transient int id;
    
    /**
     * Instantiate a MWComplexityType
     */
	private MWComplexity(String cName, int cID) {
        // Ordinals are assigned as in MWClassID: REAL = 0, COMPLEX = 1. VALUES must keep that
        // order for readResolve.
        name = cName;
        id = cID;
    }    
    
    /** Prints the name of the class */
    public String toString() {
        return name;
    } 

    /** Retrieve the integer value for this complexity associated with this MWComplexityType*/
    int getValue() {
       return id;
    }
    

	/**
	 * Create an instance of a ComplexityType given an id
	 * @param id the id of the ComplexityType to create
	 */
    static MWComplexity valueOf(int id) {
        // Uses getValue(), the native id, not the ordinal, since the ids come from the native
        // layer.
        for (int i=0; i<VALUES.length; i++) {
            // Any id other than the two known ones falls through to REAL, never to an error.
            if (id == VALUES[i].getValue())
                return VALUES[i];
        }
        
        // Assume that it's real. Just make this the default
        return MWComplexity.REAL;
    }

    // ===========================================================================
    // ONLY THINGS PAST THIS LINE HAVE public static final ComplexityTypes
    // ===========================================================================
            
    /** REAL ComplexityType. SEE: {@link MWNumericArray}*/
    public static final MWComplexity   REAL = new MWComplexity("real", MWUtil.GetRealID());
    /** COMPLEX ComplexityType. SEE: {@link MWNumericArray}*/
    public static final MWComplexity   COMPLEX =  new MWComplexity("complex", MWUtil.GetComplexID());
              
    // All enum constants must be declared before this line
    
    /**
     * The list of all known values of this type in the order they were defined here
     */
    private static final MWComplexity[] VALUES = {
            REAL, COMPLEX
    };

    /**
     * Counter used to assign the ordinal of each MWComplexity
     */
    private static int nextOrdinal = 0;

    /**
     * The ordinal of this enumeration value (its position in
     * the declaration order).  
     */
    private final int ordinal = nextOrdinal++;

    /**
     * readResolve method to preserve singleton property
     */
    Object readResolve() throws ObjectStreamException {
        // Return the true instance, instead of the duplicate 
        // created by deserialization
        return VALUES[ordinal];  
    }


}
