package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.FieldValidationReport;
import com.e1c.annotations.Nonnull;

/**
 * Tells beforehand whether a user or group can be created.
 */
public interface ILinuxUserOperationsValidator {
    @Nonnull
    FieldValidationReport validateCreateUser(String username);

    @Nonnull
    FieldValidationReport validateCreateGroup(String group);
}
