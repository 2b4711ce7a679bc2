package com.mathworks.toolbox.javabuilder.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class Streams {
    private Streams() { }

    /**
     * Copies everything left in the input to the output, up to the end of the input.
     */
    public static void copyAllAvailable(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // A read of zero bytes just loops again; only -1 ends the copy. Neither stream is closed
        // here.
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
        }
    }
}
