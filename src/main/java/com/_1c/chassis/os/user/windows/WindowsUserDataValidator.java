package com._1c.chassis.os.user.windows;

import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.ValidateableField;
import com._1c.chassis.os.user.windows.IMessagesList.Messages;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data validators for creating/updating user and group.
 */
class WindowsUserDataValidator implements IUserDataValidator {

    /**
     * List of chars that cannot appear in user name, escaped for a regex character class.
     */
    private static final String USERNAME_INVALID_CHARACTERS = "\"/\\\\\\[\\]:;|=,\\+\\*\\?<>";

    /**
     * List of chars that cannot appear in user name, in printable form.
     */
    private static final String USERNAME_INVALID_CHARACTERS_PRINTABLE = "\"/\\[]:;|=,+*?<>";

    /**
     * Invalid characters pattern.
     */
    private static final Pattern USERNAME_INVALID_CHARACTERS_PATTERN =
            Pattern.compile("[" + USERNAME_INVALID_CHARACTERS + "]");

    /**
     * List of chars that cannot appear in group name, escaped for a regex character class.
     */
    private static final String GROUP_NAME_INVALID_CHARACTERS = "\"/\\\\\\[\\]:;|=,\\+\\*\\?<>";

    /**
     * List of chars that cannot appear in group name, in printable form.
     */
    private static final String GROUP_INVALID_CHARACTERS_PRINTABLE = "\"/\\[]:;|=,+*?<>";

    /**
     * Invalid characters pattern.
     */
    private static final Pattern GROUP_INVALID_CHARACTERS_PATTERN =
            Pattern.compile("[" + GROUP_NAME_INVALID_CHARACTERS + "]");

    /**
     * User name max length.
     */
    private static final int USERNAME_MAX_LEN_CHARS = 20;

    /**
     * First character with code 32 or more is considered printable.
     */
    private static final int FIRST_PRINTABLE_CHAR = 32;

    /**
     * Max password length.
     */
    private static final int PASSWORD_MAX_LEN_CHARS = 104;

    /**
     * User comment max length.
     */
    private static final int COMMENT_MAX_LEN_CHARS = 32766;

    /**
     * Group name max length.
     */
    private static final int GROUP_NAME_MAX_LEN_CHARS = 64;

    /**
     * User service instance to use for interacting with OS.
     */
    private final WindowsUserService userService;

    /**
     * Constructor.
     *
     * @param userService user service instance to use for interacting with OS.
     */
    WindowsUserDataValidator(WindowsUserService userService) {
        this.userService = userService;
    }

    /**
     * Checks run in order and the first failure is returned: empty, length, prohibited characters,
     * control characters, then characters outside the BMP.
     */
    @Override
    @Nonnull
    public FieldValidationReport validateUsername(@Nullable String username) {
        // name must not be empty
        if (Strings.isNullOrEmpty(username)) {
            return FieldValidationReport.ofError(Messages.usernameEmpty(), ValidateableField.USER_NAME);
        }

        // name must not be longer than USERNAME_MAX_LEN_CHARS characters
        if (username.length() > USERNAME_MAX_LEN_CHARS) {
            // Length counts UTF-16 chars, so a character outside the BMP counts as two. Such
            // characters are rejected further down anyway.
            return FieldValidationReport.ofError(
                    Messages.usernameTooLong(USERNAME_MAX_LEN_CHARS), ValidateableField.USER_NAME);
        }

        // name must not contain prohibited chars
        final Matcher matcher = USERNAME_INVALID_CHARACTERS_PATTERN.matcher(username);
        // Any single occurrence fails. The escaped class and the printable list name the same
        // characters and must be changed together.
        if (matcher.find()) {
            String msg = Messages.usernameSpecialChars(USERNAME_INVALID_CHARACTERS_PRINTABLE);
            return FieldValidationReport.ofError(msg, ValidateableField.USER_NAME);
        }

        // name must not contain control chars
        for (int i = 0; i < username.length(); i++) {
            // Rejects chars 0 to 31. The message reports the zero-based index of the first one.
            if (username.charAt(i) < FIRST_PRINTABLE_CHAR) {
                return FieldValidationReport.ofError(Messages.usernameNonprintableChars(i), ValidateableField.USER_NAME);
            }
        }

        // name must not contain characters outside of BMP
        int errPos = checkBmpCodePoints(username);
        // errPos is a char offset, the same kind of position the control-character check reports.
        if (errPos >= 0) {
            return FieldValidationReport.ofError(Messages.usernameNonprintableChars(errPos), ValidateableField.USER_NAME);
        }

        return FieldValidationReport.ofOk(ValidateableField.USER_NAME);
    }

