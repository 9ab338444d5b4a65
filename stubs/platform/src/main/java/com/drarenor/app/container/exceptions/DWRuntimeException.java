package com.drarenor.app.container.exceptions;

/**
 * Stand-in for the host platform (not the real platform): only what the log-check module calls.
 */
public class DWRuntimeException extends RuntimeException {

    private final String errorCode;

    private final String[] messageArgs;

    public DWRuntimeException(String errorCode, String message) {
        this(errorCode, message, new String[0]);
    }

    public DWRuntimeException(String errorCode, String message, String... messageArgs) {
        super(message);
        this.errorCode = errorCode;
        this.messageArgs = messageArgs;
    }

    public DWRuntimeException(String message, Throwable cause) {
        this(null, message, cause);
    }

    public DWRuntimeException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.messageArgs = new String[0];
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }

    public String getErrorType() {
        return "system";
    }
}
