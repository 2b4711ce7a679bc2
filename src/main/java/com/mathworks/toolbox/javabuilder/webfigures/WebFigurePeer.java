package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.services.ServicePeer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote interface for rendering one opened figure.
 */
public interface WebFigurePeer extends ServicePeer {

    /**
     * Returns a graphical representation of the figure.
     *
     * @param params   the rendering parameters, such as the image format
     * @return         an encoded rendering of the figure
     * @throws RemoteException
     * @throws IOException
     * @throws MWException
     */
    byte[] render(Map<String, Object> params) throws RemoteException, IOException, MWException;
}
