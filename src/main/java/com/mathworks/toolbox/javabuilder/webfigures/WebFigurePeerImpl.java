/*
 * Renders a published figure into encoded image bytes by calling three MATLAB functions through an
 * MCR over the peer's life. The constructor deserializes the descriptor's figure data, builds a
 * four-part identifier and calls openwebfigure to get a figure handle. Each render passes the
 * handle, the caller's parameters as a struct, the figure data and the identifier to
 * renderwebfigure. It keeps the returned handle for the next call and encodes the image with
 * ImageIO. Whichever of dispose or finalize runs first calls closewebfigure once, then disposes
 * the runtime and the held arrays.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.Images;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWBuiltinArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWLogger;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class WebFigurePeerImpl extends UnicastRemoteObject implements WebFigurePeer {
    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());
    /**
     * Each signature's output count sizes the lhs array passed to invoke.
     */
    private static final MWFunctionSignature OPENWEBFIGURE = new MWFunctionSignature(1,
            false,
            "openwebfigure",
            2,
            false);
    private static final MWFunctionSignature RENDERWEBFIGURE = new MWFunctionSignature(2,
            false,
            "renderwebfigure",
            4,
            false);
    private static final MWFunctionSignature CLOSEWEBFIGURE = new MWFunctionSignature(1,
            false,
            "closewebfigure",
            2,
            false);

    /**
     * Marked transient, so Java serialization of this object leaves it out.
     */
    private transient MWMCR fRuntime;
    /**
     * Replaced after each render by the handle that renderwebfigure returns, so later renders and
     * the close use the latest one.
     */
    private Double fHandle;
    private MWArray fSerialized;
    /**
     * Holds the hash of the deserialized figure, this object's hashCode, the shared counter and
     * the creation time in milliseconds.
     */
    private long[] fIdentifier;
    private MWNumericArray fIdentifierArray;
    /**
     * Shared counter across all peers; increments take the class lock.
     */
    private static long fCount = 0;
    /**
     * Set once, by whichever of dispose or finalize runs first; render refuses to run after that.
     */
    private boolean fDisposed = false;

    public WebFigurePeerImpl(MWMCR runtime, WebFigureDescriptor descriptor) throws MWException, RemoteException {
        fRuntime = runtime;
        fSerialized = MWBuiltinArray.deserialize(descriptor.getFigureData());
        // The class lock makes the ++fCount increment atomic across peers built on different
        // threads.
        synchronized (WebFigurePeerImpl.class) {
            fIdentifier = new long[]{fSerialized.hashCode(), hashCode(), ++fCount, System.currentTimeMillis()};
            fIdentifierArray = new MWNumericArray(fIdentifier);
        }

        Object[] lhs = new Object[OPENWEBFIGURE.numOutputs];
        fRuntime.invoke(Arrays.asList(lhs), Arrays.asList(new MWArray[]{fSerialized, fIdentifierArray}), OPENWEBFIGURE);

        try {
            fHandle = ((MWNumericArray) lhs[0]).getDouble();
        } finally {
            MWArray.disposeArray(lhs);
        }
    }

    public byte[] render(Map<String, Object> params) throws RemoteException, IOException, MWException {
        // A disposed peer has already closed its figure and disposed its runtime, so rendering is
        // refused.
        if (fDisposed) {
            throw new MWException("WebFigurePeerImpl.dispose already called");
        }

        LOGGER.entering("WebFigurePeerImpl", "render", params);

        long start = System.currentTimeMillis();

        try {
            Object[] lhs = new Object[RENDERWEBFIGURE.numOutputs];

            long wf_start = System.currentTimeMillis();
            fRuntime.invoke(Arrays.asList(lhs),
                    Arrays.asList(new Serializable[]{fHandle, MWStructArray.fromMap(params), fSerialized, fIdentifierArray}),
                    RENDERWEBFIGURE);

            try {

                LOGGER.finest("renderwebfigure took " + (System.currentTimeMillis() - wf_start) + "ms");

                // The second output is the handle to use from now on.
                fHandle = ((MWNumericArray) lhs[1]).getDouble();

                wf_start = System.currentTimeMillis();
                int[] dims = ((MWNumericArray) lhs[0]).getDimensions();
                // The element count is the product of all dimensions, so 2 x 3 x 4 gives 24; it is
                // only logged.
                long len = 1;
                for (int dim : dims) {
                    len *= dim;
                }
                LOGGER.finest("Rendered data size: " + len);

                BufferedImage img = Images.renderArrayData((MWNumericArray) lhs[0]);
                LOGGER.finest("MWArray -> BufferedImage took " + (System.currentTimeMillis() - wf_start) + "ms");

                // The initial buffer capacity allows three bytes per pixel, so a 100 x 200 image
                // gives 60000; the stream grows if the encoding is larger.
                int guess = img.getHeight() * img.getWidth() * 3;
                LOGGER.finest("estimated encoded image size: " + guess);

                ByteArrayOutputStream buf = new ByteArrayOutputStream(guess);

                wf_start = System.currentTimeMillis();
                // The format comes from the imageFormat entry of params. If ImageIO has no writer
                // for that name, nothing is written and an empty array is returned.
                ImageIO.write(img, (String) params.get("imageFormat"), buf);
                LOGGER.finest("Final image encoding took " + (System.currentTimeMillis() - wf_start) + "ms");

                return buf.toByteArray();
            } catch (IOException e) {
                LOGGER.throwing("WebFigurePeerImpl", "render", e);

                throw e;
            } finally {
                MWArray.disposeArray(lhs);
            }
        } catch (MWException e) {
            LOGGER.throwing("WebFigurePeerImpl", "render", e);
            throw e;
        } finally {
            LOGGER.finer("total time: " + (System.currentTimeMillis() - start));
            LOGGER.exiting("WebFigurePeerImpl", "render");
        }
    }

    /**
     * Shares the fDisposed guard with dispose, so closewebfigure runs at most once across both;
     * here an MWException from the close is not caught.
     */
    protected void finalize() throws Throwable {
        try {
            boolean close;
            synchronized (this) {
                close = !fDisposed;
                fDisposed = true;
            }

            if (close) {
                try {
                    // Passes the raw long[] identifier, while render passes the MWNumericArray
                    // built from it.
                    fRuntime.invoke(Collections.EMPTY_LIST, Arrays.asList(new Object[]{fHandle, fIdentifier}), CLOSEWEBFIGURE);
                } finally {
                    fRuntime.dispose();
                    fIdentifierArray.dispose();
                    fSerialized.dispose();
                }
            }
        } finally {
            super.finalize();
        }
    }

    public void dispose() {
        boolean close;
        synchronized (this) {
            // The flag is read and set under the instance lock, so two concurrent callers cannot
            // both go on to close.
            close = !fDisposed;
            fDisposed = true;
        }

        if (close) {
            try {
                fRuntime.invoke(Collections.EMPTY_LIST, Arrays.asList(new Object[]{fHandle, fIdentifier}), CLOSEWEBFIGURE);
            } catch (MWException e) {
                // A failed close is only logged, and the finally block still releases the runtime
                // and the arrays.
                LOGGER.throwing("WebFigurePeerImpl", "dispose", e);
                // Nothing we can do about it...  
            } finally {
                fRuntime.dispose();
                fIdentifierArray.dispose();
                fSerialized.dispose();
            }
        }
    }

    /**
     * Returns false once dispose or finalize has run.
     */
    public boolean alive() {
        return !fDisposed;
    }
}
