/*
 * A serializable description of a service that names its type.
 */
package com.mathworks.toolbox.javabuilder.services;

import java.io.Serializable;

public interface ServiceDescriptor extends Serializable {
  String getServiceType();
}
