package com.mathworks.toolbox.javabuilder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import IxbeRio.IxbeRioMCRFactory;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureDescriptor;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureRendererImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * BasicService and UnicastServiceHostProxy as the web figures join them: a WebFigure is the
 * service, a WebFigureRendererImpl its host.
 */
public class ServicesTest {

    private static Map<String, Object> params(double width) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imageFormat", "png");
        params.put("width", width);
        params.put("height", 10.0);
        return params;
    }

    private static int width(byte[] png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        return image.getWidth();
    }

    @Test
    public void aProxyDispatchesToItsPeerAndReplicatesOnTheSameHost() throws Throwable {
        WebFigure figure = WebFigure.newInstance(IxbeRioMCRFactory.newInstance(), 1);
        WebFigureRendererImpl host = new WebFigureRendererImpl(IxbeRioMCRFactory.newInstance());
        UnicastServiceHostProxy<WebFigureDescriptor, WebFigurePeer> proxy =
            new UnicastServiceHostProxy<WebFigureDescriptor, WebFigurePeer>(host);
        ServiceAction<WebFigurePeer> render = peer -> peer.render(params(30));
        try {
            proxy.dispatch(render);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Proxy has not been attached to a service", e.getMessage());
        }
        proxy.attachToService(figure);
        assertEquals(30, width((byte[]) proxy.dispatch(render)));

        ServiceHostProxy<WebFigureDescriptor, WebFigurePeer> replica = proxy.replicate();
        replica.attachToService(figure);
        assertEquals(30, width((byte[]) replica.dispatch(render)));

        // The host stays alive until each proxy has released it.
        proxy.dispose();
        proxy.dispose();
        assertEquals(30, width((byte[]) replica.dispatch(render)));
        replica.dispose();
        try {
            host.addService(figure.getDescriptor());
            fail();
        } catch (PeerCreationError e) {
            // the host released its runtime with the last proxy
        }
        figure.dispose();
        figure.dispose();
    }

    @Test(timeout = 30000)
    public void aSerializedServiceReattachesToItsHost() throws Throwable {
        WebFigure figure = WebFigure.newInstance(IxbeRioMCRFactory.newInstance(), 1);
        // As in an RMI call, exported remote objects travel as their stubs.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes) {
            {
                enableReplaceObject(true);
            }

            protected Object replaceObject(Object object) {
                try {
                    return (object instanceof Remote) ? RemoteObject.toStub((Remote) object) : object;
                } catch (NoSuchObjectException e) {
                    return object;
                }
            }
        }.writeObject(figure);
        WebFigure copy = (WebFigure) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(WebFigure.SERVICE_TYPE_NAME, copy.getDescriptor().getServiceType());
        try {
            copy.proxy.dispatch(peer -> {
                throw new MWException("not drawn");
            });
            fail();
        } catch (MWException e) {
            // the action's own exception, not a reflective wrapper
            assertEquals("not drawn", e.getMessage());
        }
        assertEquals(40, width(copy.render(params(40))));
        assertEquals(50, width(figure.render(params(50))));
        copy.dispose();
        assertEquals(60, width(figure.render(params(60))));
        figure.dispose();
    }
}
