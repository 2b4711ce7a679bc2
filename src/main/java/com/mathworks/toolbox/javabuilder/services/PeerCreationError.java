/*
 * ServiceHost.addService declares this exception; the constructors pass their message and cause to
 * ServiceException.
 */
package com.mathworks.toolbox.javabuilder.services;

public class PeerCreationError extends ServiceException {
  public PeerCreationError() { }
  
  public PeerCreationError(String message) {
    super(message);
  }
  
  public PeerCreationError(String message, Throwable cause) {
    super(message, cause);
  }
  
  public PeerCreationError(Throwable cause) {
    super(cause);
  }
}
