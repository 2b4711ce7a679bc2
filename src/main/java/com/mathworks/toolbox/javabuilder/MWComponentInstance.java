package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.services.ServiceHost;
import com.mathworks.toolbox.javabuilder.services.UnsupportedServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureRendererImpl;

import java.rmi.RemoteException;

/**
 * Owns one MCR reference, released by dispose. After disposal fMCR is null, so waitForFigures and
 * getHost then throw NullPointerException.
 */
public class MWComponentInstance<T> implements Disposable {
	
    protected MWComponentInstance(MWMCR mcr) {
    	fMCR = mcr;
    }
    
    /**
     * Dispose of all resources and release memory. 
     */
    public void dispose() {
    	MWMCR mcrToDispose;
    	
    	// Swap under the lock so that concurrent dispose calls, or dispose plus finalize, release
    	// the MCR only once.
    	synchronized (this) {
    		mcrToDispose = fMCR;
    		fMCR = null;
    	}
    	
    	if(null != mcrToDispose) {
    		// Runs outside the lock, so MCR disposal does not hold this instance's monitor.
    		mcrToDispose.dispose();
    	}
    }
    
    /**
     * This is only here just in case dispose() wasn't called explicitly.  
     * This is primarily to avoid leaking memory when this class wraps a MCR
     * that is controlled externally.
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Blocks until any active visual components to vanish (e.g. graphics windows).
     */
    public void waitForFigures() {
    	// Reads fMCR without the lock used by dispose.
    	fMCR.waitForFigures();
    }
    

	/**
	 * Indicates whether the object is running.
	 * @return true if the object is running, false otherwise.
	 */
    public boolean alive() {
    	// Always true, even after dispose.
    	return true;
    }
    
    
    /**
     * Returns the host for the named service.
     */
    ServiceHost getHost(String serviceName) throws UnsupportedServiceException, RemoteException {
    	if(WebFigure.SERVICE_TYPE_NAME.equals(serviceName)) {
    		// Takes an extra MCR use for the renderer before handing it the MCR.
    		fMCR.use();
    		return new WebFigureRendererImpl(fMCR);    		
    	} else {
    		// Every service name other than the WebFigure one is rejected.
    		throw new UnsupportedServiceException(serviceName);
    	}
    }
    
    
    /** The MCR that hosts the component for this instance */
    protected MWMCR fMCR = null;
    
}
