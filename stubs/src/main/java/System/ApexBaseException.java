/*
 * Stand-in for the host platform's runtime: the base class that every compiled Apex exception extends.
 */
package System;

/**
 * Stands in for the platform's runtime base exception, so that compiled exception classes can be
 * loaded and verified here. It has only the constructors that compiled exceptions call.
 */
public class ApexBaseException extends Exception {
    public ApexBaseException(final String message) {
        super(message);
    }

    public ApexBaseException(final String message, final Exception cause) {
        super(message, cause);
    }
}
