package com._1c.chassis.os.user.windows;

import com.e1c.annotations.Nullable;

/**
 * Answer of the Windows password policy about a password.
 */
public class PasswordValidationResponse {
    private final boolean passwordValid;
    @Nullable
    private final String message;

    /**
     * Constructor.
     *
     * @param passwordValid whether the policy accepts the password
     * @param message       why the password is refused, or null if it is valid
     */
    public PasswordValidationResponse(boolean passwordValid, @Nullable String message) {
        this.passwordValid = passwordValid;
        this.message = message;
    }

    public boolean isPasswordValid() {
        return passwordValid;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
