/*
 * A serializable service identified by the descriptor it returns.
 */
package com.mathworks.toolbox.javabuilder.services;

import java.io.Serializable;

public interface Service<D extends ServiceDescriptor> extends Serializable {
  D getDescriptor();
}
