/*
 * Captures a figure's serialized data and view settings by calling the savewebfigure MATLAB
 * function through an MCR. The constructor reads six outputs: the serialized figure bytes, width,
 * height, azimuth, elevation and an RGB background colour. It converts the colour to integers from
 * 0 to 255 and snaps both view angles to multiples of 10. The alternate constructor only wraps
 * bytes that are already serialized.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWBuiltinArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWLogger;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.services.ServiceDescriptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public class WebFigureDescriptor implements ServiceDescriptor {
    public static final int RED = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;

    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());
    /**
     * The output count sizes the lhs array in the constructor; outputs are read at indices 0 to 5.
     */
    private static final MWFunctionSignature SAVEWEBFIGURE = new MWFunctionSignature(6,
            false,
            "savewebfigure",
            1,
            false);


    private byte[] fFigureData;
    private int fWidth;
    private int fHeight;
    private int fAzimuth;
    private int fElevation;
    private int[] fBackgroundColor;

    /**
     * Shifts value by whole turns of 360 until it is not below min, then until it is not above
     * max, and truncates toward zero to a multiple of step. For example, normalize(383, 0, 360,
     * 10) gives 23, then 20, and normalize(-37, -90, 90, 10) gives -30. When max minus min is
     * under 360, the second loop can push a value back below min: -100 becomes 260, then -100
     * again.
     */
    static int normalize(int value, int min, int max, int step) {
        while (value < min) {
            value += 360;
        }
        while (value > max) {
            value -= 360;
        }

        return value / step * step;
    }

    public WebFigureDescriptor(MWMCR mwmcr, double handle) throws MWException, IOException {
        Object[] lhs = new Object[SAVEWEBFIGURE.numOutputs];
        Object[] rhs = new Object[]{new Double(handle)};

        try {
            mwmcr.invoke(Arrays.asList(lhs), Arrays.asList(rhs), SAVEWEBFIGURE);

            try {
                fFigureData = ((MWBuiltinArray) lhs[0]).serialize();
                fWidth = ((MWNumericArray) lhs[1]).getInt();
                fHeight = ((MWNumericArray) lhs[2]).getInt();
                fAzimuth = ((MWNumericArray) lhs[3]).getInt();
                fElevation = ((MWNumericArray) lhs[4]).getInt();

                // Each channel is multiplied by 255 and truncated, so 0.5 becomes 127 and 1.0
                // becomes 255.
                double[] data = (double[]) ((MWNumericArray) lhs[5]).getData();
                fBackgroundColor = new int[]{(int) (data[RED] * 255), (int) (data[GREEN] * 255), (int) (data[BLUE] * 255)};

                // Snap the view angles to steps of 10 degrees
                fElevation = normalize(fElevation, -90, 90, 10);
                // Handles elevations that the -90 to 90 range left outside it by mirroring the
                // elevation and turning the azimuth half a circle before the azimuth is
                // normalized. For example, -100 becomes 100, and an azimuth of 30 becomes 210.
                if (fElevation < -90 || fElevation > 90) {
                    fElevation *= -1;
                    fAzimuth += 180;
                }
                fAzimuth = normalize(fAzimuth, 0, 360, 10);

            } finally {
                // Frees the MATLAB output arrays even when a cast or conversion above throws.
                MWArray.disposeArray(lhs);
            }

        } catch (MWException e) {
            LOGGER.throwing("WebFigureDescriptor", "<init>", e);
            throw e;
        }
    }

    /**
     * Keeps the given array reference; the size and angles stay 0 and the background colour stays
     * null.
     */
    public WebFigureDescriptor(byte[] serializedFigure) {
        fFigureData = serializedFigure;
    }

    public byte[] getFigureData() {
        return fFigureData;
    }

    public int getWidth() {
        return fWidth;
    }

    public int getHeight() {
        return fHeight;
    }

    public int getAzimuth() {
        return fAzimuth;
    }

    public int getElevation() {
        return fElevation;
    }

    /**
     * Returns the internal array itself, so a caller's changes show up in this descriptor.
     */
    public int[] getBackgroundColor() {
        return fBackgroundColor;
    }

    /**
     * Returns the name of the service represented by this descriptor.
     *
     * @return the name of this service
     */
    public String getServiceType() {
        return WebFigure.SERVICE_TYPE_NAME;
    }


}
