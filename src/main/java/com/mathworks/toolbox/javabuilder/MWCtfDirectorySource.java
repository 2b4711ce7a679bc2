package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up "<path>/<name>.ctf" on the file system.
 */
public class MWCtfDirectorySource extends MWCtfSource {

    private File directory;

    /**
     * MWCtfDirectorySource constructor.
     * @param path The directory that holds the archive.
     */
    public MWCtfDirectorySource(String path) {
        this.directory = new File(path);
    }

    /**
     * Opens a resource.
     * @param resourceName
     *          An archive resource.
     */
    public InputStream open(String resourceName) throws IOException {
        // The extension is added here, so callers pass the bare component name. A missing file
        // raises FileNotFoundException, which is an IOException.
        return new FileInputStream(new File(directory, resourceName + ".ctf"));
    }
}
