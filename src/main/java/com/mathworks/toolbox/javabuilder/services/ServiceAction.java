/*
 * A serializable unit of work that a host proxy runs against its peer.
 */
package com.mathworks.toolbox.javabuilder.services;

import java.io.Serializable;

public interface ServiceAction<P extends ServicePeer> extends Serializable {
  Object execute(final P peer) throws Throwable;
}
