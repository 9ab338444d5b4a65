package com.drarenor.app.container.exceptions;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public class DWRuntimeException extends RuntimeException {

    public DWRuntimeException(String errorCode, String message) {
        super(message);
    }

    public DWRuntimeException(String errorCode, String message, String... messageArgs) {
        super(message);
    }

    public DWRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DWRuntimeException(String errorCode, String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorType() {
        return "system";
    }
}
