package com._1c.chassis.os.user;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

/**
 * Result of validating one field: ok, or an error with its message.
 */
public final class FieldValidationReport {
    @Nullable
    private final String message;
    private final ValidateableField field;

    private FieldValidationReport(@Nullable String message, ValidateableField field) {
        this.message = message;
        this.field = field;
    }

    /**
     * Creates a report of a valid field.
     */
    @Nonnull
    public static FieldValidationReport ofOk(ValidateableField field) {
        return new FieldValidationReport(null, field);
    }

    /**
     * Creates a report of an invalid field.
     *
     * @param message what is wrong with the field
     * @param field   validated field
     */
    @Nonnull
    public static FieldValidationReport ofError(String message, ValidateableField field) {
        return new FieldValidationReport(message, field);
    }

    public boolean isOk() {
        return message == null;
    }

    /**
     * @return the error message, or null if the field is valid
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    public ValidateableField getField() {
        return field;
    }
}
