package com.mathworks.toolbox.javabuilder.remoting;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Adapts a RemoteInputStream to java.io.InputStream, turning each call into one remote call.
 */
public class RemoteToInputStreamAdapter extends java.io.InputStream
{
    private RemoteInputStream remoteInputStream;
    
    public RemoteToInputStreamAdapter(RemoteInputStream remoteInputStream)
    {
        this.remoteInputStream = remoteInputStream;
    }
    
    /**
     * Reads the next byte of data from the remote input stream.
     * 
     * @return the value returned by the remote stream.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public int read() throws java.io.IOException, RemoteException
    {
        return this.remoteInputStream.read();
    }

    /**
     * Get the next buffer from the stream.
     */
    public int read(byte b[]) throws java.io.IOException
    {
        byte[] buffer = 
          this.remoteInputStream.read(b.length);
        // The remote side may return fewer bytes than asked; the count copied is reported, and an
        // empty buffer, when bytes were asked for, is the end of the stream.
        System.arraycopy(buffer, 0, b, 0, buffer.length);
        return (0 == buffer.length && 0 < b.length) ? -1 : buffer.length;
    }

    public int read(byte b[], int off, int len) throws java.io.IOException
    {
        byte[] buffer = 
            this.remoteInputStream.read(len);
        // The remote side is asked for len bytes and the result is written starting at off; a
        // reply longer than len would overrun the requested range.
        System.arraycopy(buffer, 0, b, off, buffer.length);
        return (0 == buffer.length && 0 < len) ? -1 : buffer.length;
    }
    
    public long skip(long n) throws java.io.IOException, RemoteException
    {
      return this.remoteInputStream.skip(n);
    }

    public int available() throws java.io.IOException, RemoteException
    {
        return this.remoteInputStream.available();
    }

    public void close() throws java.io.IOException, RemoteException
    {
        this.remoteInputStream.close();
    }

    public void mark(int readLimit)
    {
        // mark has no checked exception in InputStream, so a remote failure is swallowed here.
        try {
            this.remoteInputStream.mark(readLimit);
        } catch (RemoteException e) {

        }
    }

    public void reset() throws java.io.IOException, RemoteException
    {
        this.remoteInputStream.reset();
    }

    public boolean markSupported()
    {
        try {
            return this.remoteInputStream.markSupported();
        } catch (RemoteException e) {
            // A failed remote call is reported as no mark support.
            return false;
        }
    }
}
