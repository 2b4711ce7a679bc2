package com.mathworks.toolbox.javabuilder;

/**
 * Holds the extraction location (default EXTRACT_TO_CACHE) and the CTF source (default null).
 */
public class MWComponentOptions {
    
    /**
     * Constructor for MWComponentOption
     * @param options
     * 		ComponentOption can be:
     * 		MWCtfExtractLocation	- where extracted files go. Default is {@link MWCtfExtractLocation#EXTRACT_TO_CACHE}
     * 		MWCtfSource				- location of embedded archive. There is no default value for this parameter.
     * 		Other options are ignored.
     */
    public MWComponentOptions(Object... options) {
              
        // walk through list of options 
        for (Object option : options) {
            // Arguments of any other type, including null, are skipped without error. When several
            // options share a type, the last one wins.
            if (option instanceof MWCtfExtractLocation) {
                setExtractLocation((MWCtfExtractLocation) option);
            } else if (option instanceof MWCtfSource) {
                setCtfSource((MWCtfSource) option);
            }
        }
           
    }
    
    /**
     * Copy constructor for MWComponentOption
     */
    public MWComponentOptions(MWComponentOptions options) {
        // Shallow copy: both objects then refer to the same source and location instances.
        setCtfSource(options.getCtfSource());
        setExtractLocation(options.getExtractLocation());
    }
    
    /**
     * Gets the CTF Source
     * @return ctfSource
     *      Source of the CTF archive
     */
    public MWCtfSource getCtfSource() {
        return ctfSource; 
    }
    
    /**
     * Gets the extract location
     * @return extractLocation
     *      Where the component we are creating will be extracted to.
     */
    public MWCtfExtractLocation getExtractLocation() {
        return extractLocation; 
    }
    
    /**
     * Sets the extract location
     */
    public void setExtractLocation(MWCtfExtractLocation loc) {
        // Null is accepted and stored as is, replacing the default.
        extractLocation = loc;
    }
    
    /** Sets the CTF source. */
    public void setCtfSource(MWCtfSource source) {
    	ctfSource = source;   
    }
    
    /** Stores the location where the component's files will be extracted. */
    private MWCtfExtractLocation extractLocation = MWCtfExtractLocation.EXTRACT_TO_CACHE;
    /** Stores the source of the component's archive (ctf file). */
    private MWCtfSource ctfSource = null;
}
