package com._1c.chassis.os.user.linux;

/**
 * This exception should be thrown when Linux exec fails as there is no such file
 */
public class LinuxNoSuchFileException extends LinuxUserManagementException {
    /**
     * Constructor.
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public LinuxNoSuchFileException(String message, Throwable cause) {
        // Caught by LinuxUserService.execInner, which then retries the command under /usr/sbin.
        super(message, cause);
    }
}
