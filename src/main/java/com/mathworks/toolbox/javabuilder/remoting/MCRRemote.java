/*
 * Remote contract for running a function in a MATLAB session. The caller passes a ResultSink,
 * which reports how many outputs it wants and receives them through put.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWFunctionSignature;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface MCRRemote extends Remote {
    interface ResultSink extends Remote {
        int getNargout() throws RemoteException;
        void put(Object[] out) throws RemoteException;
    }
    public void invoke(ResultSink result, List inputMXArray, MWFunctionSignature sig) throws RemoteException;
    public void dispose() throws RemoteException;
}
