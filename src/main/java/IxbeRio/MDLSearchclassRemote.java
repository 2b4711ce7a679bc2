package IxbeRio;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The MDLSearchclassRemote class provides a remote Java interface to the
 * MATLAB function IxbeRio.
 */
public interface MDLSearchclassRemote extends Poolable
{
   
    /**
     * IxbeRio: invokes the MATLAB function IxbeRio and returns
     * nargout results.
     *
     * @throws RemoteException An error at the remote connection layer has occurred with the deployed function call
     */
    Object[] IxbeRio(int nargout, Object... args) throws RemoteException;

    
    /**
     * @throws RemoteException An error at the remote connection layer has occurred with the deployed function call
     */
    void dispose() throws RemoteException;
}
