/*
 * Server-side MCRRemote that runs functions on a local MWMCR. invoke allocates one slot per output
 * the sink asks for, has the MWMCR fill them, and sends them back through ResultSink.put. MATLAB
 * errors are rethrown as RemoteException carrying the message. dispose detaches the MWMCR under
 * the lock and disposes it outside the lock.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWMCR;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

public class DeployedMCRRemote implements MCRRemote {
    private MWMCR fImpl;

    public DeployedMCRRemote(MWMCR impl) {
        this.fImpl = impl;
    }

    public void dispose() throws RemoteException {
        MWMCR impl;

        synchronized (this) {
            impl = fImpl;
            fImpl = null;
        }

        impl.dispose();
    }

    @SuppressWarnings("unchecked")
    public void invoke(ResultSink result, List args, MWFunctionSignature signature)
        throws RemoteException {
        // getNargout and put are remote calls back to the client's sink.
        Object[] out = new Object[result.getNargout()];
        try {
            fImpl.invoke(Arrays.asList(out), args, signature);
            result.put(out);
        }
        catch (MWException mwe) {
            throw new RemoteException("An error occurred while executing M code: " + mwe.getMessage());
        }
    }
}
