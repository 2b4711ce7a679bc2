/*
 * Holds one constant, the native library name, in a class visible only within this package.
 */
package com.mathworks.toolbox.javabuilder;

class MWMCRVersion
{
        //==============================================
        // Public Constants
        //==============================================

        public static final String sNativeLibraryName = "nativemcl77";
}
