package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up "<package path>/<name>.ctf" through the class loader of the given class.
 */
public class MWCtfClassLoaderSource extends MWCtfSource {
    
    private Class componentClass;
    
    /**
     * MWCtfClassLoaderSource constructor.
	 * Create a MWCtfSource that represents a resource in the current classloader
     * @param componentClass A class in JAR file.
     */
    public MWCtfClassLoaderSource(Class componentClass) {
    	this.componentClass = componentClass;
    }
    
	/**
	 * Opens a resource.
	 * @param resourceName
	 * 			An archive resource.
	 */
    public InputStream open(String resourceName) throws IOException {
        // For a class in package a.b, the path becomes "a/b/<name>.ctf". A class with no package
        // makes getPackage() return null here.
        String resourcePath = componentClass.getPackage().getName().replace('.', '/');
        resourcePath = resourcePath + '/' + resourceName + ".ctf";
        
        // getResourceAsStream returns null instead of throwing when the resource is missing.
        // Classes from the bootstrap loader have a null class loader.
        return componentClass.getClassLoader().getResourceAsStream(resourcePath);            
    }
    
    /**
     * @inheritDoc
     */
    public int hashCode() {
        // Mixes in the loader because the same class name under two loaders counts as two sources.
        return componentClass.hashCode() ^ componentClass.getClassLoader().hashCode();
    }
    
    /**
     * @inheritDoc
     */
    public boolean equals(Object object) {
        // The loaders are compared by identity, matching the loader term in hashCode.
        return (object instanceof MWCtfClassLoaderSource)
            && componentClass.equals(((MWCtfClassLoaderSource) object).componentClass) 
            && (componentClass.getClassLoader() == ((MWCtfClassLoaderSource) object).componentClass.getClassLoader());
    }
    
    /**
     * @inheritDoc
     */
    public String toString() {
        return "MWCtfClassLoaderSource[" +
            componentClass.toString() + "," + 
            componentClass.getClassLoader().toString() +
            "]";
    }
}