    /**
     * Null is accepted. An empty string is not caught here and goes on to the length, BMP and
     * service checks.
     */
    @Override
    @Nonnull
    public FieldValidationReport validatePassword(@Nullable String password) {
        // null password is allowed
        if (password == null) {
            return FieldValidationReport.ofOk(ValidateableField.PASSWORD);
        }

        // check max length of password
        if (password.length() > PASSWORD_MAX_LEN_CHARS) {
            return FieldValidationReport.ofError(
                    Messages.passwordTooLong(PASSWORD_MAX_LEN_CHARS), ValidateableField.PASSWORD);
        }

        // password must not contain characters outside of BMP
        int errPos = checkBmpCodePoints(password);
        if (errPos >= 0) {
            return FieldValidationReport.ofError(Messages.passwordNonprintableChars(errPos), ValidateableField.PASSWORD);
        }

        // Local checks come first, so the service only sees passwords within the length limit and
        // inside the BMP.
        try {
            PasswordValidationResponse pvr = userService.validatePassword(password);
            if (!pvr.isPasswordValid()) {
                return FieldValidationReport.ofError(pvr.getMessage(), ValidateableField.PASSWORD);
            } else {
                return FieldValidationReport.ofOk(ValidateableField.PASSWORD);
            }
        } catch (WindowsUserManagementException e) {
            // A service failure is reported as a validation error instead of being thrown to the
            // caller.
            return FieldValidationReport.ofError(e.getMessage(), ValidateableField.PASSWORD);
        }
    }

    /**
     * Null passes, then only the length and BMP checks apply. There is no service call.
     */
    @Override
    @Nonnull
    public FieldValidationReport validateUserComment(@Nullable String comment) {
        // null comment is allowed
        if (comment == null) {
            return FieldValidationReport.ofOk(ValidateableField.USER_COMMENT);
        }

        // check max length of comment
        if (comment.length() > COMMENT_MAX_LEN_CHARS) {
            return FieldValidationReport.ofError(
                    Messages.commentTooLong(COMMENT_MAX_LEN_CHARS), ValidateableField.USER_COMMENT);
        }

        // comment must not contain characters outside of BMP
        int errPos = checkBmpCodePoints(comment);
        if (errPos >= 0) {
            return FieldValidationReport.ofError(Messages.commentNonprintableChars(errPos), ValidateableField.USER_COMMENT);
        }

        return FieldValidationReport.ofOk(ValidateableField.USER_COMMENT);
    }

    /**
     * Same order as validateUsername, but without the control-character check.
     */
    @Override
    @Nonnull
    public FieldValidationReport validateGroupName(@Nullable String groupName) {
        // name must not be empty
        if (Strings.isNullOrEmpty(groupName)) {
            return FieldValidationReport.ofError(Messages.groupNameEmpty(), ValidateableField.GROUP_NAME);
        }

        // name must not be longer than GROUP_NAME_MAX_LEN_CHARS characters
        if (groupName.length() > GROUP_NAME_MAX_LEN_CHARS) {
            return FieldValidationReport.ofError(
                    Messages.groupNameTooLong(GROUP_NAME_MAX_LEN_CHARS), ValidateableField.GROUP_NAME);
        }

        // name must not contain prohibited chars
        final Matcher matcher = GROUP_INVALID_CHARACTERS_PATTERN.matcher(groupName);
        // Uses the same character set as user names.
        if (matcher.find()) {
            String msg = Messages.groupNameSpecialChars(GROUP_INVALID_CHARACTERS_PRINTABLE);
            return FieldValidationReport.ofError(msg, ValidateableField.GROUP_NAME);
        }

        // name must not contain characters outside of BMP
        int errPos = checkBmpCodePoints(groupName);
        if (errPos >= 0) {
            return FieldValidationReport.ofError(
                    Messages.groupNameNonprintableChars(errPos), ValidateableField.GROUP_NAME);
        }

        return FieldValidationReport.ofOk(ValidateableField.GROUP_NAME);
    }

    /**
     * Returns the char offset of the first code point outside of the Basic Multilingual Plane (BMP),
     * or -1 if there is none.
     **/
    private static int checkBmpCodePoints(String str) {
        // Walks by code point: codePointAt reads a surrogate pair as one value, and charCount
        // steps over both chars. E.g. "ab" followed by U+1F600 returns 2.
        int offsetInChars = 0;
        while (offsetInChars < str.length()) {
            int codePoint = str.codePointAt(offsetInChars);
            // codePointAt returns an unpaired surrogate as its own char value, which lies inside
            // the BMP, so it is not reported.
            if (!Character.isBmpCodePoint(codePoint)) {
                return offsetInChars;
            }
            offsetInChars += Character.charCount(codePoint);
        }
        // Also returned for the empty string.
        return -1;
    }
}
