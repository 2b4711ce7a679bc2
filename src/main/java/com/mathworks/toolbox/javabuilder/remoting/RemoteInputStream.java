/*
 * Remote form of an InputStream. InputStreamToRemoteAdapter implements it by forwarding to a
 * wrapped stream; its read(int) returns at most maxSize bytes in an array sized to what was read,
 * and an empty array at end of stream.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteInputStream extends Remote {

    public int read() throws IOException, RemoteException;

    public byte[] read(int maxSize) throws IOException, RemoteException;

    public long skip(long n) throws IOException, RemoteException;

    public int available() throws IOException, RemoteException;

    public void close() throws IOException, RemoteException;

    public void mark(int readLimit) throws RemoteException;

    public void reset() throws IOException, RemoteException;

    public boolean markSupported() throws RemoteException;
}
