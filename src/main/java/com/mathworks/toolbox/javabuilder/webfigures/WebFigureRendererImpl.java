package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.services.PeerCreationError;
import com.mathworks.toolbox.javabuilder.services.UnsupportedServiceException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * <code>WebFigureRendererImpl</code> is the standard implementation of the
 * WebFigureRenderer Java Builder service.
 *
 */
public class WebFigureRendererImpl extends UnicastRemoteObject implements WebFigureRenderer, Disposable
{
    private MWMCR fRuntime;
    private boolean fDisposed = false;
    /**
     * Starts at one for the creator, so a single dispose call without any use call releases the
     * runtime.
     */
    private int fRefCount = 1;

    public WebFigureRendererImpl(final String packageName)
        throws RemoteException, PrivilegedActionException
    {
        super();

        try {
            fRuntime = AccessController.doPrivileged(new PrivilegedExceptionAction<MWMCR>() {
                @Override
                public MWMCR run() throws Exception {
                    // The factory class name is the package name plus its last segment plus
                    // "MCRFactory"; for "a.b.plot" it loads "a.b.plot.plotMCRFactory" and calls its
                    // static no-argument newInstance.
                    return (MWMCR) Class.forName(packageName + "." + packageName.substring(packageName.lastIndexOf('.') + 1) + "MCRFactory").getDeclaredMethod("newInstance").invoke(null);
                }
            });
        } catch (Throwable e) {
            // Rethrow whatever was thrown, including PrivilegedActionException,
            // unchanged.
            throw rethrow(e);
        }
    }

    public WebFigureRendererImpl(MWMCR runtime) throws RemoteException
    {
        super();
        fRuntime = runtime;
    }

    public WebFigurePeer addService(WebFigureDescriptor descriptor)
            throws UnsupportedServiceException, PeerCreationError
    {
        // See if service is available
        if (descriptor.getServiceType().equals(WebFigure.SERVICE_TYPE_NAME)) {
            try {
                // Increase reference count so runtime dll is not released
                // before object is gc'd
                fRuntime.use();

                // Create a peer for the client
                return new WebFigurePeerImpl(fRuntime,descriptor);
            } catch (MWException | RemoteException e) {
                // The underlying failure is not carried into the thrown error; the use taken
                // above is released.
                fRuntime.dispose();
                throw new PeerCreationError();
            }
        } else {
            throw new UnsupportedServiceException(descriptor.getServiceType());
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            // Disposes the runtime on collection only if dispose never brought the count to zero,
            // so it is never disposed twice by this object.
            if (!fDisposed) {
                fDisposed = true;
                fRuntime.dispose();
            }
        } finally {
            super.finalize();
        }
    }

    public synchronized void use() throws RemoteException
    {
        if (!fDisposed) {
            ++fRefCount;
        }
    }

    /**
     * Only the call that brings the count to zero disposes the runtime; once disposed, further use
     * and dispose calls do nothing.
     */
    public synchronized void dispose()
    {
        if (!fDisposed) {
            --fRefCount;
            if (0 == fRefCount) {
                fDisposed = true;
                fRuntime.dispose();
            }
        }
    }

    public boolean alive()
    {
        return true;
    }
    
    /**
     * Allows us to rethrow a Throwable without the compiler forcing the throw to be
     * declared on the method (which ultimately this method throws as well).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
    {
        // The cast is unchecked, so the original throwable propagates unwrapped, checked or not.
        throw (T) e;
    }
}
