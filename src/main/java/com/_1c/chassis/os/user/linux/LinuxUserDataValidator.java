package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.ValidateableField;
import com._1c.chassis.os.user.linux.IMessagesList.Messages;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.base.Strings;

import java.util.regex.Pattern;

/**
 * Data validators for creating/updating user and group on Linux.
 */
public class LinuxUserDataValidator implements IUserDataValidator {
    /**
     * Default name rule of useradd and groupadd.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z_][a-z0-9_-]*\\$?$");

    /**
     * User and group name max length.
     */
    private static final int NAME_MAX_LEN_CHARS = 32;

    @Override
    @Nonnull
    public FieldValidationReport validateUsername(@Nullable String username) {
        return validateName(username, ValidateableField.USER_NAME, Messages.usernameEmpty(),
                Messages.usernameTooLong(NAME_MAX_LEN_CHARS), Messages.usernameInvalid(NAME_PATTERN.pattern()));
    }

    /**
     * Null is allowed. The password is stored in a colon-separated field.
     */
    @Override
    @Nonnull
    public FieldValidationReport validatePassword(@Nullable String password) {
        int errPos = findInvalidChar(password);
        return report(errPos < 0 ? null : Messages.passwordInvalidChar(errPos), ValidateableField.PASSWORD);
    }

    /**
     * Null is allowed. The comment is stored in a colon-separated field of /etc/passwd.
     */
    @Override
    @Nonnull
    public FieldValidationReport validateUserComment(@Nullable String comment) {
        int errPos = findInvalidChar(comment);
        return report(errPos < 0 ? null : Messages.commentInvalidChar(errPos), ValidateableField.USER_COMMENT);
    }

    @Override
    @Nonnull
    public FieldValidationReport validateGroupName(@Nullable String groupName) {
        return validateName(groupName, ValidateableField.GROUP_NAME, Messages.groupNameEmpty(),
                Messages.groupNameTooLong(NAME_MAX_LEN_CHARS), Messages.groupNameInvalid(NAME_PATTERN.pattern()));
    }

    /**
     * Checks in order, the first failure is returned: empty, length, then the name rule.
     */
    private static FieldValidationReport validateName(@Nullable String name, ValidateableField field,
                                                      String empty, String tooLong, String invalid) {
        String error = Strings.isNullOrEmpty(name) ? empty
                : name.length() > NAME_MAX_LEN_CHARS ? tooLong
                : !NAME_PATTERN.matcher(name).matches() ? invalid
                : null;
        return report(error, field);
    }

    private static FieldValidationReport report(@Nullable String error, ValidateableField field) {
        return error == null ? FieldValidationReport.ofOk(field) : FieldValidationReport.ofError(error, field);
    }

    /**
     * Returns the index of the first ':' or control character, or -1 if there is none or the value is null.
     */
    private static int findInvalidChar(@Nullable String value) {
        for (int i = 0; value != null && i < value.length(); i++) {
            if (value.charAt(i) == ':' || Character.isISOControl(value.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
