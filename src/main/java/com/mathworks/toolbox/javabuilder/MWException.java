package com.mathworks.toolbox.javabuilder;

/**
 * Raised when a call into the runtime, or the setup of a component, fails.
 */
public class MWException extends Exception {
    /**
     * Only a message is carried; callers fold a cause's text into it.
     */
    public MWException(String message) {
        super(message);
    }
}
