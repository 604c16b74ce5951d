/*
 * Builds the message texts of the Windows package from fixed English sentences and the given
 * arguments. It mirrors the Linux list for names, passwords and comments, and adds two texts for
 * asking the Windows password policy.
 */
package com._1c.chassis.os.user.windows;

/**
 * Messages of the Windows user service and its validator.
 */
interface IMessagesList {
    /**
     * English texts of the messages.
     */
    final class Messages {
        private Messages() {
        }

        static String usernameEmpty() {
            return "User name must not be empty";
        }

        static String usernameTooLong(int maxLength) {
            return "User name must not be longer than " + maxLength + " characters";
        }

        /**
         * The characters arrive as one string, so the caller decides how they are listed.
         */
        static String usernameSpecialChars(String chars) {
            return "User name must not contain any of the characters " + chars;
        }

        /**
         * Only the position is reported, never the character itself.
         */
        static String usernameNonprintableChars(int index) {
            return "User name contains a non-printable character at position " + index;
        }

        static String passwordTooLong(int maxLength) {
            return "Password must not be longer than " + maxLength + " characters";
        }

        static String passwordNonprintableChars(int index) {
            return "Password contains a non-printable character at position " + index;
        }

        static String commentTooLong(int maxLength) {
            return "Comment must not be longer than " + maxLength + " characters";
        }

        static String commentNonprintableChars(int index) {
            return "Comment contains a non-printable character at position " + index;
        }

        static String groupNameEmpty() {
            return "Group name must not be empty";
        }

        static String groupNameTooLong(int maxLength) {
            return "Group name must not be longer than " + maxLength + " characters";
        }

        static String groupNameSpecialChars(String chars) {
            return "Group name must not contain any of the characters " + chars;
        }

        static String groupNameNonprintableChars(int index) {
            return "Group name contains a non-printable character at position " + index;
        }

        /**
         * WindowsUserService passes the nonzero ValidationStatus that NetValidatePasswordPolicy
         * returned for the password.
         */
        static String passwordPolicyRefused(int status) {
            return "The password does not meet the Windows password policy (status " + status + ")";
        }

        /**
         * The reason is either "error " followed by the API's return code or a note that netapi32
         * cannot be loaded; WindowsUserService then throws the message in a
         * WindowsUserManagementException.
         */
        static String cannotValidatePassword(String reason) {
            return "Cannot ask the Windows password policy: " + reason;
        }
    }
}
