/*
 * Checks the boundaries and rules of the Linux data validator by comparing each report's message
 * with the text the Messages methods build, where a null message means the value is valid.
 */
package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.linux.IMessagesList.Messages;
import com.google.common.base.Strings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LinuxUserDataValidatorTest {
    /**
     * Must equal the validator's pattern source, because the invalid-name messages embed it.
     */
    private static final String NAME_RULE = "^[a-z_][a-z0-9_-]*\\$?$";

    private final IUserDataValidator validator = new LinuxUserService().getDataValidator();

    @Test
    public void names() {
        assertEquals(Messages.usernameEmpty(), validator.validateUsername(null).getMessage());
        // 32 characters is the longest name accepted; 33 gives the too-long message.
        assertNull(validator.validateUsername(Strings.repeat("a", 32)).getMessage());
        assertEquals(Messages.usernameTooLong(32), validator.validateUsername(Strings.repeat("a", 33)).getMessage());
        // A leading underscore, a hyphen, a digit and a single trailing $ are all allowed.
        assertNull(validator.validateUsername("_build-agent1$").getMessage());
        assertEquals(Messages.usernameInvalid(NAME_RULE), validator.validateUsername("1agent").getMessage());
        // A $ anywhere but at the end breaks the rule.
        assertEquals(Messages.usernameInvalid(NAME_RULE), validator.validateUsername("ag$ent").getMessage());

        assertEquals(Messages.groupNameEmpty(), validator.validateGroupName("").getMessage());
        assertEquals(Messages.groupNameTooLong(32), validator.validateGroupName(Strings.repeat("a", 33)).getMessage());
        // Upper-case letters are rejected.
        assertEquals(Messages.groupNameInvalid(NAME_RULE), validator.validateGroupName("Agents").getMessage());
        assertNull(validator.validateGroupName("agents").getMessage());
    }

    @Test
    public void passwordAndComment() {
        assertNull(validator.validatePassword(null).getMessage());
        // Only ':' and control characters are refused, so a crypt-style hash passes.
        assertNull(validator.validatePassword("$6$salt$hash").getMessage());
        assertEquals(Messages.passwordInvalidChar(1), validator.validatePassword("a:b").getMessage());
        // The DEL character at the end is a control character and is reported at index 2.
        assertEquals(Messages.passwordInvalidChar(2), validator.validatePassword("ab\u007f").getMessage());

        assertNull(validator.validateUserComment(null).getMessage());
        assertNull(validator.validateUserComment("Build agent, room 1").getMessage());
        assertEquals(Messages.commentInvalidChar(0), validator.validateUserComment(":").getMessage());
        // The trailing newline counts as well, at index 3.
        assertEquals(Messages.commentInvalidChar(3), validator.validateUserComment("abc\n").getMessage());
    }
}
