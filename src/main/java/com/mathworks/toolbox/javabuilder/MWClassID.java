package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A <code>MWClassID</code> identifies the class
 * of an instance of the {@link MWArray} class.
 * MWClassIDs exist for arrays holding numeric,
 * non-numeric, and virtual data types.
 * Common use is <code>classID() == MWClassID.DOUBLE</code>
 * <p>
 * Note that MATLAB Java supports all numeric data types.
 * 
 * @see MWArray 
 */
public class MWClassID implements Serializable {
    /** Size of this ClassID */
    private final transient int     size;
    /** Name of this ClassID */
    private final transient String  name; 
    /** Value of this ClassID */
    private final transient int     value;
    
    /**
     * Creates a MWClassID
     * @param name of this ClassID
     * @param value of this ClassID
     */
    protected MWClassID(String name, int value) {
        // Each construction also takes the next ordinal. The constants are built before the
        // nextOrdinal initializer runs, and that initializer then resets it to 0. So ordinals
        // follow declaration order (UNKNOWN = 0 ... OBJECT = 17), and VALUES must list the
        // constants in exactly that order for readResolve to return the matching instance.
        this.value = value;
        this.name  = name;
        // The element size is looked up natively from the id, so the native library must be loaded
        // before this class initializes.
        this.size  = MWUtil.getElementSize(this.value);
    }
    
    /** Prints the name of the class */
    public final String toString() {
        // equals and hashCode below stay identity-based. This is correct only because readResolve
        // keeps a single instance per constant.
        return name;
    }
    
    /** Indicates whether a ClassID is equal to the current ClassID */
    public final boolean equals(Object o) { return super.equals(o); }
    
    /** Returns the hash code of the ClassID */
    public final int hashCode() { return super.hashCode(); }
    
    /** Retrieve the integer value for this class of array */
    final int getValue() { return value; }
    
    /** Retrieve the size of this ClassID */
    public final int getSize() { return size; }
    
    /**
     * Returns <code>true</code> if this ClassID represents a numeric data type. <code>false</code> otherwise. 
     * 
     */
    public boolean isNumeric() { 
        // CHAR, LOGICAL, CELL, STRUCT, FUNCTION, OPAQUE, OBJECT and UNKNOWN count as non-numeric.
        return (this == DOUBLE || this == SINGLE || 
                this == INT8 || this == UINT8 || 
                this == INT16 || this == UINT16 || 
                this == INT32 || this == UINT32 || 
                this == INT64 || this == UINT64);
    }
    
    // ===========================================================================
    // ONLY THINGS PAST THIS LINE HAVE public static final MWClassIDs
    // ===========================================================================
    
    /** Unknown ClassID. (none of the following, should not occur) */
    public static final MWClassID      UNKNOWN = new MWClassID("unknown", MWUtil.GetUnknownClassID());
    /** CELL ClassID. SEE: {@link MWCellArray}*/
    public static final MWClassID       CELL = new MWClassID("cell",    MWUtil.GetCellClassID());
	/** STRUCT ClassID. SEE: {@link MWStructArray} */
    public static final MWClassID    STRUCT = new MWClassID("struct",  MWUtil.GetStructClassID());
	/** LOGICAL ClassID. SEE: {@link MWLogicalArray} */
    public static final MWClassID    LOGICAL = new MWClassID("logical", MWUtil.GetLogicalClassID());
    /** CHAR ClassID. SEE: {@link MWCharArray} */
    public static final MWClassID       CHAR = new MWClassID("char",    MWUtil.GetCharClassID());
	/** double ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID     DOUBLE = new MWClassID("double",  MWUtil.GetDoubleClassID());
	/** single ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID     SINGLE = new MWClassID("single",  MWUtil.GetSingleClassID());
	/** INT8 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID       INT8 = new MWClassID("int8",    MWUtil.GetInt8ClassID());
    /** UINT8 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID      UINT8 = new MWClassID("uint8",   MWUtil.GetUint8ClassID());
	/** INT16 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID      INT16 = new MWClassID("int16",    MWUtil.GetInt16ClassID());
    /** UINT16 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID     UINT16 = new MWClassID("uint16",   MWUtil.GetUint16ClassID());
	/** INT32 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID      INT32 = new MWClassID("int32",    MWUtil.GetInt32ClassID());
    /** UINT32 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID     UINT32 = new MWClassID("uint32",   MWUtil.GetUint32ClassID());
	/** INT64 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID      INT64 = new MWClassID("int64",    MWUtil.GetInt64ClassID());
    /** UINT64 ClassID. SEE: {@link MWNumericType} */
    public static final MWClassID     UINT64 = new MWClassID("uint64",   MWUtil.GetUint64ClassID());
	/** FUNCTION ClassID. */
    public static final MWClassID   FUNCTION = new MWClassID("function", MWUtil.GetFunctionClassID());
	/** OPAQUE ClassID. SEE: {@link MWJavaObjectRef} */
    public static final MWClassID     OPAQUE = new MWClassID("opaque",  MWUtil.GetOpaqueClassID());
    /** OBJECT ClassID. */
    public static final MWClassID     OBJECT = new MWClassID("object",  MWUtil.GetObjectClassID());
    
    /**
     * The list of all known values of this type in the order they were defined here
     */
    private static final MWClassID[] VALUES = {
            UNKNOWN, CELL, STRUCT, LOGICAL, CHAR, DOUBLE, SINGLE, 
            INT8, UINT8, INT16, UINT16, INT32, UINT32, INT64, UINT64, 
            FUNCTION, OPAQUE, OBJECT
    };

    /**
     * Counter used to assign the ordinal of each MWClassID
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
    protected Object readResolve() throws ObjectStreamException {
        // Return the true instance, instead of the duplicate 
        // created by deserialization
        return VALUES[ordinal];  
    }         

    /**
     * valueOf method to build an instance given a value
     * @param id the id of the MWClassID enumerated type to create
     */
    static MWClassID valueOf(int id) {
        // Linear search over the 18 constants. If two native ids were equal, the constant listed
        // first in VALUES would win.
        for (int i=0; i<VALUES.length; i++) {
            if (id == VALUES[i].value)
                return VALUES[i];
        }
        
        // Ids that match no constant map to UNKNOWN rather than throwing.
        return UNKNOWN;
    }
}
