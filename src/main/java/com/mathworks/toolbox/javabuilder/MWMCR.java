package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * One initialized instance of a component in the runtime. Instances are reference counted: use
 * adds a user, and the dispose that releases the last user terminates the instance.
 */
public class MWMCR {

    /** The runtime, loaded once by getNativeMCR. */
    private static NativeMCR sNativeMCR = null;

    /** The component instance in the runtime. */
    private NativePtr fInstance = null;
    /** The component data the instance was initialized from. */
    private ComponentDataPtr fComponentData = null;
    /** Number of users; the creator is the first. */
    private int fUseCount = 1;

    /**
     * For subclasses that reach a runtime some other way.
     */
    protected MWMCR() {
    }

    private MWMCR(ComponentDataPtr componentData, NativePtr instance) {
        fComponentData = componentData;
        fInstance = instance;
    }

    /**
     * Returns the runtime, the one NativeMCR implementation found by java.util.ServiceLoader.
     */
    public static synchronized NativeMCR getNativeMCR() {
        // The method is synchronized, so concurrent first calls load and keep one runtime.
        if (null == sNativeMCR) {
            // Uses MWMCR's own class loader, so the provider must be visible to it. When several
            // providers exist, the first one found is kept.
            Iterator<NativeMCR> runtimes = ServiceLoader.load(NativeMCR.class, MWMCR.class.getClassLoader()).iterator();
            if (!runtimes.hasNext()) {
                // This is an Error, so it passes through callers that only catch MWException.
                throw new UnsatisfiedLinkError("No runtime found: " + MWMCRVersion.sNativeLibraryName);
            }
            sNativeMCR = runtimes.next();
        }
        return sNativeMCR;
    }

    /**
     * Creates and initializes an instance of a component.
     *
     * @param options where the component's archive comes from and where it is extracted
     * @param componentClass a class of the component, used to find its archive by default
     * @param componentName the name of the component and of its archive
     */
    public static MWMCR newInstance(MWComponentOptions options, Class<?> componentClass,
                                    String componentName) throws MWException {
        MWCtfSource source = options.getCtfSource();
        // With no source in the options, the archive is read through the component class's loader.
        if (null == source) {
            source = new MWCtfClassLoaderSource(componentClass);
        }

        // The runtime takes an empty path, which EXTRACT_TO_CACHE gives, to mean its own cache.
        MWCtfExtractLocation location = options.getExtractLocation();
        String path = "";
        if (MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR == location) {
            path = getComponentDirectory(componentClass);
        } else if (null != location) {
            path = location.getExtractLocation();
        }

        InputStream ctf = null;
        try {
            // The archive is opened before the runtime is touched, so a missing archive fails
            // without creating component data.
            ctf = source.open(componentName);
            ComponentDataPtr componentData = new ComponentDataPtr(getNativeMCR().mclCreateComponentData(
                null, null, null, null, null, null, null, new String[] { componentName },
                null, null, componentClass.getName(), null));
            try {
                return new MWMCR(componentData, getNativeMCR().mclInitializeComponentInstance(
                    componentData, false, path, ctf, 1));
            } catch (MWException e) {
                // Component data is released here only when initialization fails. On success the
                // new MWMCR owns it and releases it in its last dispose.
                componentData.dispose();
                throw e;
            }
        } catch (IOException e) {
            // Only an IOException from open reaches here. The message names the component, and
            // tests rely on that.
            throw new MWException("Cannot open the archive of " + componentName + ": " + e.getMessage());
        } finally {
            // The stream is closed on every path. A close failure is dropped so it cannot replace
            // the result or the error already in flight.
            if (null != ctf) {
                try {
                    ctf.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * The folder that holds the component's classes: the package folder under a class folder, or
     * the folder of the jar.
     */
    private static String getComponentDirectory(Class<?> componentClass) throws MWException {
        try {
            // A null code source or package, or a location that is not a file URI, becomes
            // MWException through the catch below.
            File codeSource = new File(componentClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            // For a class folder, /classes with package a.b gives /classes/a/b. For a jar,
            // /lib/app.jar gives /lib.
            return codeSource.isDirectory()
                ? new File(codeSource, componentClass.getPackage().getName().replace('.', File.separatorChar)).getPath()
                : codeSource.getParent();
        } catch (Exception e) {
            throw new MWException("Cannot locate the component directory: " + e.getMessage());
        }
    }

    /**
     * Keeps the runtime from shutting down until removeShutdownLock is called.
     */
    public static void addShutdownLock() {
        getNativeMCR().mclInhibitShutdown();
    }

    /**
     * Releases a lock taken by addShutdownLock.
     */
    public static void removeShutdownLock() {
        // Each call should pair with an earlier addShutdownLock.
        getNativeMCR().mclUninhibitShutdown();
    }

    /**
     * Returns the inputs of a call as a list.
     */
    public static List getRhsCompat(Object[] rhs, MWFunctionSignature signature) {
        // The list is backed by rhs: its size is fixed, and set writes into the array.
        return Arrays.asList(rhs);
    }

    /**
     * Calls a function of the component. Outputs are written into lhs, one per element.
     *
     * @throws MWException if there are more inputs or outputs than the signature allows, or the
     * call fails
     */
    public void invoke(List lhs, List rhs, MWFunctionSignature signature) throws MWException {
        // Limits apply only without varargin or varargout. Passing fewer than the maximum is
        // always allowed.
        if (!signature.hasVarargin && rhs.size() > signature.numInputs) {
            throw new MWException("Too many input arguments");
        }
        if (!signature.hasVarargout && lhs.size() > signature.numOutputs) {
            throw new MWException("Too many output arguments");
        }
        // lhs.size() is the number of outputs requested, so callers pre-size lhs with placeholder
        // elements.
        getNativeMCR().mclFeval(fInstance, signature.name, lhs.size(), lhs.listIterator(),
                                rhs.size(), rhs.listIterator());
    }

    /**
     * Runs the function with the command-line arguments as its inputs.
     */
    public void runMain(MWFunctionSignature signature, String[] args) throws MWException {
        // No outputs are requested, and each argument is passed as a String.
        invoke(new ArrayList<Object>(), Arrays.asList(args), signature);
    }

    /**
     * Adds a user of this instance.
     */
    public synchronized void use() {
        // Each use needs a matching dispose before the instance terminates.
        ++fUseCount;
    }

    /**
     * Releases a user of this instance; the last one terminates it.
     */
    public void dispose() {
        synchronized (this) {
            // At zero this returns at once, so extra dispose calls after termination do nothing.
            // Only the call that takes the count from one to zero gets past here, so termination
            // runs once even outside the lock.
            if (0 == fUseCount || 0 != --fUseCount) {
                return;
            }
        }
        getNativeMCR().mclTerminateInstance(fInstance);
        // The data is released after the instance that was initialized from it.
        fComponentData.dispose();
    }

    /**
     * Blocks until the figures of this instance are closed.
     */
    public void waitForFigures() {
        getNativeMCR().mclWaitForFiguresToDie(fInstance);
    }
}
