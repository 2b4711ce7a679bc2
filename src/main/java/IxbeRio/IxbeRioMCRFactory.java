package IxbeRio;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWMCR;

/**
 * The IxbeRioMCRFactory class creates the runtime instances of the
 * component IxbeRio.
 */
public class IxbeRioMCRFactory
{
    /** The name of the component, and of its CTF archive. */
    private static final String sComponentName = "IxbeRio";

    /**
     * Creates an instance of the component with the default options.
     *
     * @throws MWException An error has occurred during the creation.
     */
    public static MWMCR newInstance() throws MWException
    {
        // Default options name no archive source or extract location; MWMCR.newInstance then fills
        // both in.
        return newInstance(new MWComponentOptions());
    }

    /**
     * Creates an instance of the component with the given options.
     *
     * @throws MWException An error has occurred during the creation.
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException
    {
        // MDLSearchclass locates the archive when the options give no source, and also
        // EXTRACT_TO_COMPONENT_DIR; sComponentName names both the component and IxbeRio.ctf.
        return MWMCR.newInstance(componentOptions, MDLSearchclass.class, sComponentName);
    }
}
