package com._1c.chassis.os.user;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

/**
 * Validates user and group data before it is passed to the OS.
 */
public interface IUserDataValidator {
    @Nonnull
    FieldValidationReport validateUsername(@Nullable String username);

    @Nonnull
    FieldValidationReport validatePassword(@Nullable String password);

    @Nonnull
    FieldValidationReport validateUserComment(@Nullable String comment);

    @Nonnull
    FieldValidationReport validateGroupName(@Nullable String groupName);
}
