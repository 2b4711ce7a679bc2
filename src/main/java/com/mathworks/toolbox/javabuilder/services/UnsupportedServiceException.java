/*
 * Service exception declared by ServiceHost.addService; it always carries a message.
 */
package com.mathworks.toolbox.javabuilder.services;

public class UnsupportedServiceException extends ServiceException {
  public UnsupportedServiceException(String message) { super(message); }
}
