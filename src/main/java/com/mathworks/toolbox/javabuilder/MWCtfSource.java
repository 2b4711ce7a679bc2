package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a component's CTF archive is read from.
 */
public abstract class MWCtfSource {
    /**
     * Opens the archive of the named component.
     * @param resourceName
     *          The component name, without the ".ctf" extension.
     */
    public abstract InputStream open(String resourceName) throws IOException;
}
