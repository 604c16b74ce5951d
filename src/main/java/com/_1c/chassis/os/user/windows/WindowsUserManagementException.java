package com._1c.chassis.os.user.windows;

/**
 * This exception is thrown when a Windows user management operation fails.
 */
public class WindowsUserManagementException extends RuntimeException {
    /**
     * Constructor.
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public WindowsUserManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
