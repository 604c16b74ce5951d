package com._1c.chassis.os.user;

/**
 * Fields of user data that can be validated.
 */
public enum ValidateableField {
    USER_NAME,
    PASSWORD,
    USER_COMMENT,
    GROUP_NAME
}
