/*
 * Unchecked exception carrying only a message, so methods need no throws clause to raise it.
 */
package com.talvirio.component.exception;

public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }
}
