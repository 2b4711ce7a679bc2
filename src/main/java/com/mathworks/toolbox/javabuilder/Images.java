package com.mathworks.toolbox.javabuilder;

import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class Images {
    private Images() { }

    /**
     * Turns a height x width x 3 uint8 array of red, green and blue planes, stored column-major,
     * into an RGB image.
     */
    public static BufferedImage renderArrayData(MWNumericArray data) {
        int[] dims = data.getDimensions();
        int height = dims[0];
        int width = dims[1];
        int plane = height * width;
        byte[] bytes = data.getByteData();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // This is the column-major index of (y, x) in the red plane; green is one plane
                // later and blue two. For a 2x3 image, (x=1, y=1) gives i=3, green 9, blue 15.
                int i = y + height * x;
                // & 0xff drops sign extension, so byte -1 becomes 255 and does not spill into the
                // other channels.
                image.setRGB(x, y, (bytes[i] & 0xff) << 16
                                 | (bytes[i + plane] & 0xff) << 8
                                 | (bytes[i + 2 * plane] & 0xff));
            }
        }
        return image;
    }
}
