package com.mathworks.toolbox.javabuilder.services;

/**
 * Base class of the errors raised by service hosts.
 */
public class ServiceException extends Exception {
  /**
   * The four constructors mirror Exception's: a message, a cause, both or neither.
   */
  public ServiceException() { }
  
  public ServiceException(String message) {
    super(message);
  }
  
  public ServiceException(String message, Throwable cause) {
    super(message, cause);
  }
  
  public ServiceException(Throwable cause) {
    super(cause);
  }
}
