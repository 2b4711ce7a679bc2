/*
 * Serves a running MATLAB session over RMI so that other processes can call its functions. export
 * binds this object in a registry, created lazily on the first free port from 5543 upward, whose
 * server sockets accept only connections from this machine. unexport removes the binding and the
 * export. run blocks its thread until dispose is called. Each invoke is handed to MATLAB's thread
 * through a worker; invoke waits for the worker and rethrows its failure as RemoteException.
 * Progress messages go to a settable PrintStream that discards output by default.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.NativePtr;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;

public class MatlabMCRRemote implements MCRRemote {

    /**
     * Discards every byte, so log messages go nowhere until a stream is set.
     */
    private static class NullOutputStream extends OutputStream {
        public void write(int i) {
        }
    }

    /**
     * Static, so it is shared by all instances and by the registry holder.
     */
    private static PrintStream sOut = new PrintStream(new NullOutputStream());

    /**
     * null restores the discarding stream; otherwise the old stream is flushed before it is
     * replaced, so its buffered output is written out.
     */
    public static void setOutputStream(PrintStream out) {
        if (null == out) {
            sOut = new PrintStream(new NullOutputStream());
        } else {
            sOut.flush();
            sOut = out;
        }
    }

    /**
     * Server sockets that take connections from this machine only, so no other host can reach the
     * registry or invoke functions in the session.
     */
    private static class LocalOnlySocketFactory implements RMIServerSocketFactory {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port) {
                public Socket accept() throws IOException {
                    // A connection whose remote address is neither loopback nor one of this host's
                    // own interface addresses is closed, and accept waits again, so only local
                    // sockets are returned.
                    while (true) {
                        Socket socket = super.accept();
                        if (socket.getInetAddress().isLoopbackAddress() || null != NetworkInterface.getByInetAddress(socket.getInetAddress())) {
                            return socket;
                        }
                        socket.close();
                    }
                }
            };
        }
    }

    /**
     * A single factory instance, used both for the registry and for the exported object.
     */
    private static final RMIServerSocketFactory LOCAL_ONLY = new LocalOnlySocketFactory();

    /**
     * Process-wide registry holder; all of its state is static and guarded by the class lock.
     */
    private static class MatlabRMIRegistry {

        private static final int DEFAULT_REGISTRY_PORT = 5543;
        private static final int MAX_REGISTRY_PORTS = 100;
        /**
         * Last port tried: on success it is the registry's port; after a failed scan it is 5643,
         * one past the range.
         */
        private static int sPort = DEFAULT_REGISTRY_PORT;
        private static Registry sRegistry = null;
        private static String sHostName = null;

        public static synchronized Registry getInstance() {

            // The registry is created once; later calls return it without scanning ports again.
            if (null == sRegistry) {

                sPort = DEFAULT_REGISTRY_PORT;

                // Tries ports 5543 through 5642, 100 in all; createRegistry throws for a port that
                // is already taken, and the loop moves on.
                while (sPort < DEFAULT_REGISTRY_PORT + MAX_REGISTRY_PORTS) {
                    try {
                        sOut.println("Attempting to create registry on port " + sPort);
                        sRegistry = LocateRegistry.createRegistry(sPort, null, LOCAL_ONLY);
                        if (null != sRegistry) {
                            return sRegistry;
                        }
                    } catch (RemoteException e) {
                        // try the next port
                    }

                    sPort++;
                }
                sOut.println("Creation failed - no available port could be found.");
                // sRegistry stays null, so the next call scans all the ports again.
                return null;
            } else {
                return sRegistry;
            }
        }

        public static synchronized int getPort() {
            return sPort;
        }
    }

    /**
     * Set by run and cleared by dispose; guarded by this object's lock.
     */
    private boolean fRunning = false;
    private String fName = null; // not null means the object has been bound to registry

    public int getRegistryPort() {
        return MatlabRMIRegistry.getPort();
    }

    /**
     * Exports this object on an anonymous port with the local-only factory, then binds the stub
     * under name, replacing any earlier binding for that name.
     */
    public boolean export(String name) {
        try {
            sOut.println("Exporting object and binding to the registry");
            Remote remote = UnicastRemoteObject.exportObject(this, 0, null, LOCAL_ONLY);

            try {
                // This call may throw an exception; the object has already been exported
                // at this point, so it is unexported again on failure.
                MatlabRMIRegistry.getInstance().rebind(name, remote);
                sOut.println("Export succeeded");
                fName = name;
                return true;
            } catch (Exception e) {
                // Undoes the export so that a failed bind leaves nothing listening.
                UnicastRemoteObject.unexportObject(this, true);
                sOut.println("Could not create or access the registry");
                return false;
            }
        } catch (RemoteException e) {
            sOut.println("Export failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unbinds the name only if export succeeded, then unexports this object in every case.
     */
    public boolean unexport() {

        try {
            if (null != fName) {
                MatlabRMIRegistry.getInstance().unbind(fName);
                fName = null;
            }
            return true;
        } catch (NotBoundException e) {
            sOut.println("Error unbinding object: not bound");
            return false;
        } catch (NullPointerException e) {
            sOut.println("Could not create or access the registry");
            return false;
        } catch (RemoteException e) {
            sOut.println("Error unbinding object");
            return false;
        } finally {
            // Because this runs last, its return false overrides the result of the try or a catch;
            // calling unexport without a prior successful export lands here, since the object was
            // never exported.
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (RemoteException re) {
                sOut.println("Error unexporting object");
                return false;
            }
        }
    }

    /**
     * Blocks the caller until dispose clears the flag; the loop re-checks it, so a spurious wakeup
     * does not end the wait. run sets the flag on entry, so a dispose made before run starts does
     * not release it.
     */
    public synchronized void run() throws InterruptedException {
        fRunning = true;
        while (fRunning) {
            wait();
        }
    }

    /**
     * Only releases the thread waiting in run; unbinding and unexporting are done by unexport.
     */
    public void dispose() throws RemoteException {
        synchronized (this) {
            fRunning = false;
            notifyAll();
        }
    }

    /**
     * Runs one function call on MATLAB's thread; iDone and notifyAll let the RMI thread in invoke
     * wait for the result.
     */
    private class InvokeWorker implements Runnable {
        private String iFunction;
        private List iInputs;
        private MCRRemote.ResultSink iResultSink;
        private Exception iException = null;
        private boolean iDone = false;

        public InvokeWorker(String function, List inputs, MCRRemote.ResultSink res) {
            this.iFunction = function;
            this.iInputs = inputs;
            this.iResultSink = res;
        }

        public void run() {
            try {
                // The number of output slots comes from the client's sink through a remote call.
                Object[] out = new Object[iResultSink.getNargout()];
                MWMCR.getNativeMCR().mclFeval(NativePtr.NULL, iFunction, out.length, Arrays.asList(out).listIterator(), iInputs.size(), iInputs.listIterator());
                try {
                    iResultSink.put(out);
                } finally {
                    // The outputs are disposed after put returns, whether or not put succeeded.
                    MWArray.disposeArray(out);
                }
            } catch (Exception e) {
                // Any failure, including one from the sink, is kept as a RemoteException with the
                // message only, for invoke to rethrow.
                iException = new RemoteException(e.getMessage());
            } finally {
                // Signalled in finally, so a waiting invoke wakes even when the call failed.
                synchronized (this) {
                    iDone = true;
                    notifyAll();
                }
            }
        }

        public Exception getException() {
            return this.iException;
        }

        public void waitForResult() throws InterruptedException {
            synchronized (this) {
                // Checks iDone before waiting, so a worker that finished before this call returns
                // at once.
                while (!iDone) {
                    wait();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void invoke(MCRRemote.ResultSink result, List args, MWFunctionSignature signature) throws RemoteException {
        InvokeWorker worker = new InvokeWorker(signature.name, args, result);
        // On MATLAB's own thread, queueing with whenMatlabIdle and then waiting would block the
        // very thread that must run the worker, so the worker runs inline.
        if (NativeMatlab.nativeIsMatlabThread()) {
            // already on the MATLAB thread: run synchronously
            worker.run();
        } else {
            Matlab.whenMatlabIdle(worker);
        }

        try {
            worker.waitForResult();
        } catch (InterruptedException e) {
            throw new RemoteException("The MATLAB function invocation was interrupted before completion");
        }

        // Only the message crosses to the client; the worker's stack trace is not carried.
        if (worker.getException() != null) {
            throw new RemoteException(worker.getException().getMessage());
        }
    }
}
