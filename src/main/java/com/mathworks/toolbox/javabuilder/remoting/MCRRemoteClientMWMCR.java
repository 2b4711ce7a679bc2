/*
 * MWMCR whose invoke forwards to an MCRRemote, given directly or found by an RMI Naming lookup.
 * For each call, it exports a local ResultSink as a callback object and passes its stub to the
 * remote side. The returned outputs are then copied into the caller's list in order, and the sink
 * is unexported afterwards. dispose only drops the remote reference, and waitForFigures does
 * nothing.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWMCR;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.ListIterator;

public class MCRRemoteClientMWMCR extends MWMCR {
    private MCRRemote fRemoteImpl;

    public MCRRemoteClientMWMCR(MCRRemote impl) throws MWException {
        this.fRemoteImpl = impl;
    }

    public MCRRemoteClientMWMCR(String remoteLocation) throws MWException {
        try {
            this.fRemoteImpl = (MCRRemote) Naming.lookup(remoteLocation);
        }
        catch (Exception e) {
            // Any lookup failure is reported with this same message; the cause is not kept.
            throw new MWException("Cannot locate MATLAB for debugging.");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(List outArgs,
                       List inArgs,
                       MWFunctionSignature functionSignature)
            throws MWException {
        // Sized from outArgs, so the remote side allocates as many outputs as the caller has
        // slots.
        ResultSink out = new ResultSink(outArgs.size());
        try {
            // Exporting lets the server call put back on this sink across RMI. The unexport is in
            // finally, so a failed call does not leave the sink exported.
            MCRRemote.ResultSink outStub = (MCRRemote.ResultSink)UnicastRemoteObject.exportObject(out, 0);
            try {
                fRemoteImpl.invoke(outStub, inArgs, functionSignature);
                ListIterator li = outArgs.listIterator();
                // Results beyond the list's length are disposed rather than dropped; for example,
                // 3 results into a 2-slot list fill both slots and dispose the third.
                for (Object obj : out.get()) {
                    if (li.hasNext()) {
                        li.next();
                        li.set(obj);
                    } else {
                        MWArray.disposeArray(obj);
                    }
                }
            } finally {
                UnicastRemoteObject.unexportObject(out, true);
            }
        } catch (RemoteException e) {
            throw new MWException("RMI Error: " + e.getMessage());
        }
    }

    @Override
    public void dispose() {
        this.fRemoteImpl = null;
    }

    @Override
    public void waitForFigures() {
    }

    /**
     * Callback the server fills: put stores the array the remote side sent, and get returns it, or
     * null before any put.
     */
    public static class ResultSink implements MCRRemote.ResultSink {
        private Object[] iResult = null;
        private int iNargout;

        public ResultSink(int nargout) {
            this.iNargout = nargout;
        }

        public int getNargout() {
            return iNargout;
        }

        public void put(Object[] result) {
            iResult = result;
        }

        public Object[] get() {
            return iResult;
        }
    }
}
