/*
 * Represents a published figure as a service whose rendering happens in a peer reached through a
 * host proxy. newInstance captures the figure in a WebFigureDescriptor, creates a renderer on the
 * same MCR and wraps that renderer in a UnicastServiceHostProxy. render then sends an action
 * through the proxy that calls the peer's render with the caller's parameters and returns the
 * encoded bytes.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.services.BasicService;
import com.mathworks.toolbox.javabuilder.services.PeerCreationError;
import com.mathworks.toolbox.javabuilder.services.ServiceAction;
import com.mathworks.toolbox.javabuilder.services.ServiceHostProxy;
import com.mathworks.toolbox.javabuilder.services.UnicastServiceHostProxy;
import com.mathworks.toolbox.javabuilder.services.UnsupportedServiceException;

import java.io.IOException;
import java.util.Map;

public class WebFigure extends BasicService<WebFigureDescriptor, WebFigurePeer> {
    /**
     * Fully qualified class name; WebFigureDescriptor.getServiceType returns this value.
     */
    public static final String SERVICE_TYPE_NAME = WebFigure.class.getName();

    WebFigure(ServiceHostProxy<WebFigureDescriptor, WebFigurePeer> proxy, WebFigureDescriptor descriptor) {
        super(proxy, descriptor);
    }

    WebFigure(WebFigureDescriptor descriptor) {
        super(descriptor);
    }

    /**
     * Synchronized so that replacing the host proxy happens under this figure's lock.
     */
    public synchronized void setRendererProxy(ServiceHostProxy<WebFigureDescriptor, WebFigurePeer> proxy) {
        super.setHostProxy(proxy);
    }

    public byte[] render(final Map<String, Object> params) {
        try {
            // The action runs against whatever peer the proxy dispatches it to, and its result is
            // cast to byte[].
            return (byte[]) proxy.dispatch(new ServiceAction<WebFigurePeer>() {
                public Object execute(WebFigurePeer peer) throws Throwable {
                    return peer.render(params);
                }

                // Gives the action a readable label when it is converted to a string.
                public String toString() {
                    return "WebFigure render action";
                }
            });
        } catch (Throwable e) {
            // Any failure, including RemoteException, IOException or MWException from the peer, is
            // printed and turned into a null result, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Creates a <code>WebFigure</code> instance from a MATLAB figure.
     *
     * @param mwmcr    a MATLAB Compiler Runtime (MCR) instance
     * @param handle   the handle for the top-level figure to be published
     * @return         a <code>WebFigure</code> object constructed from <code>handle</code>
     * @throws IOException
     * @throws MWException
     * @throws UnsupportedServiceException
     * @throws PeerCreationError
     */
    public static WebFigure newInstance(MWMCR mwmcr, double handle) throws MWException, UnsupportedServiceException, PeerCreationError, IOException {
        WebFigureDescriptor descriptor = new WebFigureDescriptor(mwmcr, handle);
        WebFigure figure = new WebFigure(descriptor);
        WebFigureRendererImpl renderer = new WebFigureRendererImpl(mwmcr);
        // render dispatches through the proxy set here, so this must happen before the figure is
        // returned.
        figure.setRendererProxy(new UnicastServiceHostProxy<>(renderer));

        return figure;
    }

}
