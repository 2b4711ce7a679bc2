package com.mathworks.toolbox.javabuilder.remoting;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class InputStreamToRemoteAdapter implements RemoteInputStream {

    private InputStream inputStream;

    /**
     * Exported on an anonymous port at construction. close() unexports it again.
     */
    public InputStreamToRemoteAdapter(InputStream inputStream) throws RemoteException {
        this.inputStream = inputStream;
        UnicastRemoteObject.exportObject(this, 0);
    }

    /**
     * One remote call per byte. read(int) moves bytes in batches.
     */
    public int read() throws IOException {
        return inputStream.read();
    }


    public byte[] read(int maxSize) throws IOException, RemoteException {

        int bytesRead;

        // With nothing available yet, the read below waits for at least one byte or the end.
        int size = (0 < inputStream.available() && inputStream.available() < maxSize) ? inputStream.available() : maxSize;

        // The buffer takes available() when it lies between 1 and maxSize - 1, otherwise maxSize.
        // For example, available 10 with maxSize 4096 gives 10, and available 0 gives 4096.
        byte[] buffer = new byte[size];

        // The stream's -1 at the end is never passed on. The caller always gets an array whose
        // length is the number of bytes read.
        bytesRead = inputStream.read(buffer);

        if (0 < bytesRead && bytesRead < size) {
            // tweak: we read less than maxSize bytes but more than 0;
            // to keep service semantic, recreate a new possibly smaller byte[]
            byte[] smaller = new byte[bytesRead];
            System.arraycopy(buffer, 0, smaller, 0, bytesRead);
            buffer = smaller;
        } else if (0 >= bytesRead) {
            // the end of the stream, or maxSize 0: return an empty array
            buffer = new byte[0];
        }

        return buffer;
    }

    public long skip(long n) throws IOException {
        return inputStream.skip(n);
    }

    public int available() throws IOException {
        return inputStream.available();
    }

    /**
     * The stream is closed before the forced unexport. Calls still in progress may fail.
     */
    public void close() throws IOException {
        inputStream.close();
        UnicastRemoteObject.unexportObject(this, true);
    }


    public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    public void reset() throws IOException {
        inputStream.reset();
    }

    public boolean markSupported() {
        return inputStream.markSupported();
    }
}
