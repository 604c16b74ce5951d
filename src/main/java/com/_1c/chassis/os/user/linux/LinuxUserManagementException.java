package com._1c.chassis.os.user.linux;

/**
 * This exception is thrown when a Linux user management operation fails.
 */
public class LinuxUserManagementException extends RuntimeException {
    /**
     * Constructor.
     *
     * @param message exception message
     */
    public LinuxUserManagementException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public LinuxUserManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
