/*
 * Tests the validator that WindowsUserService hands out for user data: the length limits, the
 * prohibited and nonprintable characters, null and empty input for each field, and how a password
 * policy answer becomes a report. The policy helper overrides the service's validatePassword in an
 * anonymous subclass, so the validator gets a fixed answer or an exception instead of asking the
 * machine.
 */
package com._1c.chassis.os.user.windows;

import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.windows.IMessagesList.Messages;
import com.google.common.base.Strings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WindowsUserDataValidatorTest {
    /**
     * The prohibited set appears whole in the special-character messages, whichever of these
     * characters the input holds.
     */
    private static final String PROHIBITED = "\"/\\[]:;|=,+*?<>";
    /**
     * One code point written as a surrogate pair, so it is two Java chars; the validator counts it
     * as nonprintable.
     */
    private static final String SMILE = "\uD83D\uDE00";

    /**
     * Comes from a plain service, so the password check in passwordOnThisMachine reaches the
     * machine's own policy.
     */
    private final IUserDataValidator validator = new WindowsUserService().getDataValidator();

    @Test
    public void username() {
        assertEquals(Messages.usernameEmpty(), validator.validateUsername("").getMessage());
        assertNull(validator.validateUsername(Strings.repeat("a", 20)).getMessage());
        assertEquals(Messages.usernameTooLong(20), validator.validateUsername(Strings.repeat("a", 21)).getMessage());
        assertEquals(Messages.usernameSpecialChars(PROHIBITED), validator.validateUsername("a\\b").getMessage());
        // The number in the message is the zero-based index of the first bad character: the tab is
        // at 1.
        assertEquals(Messages.usernameNonprintableChars(1), validator.validateUsername("a\tb").getMessage());
        // The emoji's first surrogate is at index 2.
        assertEquals(Messages.usernameNonprintableChars(2), validator.validateUsername("ab" + SMILE).getMessage());
    }

    @Test
    public void groupNameAndComment() {
        // Null counts as empty for group names.
        assertEquals(Messages.groupNameEmpty(), validator.validateGroupName(null).getMessage());
        assertEquals(Messages.groupNameTooLong(64), validator.validateGroupName(Strings.repeat("a", 65)).getMessage());
        assertEquals(Messages.groupNameSpecialChars(PROHIBITED), validator.validateGroupName("a*").getMessage());
        // A tab is accepted in a group name, though it is rejected in a username.
        assertNull(validator.validateGroupName("a\tb").getMessage());
        assertEquals(Messages.groupNameNonprintableChars(1), validator.validateGroupName("a" + SMILE).getMessage());

        // A comment may be null.
        assertNull(validator.validateUserComment(null).getMessage());
        assertEquals(Messages.commentTooLong(32766),
                validator.validateUserComment(Strings.repeat("a", 32767)).getMessage());
        assertEquals(Messages.commentNonprintableChars(0), validator.validateUserComment(SMILE).getMessage());
    }

    @Test
    public void passwordOnThisMachine() {
        assertNull(validator.validatePassword(null).getMessage());
        assertEquals(Messages.passwordTooLong(104),
                validator.validatePassword(Strings.repeat("a", 105)).getMessage());
        assertEquals(Messages.passwordNonprintableChars(1), validator.validatePassword("a" + SMILE).getMessage());
        // Only the message's start is checked: the cannot-validate text with an empty detail,
        // which the real detail follows.
        assertTrue(validator.validatePassword("Str0ng!Pass").getMessage()
                .startsWith(Messages.cannotValidatePassword("")));
    }

    @Test
    public void passwordPolicyAnswers() {
        assertTrue(policy(new PasswordValidationResponse(true, null)).isOk());
        // A refusal's message reaches the report unchanged.
        assertEquals(Messages.passwordPolicyRefused(2245),
                policy(new PasswordValidationResponse(false, Messages.passwordPolicyRefused(2245))).getMessage());
        // The exception's message becomes the report's message.
        assertEquals("unreachable", policy(null).getMessage());
    }

    /**
     * Validates a password against a stand-in for Windows that gives the answer, or throws when it is null.
     */
    private static FieldValidationReport policy(PasswordValidationResponse answer) {
        return new WindowsUserService() {
            @Override
            public PasswordValidationResponse validatePassword(String password) {
                if (answer == null) {
                    throw new WindowsUserManagementException("unreachable", null);
                }
                return answer;
            }
        }.getDataValidator().validatePassword("Str0ng!Pass");
    }
}
