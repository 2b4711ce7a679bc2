package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import IxbeRio.IxbeRioMCRFactory;
import IxbeRio.MDLSearchclass;

import com.mathworks.toolbox.javabuilder.services.UnsupportedServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureDescriptor;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureRenderer;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureRendererImpl;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigures;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.PrivilegedActionException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

public class WebFigureTest {

    static BufferedImage png(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    @Test
    public void rendersAFigureAsAPngOfTheSizeAskedFor() throws Exception {
        MWMCR mcr = IxbeRioMCRFactory.newInstance();
        WebFigure figure = WebFigure.newInstance(mcr, 1);
        WebFigureDescriptor descriptor = figure.getDescriptor();
        assertEquals(560, descriptor.getWidth());
        assertEquals(420, descriptor.getHeight());
        assertEquals(90, descriptor.getElevation());
        assertArrayEquals(new int[] { 255, 255, 255 }, descriptor.getBackgroundColor());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imageFormat", "png");
        params.put("width", 300.0);
        params.put("height", 200.0);
        BufferedImage image = png(figure.render(params));
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(0xffffff, image.getRGB(150, 100) & 0xffffff);

        params.remove("width");
        params.remove("height");
        assertEquals(560, png(figure.render(params)).getWidth());
        figure.dispose();
        mcr.dispose();
    }

    @Test
    public void aComponentHostsOnlyTheWebFigureService() throws Exception {
        MWComponentInstance<?> component = new MDLSearchclass();
        WebFigureRenderer renderer = (WebFigureRenderer) component.getHost(WebFigure.SERVICE_TYPE_NAME);
        try {
            component.getHost("other");
            fail();
        } catch (UnsupportedServiceException e) {
            assertEquals("other", e.getMessage());
        }
        // The renderer keeps the component's runtime in use after the component is disposed.
        component.dispose();
        WebFigurePeer peer = renderer.addService(WebFigure.newInstance(IxbeRioMCRFactory.newInstance(), 1).getDescriptor());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("imageFormat", "png");
        assertEquals(420, png(peer.render(params)).getHeight());
        peer.dispose();
        renderer.dispose();
    }

    @Test
    public void aRendererFindsTheFactoryOfItsPackage() throws Exception {
        WebFigureRendererImpl renderer = new WebFigureRendererImpl("IxbeRio");
        assertTrue(renderer.alive());
        renderer.dispose();
        try {
            new WebFigureRendererImpl("no.such");
            fail();
        } catch (PrivilegedActionException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
            assertTrue(e.getCause().getMessage().contains("no.such.suchMCRFactory"));
        }
    }

    @Test
    public void theEmbedStringRefusesANullFigureAndBadSizes() throws Exception {
        WebFigures figures = new WebFigures("/WebFigures", null);
        try {
            figures.getHtmlEmbedString(null, "f", "application", "", "", "");
            fail();
        } catch (MWException e) {
            assertEquals("Attempting to get HTML string for null figure handle", e.getMessage());
        }
        WebFigure figure = WebFigure.newInstance(IxbeRioMCRFactory.newInstance(), 1);
        for (String width : new String[] { "0", "-5", "wide", "%" }) {
            try {
                figures.getHtmlEmbedString(figure, "f", "application", width, "", "");
                fail(width);
            } catch (MWException e) {
                assertEquals("Invalid width value", e.getMessage());
            }
        }
        try {
            figures.getHtmlEmbedString(figure, "f", "application", "50%", "0", "");
            fail();
        } catch (MWException e) {
            assertEquals("Invalid height value", e.getMessage());
        }
        figure.dispose();
    }
}
