package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * When you create an instance of a user-defined MWComponent containing a MATLAB function, you can 
 * control where the component's auxiliary files will be written.
 * The MWComponentOptions object contained in the constructor signature is used to do this.
 * 
 * The auxiliary files are organized into an MCR CTF (compiled target format) archive (CTF
 * archive file), which is a special type of zip file. By default this archive is extracted to your 
 * runtime cache.
 *
 * You can set a different extraction location by declaring the location in an 
 * {@link com.mathworks.toolbox.javabuilder.MWComponentOptions} object.
 *
 * If you declare MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR as the value of the 
 * MWComponentOptions constructor, the archive will be extracted to the same directory relative
 * to your user-defined MWComponent as the CTF archive file.
 */
public class MWCtfExtractLocation implements Serializable {
	
	/**
	 * Sentinel compared by identity in toString. A File("") passed by a caller is not this object.
	 */
	private static final File NULL_DIRECTORY = new File("");
	private File directory = NULL_DIRECTORY;
	/**
	 * Public constructors leave name as "", so only the two constants carry a name.
	 */
	private String name = "";
		
	/**
	 * Create an {@link #EXTRACT_TO_COMPONENT_DIR} or an {@link #EXTRACT_TO_CACHE} option
	 */
	private MWCtfExtractLocation(File directory, String name) {
		this.directory = directory;
		this.name      = name; 
	}
	
	/**
	 * Create representation of an extraction location on the file system
	 */
	public MWCtfExtractLocation(File directory) {
	    this.directory = directory;
	}
	
   /**
     * Create representation of an extraction location on the file system
     */
    public MWCtfExtractLocation(String directoryPath) {
        this.directory = new File(directoryPath);
    }

	public String toString() {
		// Only the two constants print their name. Any other location prints its path.
		return (NULL_DIRECTORY != directory)
			? directory.toString()
			: name;
	}
	
	/**
	 * @inheritDoc
	 */
	public int hashCode() {
		// The name takes part in hashing and equality, so the two constants differ even though
		// they share the same directory.
		return directory.hashCode() ^ name.hashCode();
	}
	
	/**
	 * @inheritDoc
	 */
	public boolean equals(Object object) {
		return (object instanceof MWCtfExtractLocation) 
			&& directory.equals(((MWCtfExtractLocation) object).directory) 
			&& name.equals(((MWCtfExtractLocation) object).name);
	}

	
	/** Special value to extract files to the component cache */
	public static final MWCtfExtractLocation EXTRACT_TO_CACHE 
		= new MWCtfExtractLocation(NULL_DIRECTORY, "MCR Component Cache");
	/** Special value to extract files to the archive directory */
	public static final MWCtfExtractLocation EXTRACT_TO_COMPONENT_DIR
		= new MWCtfExtractLocation(NULL_DIRECTORY, "<Component Directory>");

	/**
	 * @inheritDoc
	 */
	protected Object readResolve() throws ObjectStreamException {
		// After deserialization the directory is a new File, not the sentinel, so equals is used
		// to map back to the canonical constant.
		if( equals( EXTRACT_TO_CACHE ) ) {
			return EXTRACT_TO_CACHE;
		}
		
		if( equals( EXTRACT_TO_COMPONENT_DIR ) ) {
			return EXTRACT_TO_COMPONENT_DIR;
		}
		
		return this;
	}	
	
	String getExtractLocation() {
		// Both constants return "" here. Callers must tell them apart by identity, not by this
		// path.
		return directory.getPath();
	}
}
