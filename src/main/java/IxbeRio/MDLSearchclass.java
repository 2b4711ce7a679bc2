package IxbeRio;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWMCR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The MDLSearchclass class provides a Java interface to the MATLAB
 * function IxbeRio.
 */
public class MDLSearchclass extends MWComponentInstance<MDLSearchclass>
{
    /**
     * Live instances, disposed by the shutdown hook.
     */
    private static Set<Disposable> sInstances = new HashSet<Disposable>();
    

    /**
     * Constructor: Create a single instance of this class
     * @throws MWException An error has occurred during the function call.
     */
    public MDLSearchclass () throws MWException
    {
        super(IxbeRioMCRFactory.newInstance());
        
        // add this to the set of disposable objects
        synchronized (sInstances) {
            // Registration follows the superclass call, so if the runtime cannot be created,
            // nothing is added for the shutdown hook to dispose.
            sInstances.add(this);
        }
    }

    /**
     * Constructor: Create a single instance of this class using the CTF
     * located at the given path.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public MDLSearchclass(String pathToComponent) throws MWException
    {
        super(IxbeRioMCRFactory.newInstance(getPathToComponentOptions(pathToComponent)));
        
        // add this to the set of disposable objects
        synchronized (sInstances) {
            sInstances.add(this);
        }
    }

    /** 
     * Constructor: Create a single instance of this class
     *
     * @throws MWException An error has occurred during the function call.
     */
    public MDLSearchclass(MWComponentOptions options) throws MWException
    {
        super(IxbeRioMCRFactory.newInstance(options));
        
        // add this to the set of disposable objects
        synchronized (sInstances) {
            sInstances.add(this);
        }
    }
    
    /**
     * The same path serves as both the CTF source directory and the extraction location.
     */
    private static MWComponentOptions getPathToComponentOptions(String path)
    {
        return new MWComponentOptions(new MWCtfExtractLocation(path), 
                                      new MWCtfDirectorySource(path));
    }

    /**
     * Frees native resources associated with this object
     */
    public void dispose()
    {
        super.dispose();
        // Removing the instance here keeps disposeAllInstances from disposing it a second time at
        // shutdown.
        synchronized (sInstances) {
            sInstances.remove(this);
        }
    }

    /** Invoke main for this class
     *
     */
    public static void main (String[] args)
    {
        try {
            MWMCR mcr = IxbeRioMCRFactory.newInstance();
            // Errors are printed, not rethrown, so main never ends with an exception.
            mcr.runMain( sIxbeRioSignature, args);
            mcr.dispose();
        } catch (Throwable t) {
            t.printStackTrace();
        } 
    }
    
    /**
     * Removes and returns one registered MDLSearchclass instance, or null
     * if none remain.
     */
    private static MDLSearchclass popInstance()
    {
        // Each instance is removed before it is returned, so the loop in disposeAllInstances ends
        // once the set is empty. HashSet order is unspecified, so instances come out in no
        // particular order.
        MDLSearchclass popped = null;
        synchronized(sInstances) {
            Iterator<Disposable> iterator = sInstances.iterator();
            if (iterator.hasNext()) {
                // The cast holds because only this class's constructors add to the set.
                popped = (MDLSearchclass) iterator.next();
                sInstances.remove(popped);
            }
       }
       return popped;
    }
    
    /**
     * Disposes all of the registered MDLSearchclass instances.
     */
    public static void disposeAllInstances()
    {
        if (null == sInstances) {
            return;
        }
        // Holding the lock across the whole loop blocks new registrations until the set is
        // drained. popInstance and dispose take the same monitor again, which Java allows on one
        // thread.
        synchronized(sInstances) {
            MDLSearchclass nextInstance = popInstance();
            while (null != nextInstance) {
                nextInstance.dispose();
                nextInstance = popInstance();
            }
        }
    }
    

    // Static initializer block to register shutdown hook.
    static {
        // The hook is registered once, when the class loads, and disposes whatever instances are
        // still live at JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
                MDLSearchclass.disposeAllInstances();
            }
        });
    }

    //
    // The following static final class caches the function signature.
    //
    private static final MWFunctionSignature sIxbeRioSignature =
        new MWFunctionSignature(
                           /* max outputs = */ 1,
                           /* has varargout = */ false,
                           /* function name = */ "IxbeRio",
                           /* max inputs = */ 2,
                           /* has varargin = */ false);


   /**
     * IxbeRio: invokes the MATLAB function IxbeRio.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void IxbeRio(List lhs, List rhs) throws MWException
    {
        fMCR.invoke(lhs, rhs, sIxbeRioSignature);
    }
    
    /**
     * IxbeRio: invokes the MATLAB function IxbeRio.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void IxbeRio(Object[] lhs, Object[] rhs) throws MWException
    {
        // Arrays.asList is backed by the caller's arrays, so outputs written by invoke land in lhs
        // itself; both lists are fixed-size.
        fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sIxbeRioSignature);
    }
    
    /**
     * IxbeRio: invokes the MATLAB function IxbeRio and returns
     * nargout results.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public Object[] IxbeRio(int nargout, Object... rhs) throws MWException
    {
        // lhs gets nargout slots, and invoke fills them through the backing list. The signature
        // allows at most one output and two inputs.
        Object[] lhs = new Object[nargout];
        fMCR.invoke(Arrays.asList(lhs),
                                      MWMCR.getRhsCompat(rhs, sIxbeRioSignature),
                                      sIxbeRioSignature);
        return lhs;
    }
   
}
