/*
 * Gathers the message texts of the Linux package in one place. Each method concatenates its
 * arguments into a fixed English sentence with the names in quotes, so the validators, the service
 * and the tests all build identical strings. The tests compare messages against these same
 * methods, so a change of wording keeps them passing. The interface and its methods are
 * package-private, so only code in this package can use them.
 */
package com._1c.chassis.os.user.linux;

/**
 * Messages of the Linux user service and its validators.
 */
interface IMessagesList {
    /**
     * English texts of the messages.
     */
    final class Messages {
        /**
         * Private, so this holder of static methods is never instantiated.
         */
        private Messages() {
        }

        static String groupAlreadyExists(String group) {
            return "Group '" + group + "' already exists";
        }

        static String cannotCreateGroup(String group) {
            return "Cannot create group '" + group + "'";
        }

        static String groupNotExists(String group) {
            return "Group '" + group + "' does not exist";
        }

        static String cannotDeleteGroup(String group) {
            return "Cannot delete group '" + group + "'";
        }

        static String cannotGetGroupInfo(String group) {
            return "Cannot read information about group '" + group + "'";
        }

        static String cannotGetUserInfo(String username) {
            return "Cannot read information about user '" + username + "'";
        }

        static String userAlreadyExists(String username) {
            return "User '" + username + "' already exists";
        }

        static String cannotCreateUser(String username) {
            return "Cannot create user '" + username + "'";
        }

        /**
         * Kept apart from cannotDeleteUser: the service test expects this message when it deletes
         * a user that does not exist.
         */
        static String cannotDeleteUserNotExists(String username) {
            return "Cannot delete user '" + username + "': the user does not exist";
        }

        static String cannotDeleteUser(String username) {
            return "Cannot delete user '" + username + "'";
        }

        static String cannotAddUserToGroup(String username, String group) {
            return "Cannot add user '" + username + "' to group '" + group + "'";
        }

        /**
         * Takes the groups already formatted as one string, which is placed between the quotes
         * unchanged.
         */
        static String cannotAddUserToGroups(String username, String groups) {
            return "Cannot add user '" + username + "' to groups '" + groups + "'";
        }

        static String userNotInGroup(String username, String group) {
            return "User '" + username + "' is not a member of group '" + group + "'";
        }

        static String cannotRemoveUserFromGroup(String username, String group) {
            return "Cannot remove user '" + username + "' from group '" + group + "'";
        }

        /**
         * String concatenation prints a null comment as null.
         */
        static String cannotUpdateUsersComment(String username, String comment) {
            return "Cannot set the comment of user '" + username + "' to '" + comment + "'";
        }

        static String cannotGetUserComment(String username) {
            return "Cannot read the comment of user '" + username + "'";
        }

        static String cannotGetCommentUserNotExists(String username) {
            return "Cannot read the comment of user '" + username + "': the user does not exist";
        }

        static String usernameEmpty() {
            return "User name must not be empty";
        }

        /**
         * The data validator passes 32, so the text reads "longer than 32 characters".
         */
        static String usernameTooLong(int maxLength) {
            return "User name must not be longer than " + maxLength + " characters";
        }

        /**
         * The data validator passes the regex source, so the message shows the rule literally, for
         * example User name must match ^[a-z_][a-z0-9_-]*\$?$.
         */
        static String usernameInvalid(String pattern) {
            return "User name must match " + pattern;
        }

        static String groupNameEmpty() {
            return "Group name must not be empty";
        }

        static String groupNameTooLong(int maxLength) {
            return "Group name must not be longer than " + maxLength + " characters";
        }

        static String groupNameInvalid(String pattern) {
            return "Group name must match " + pattern;
        }

        /**
         * The index is zero-based, as the data validator finds it: for "a:b" it is 1.
         */
        static String passwordInvalidChar(int index) {
            return "Password must not contain ':' or control characters, found one at position " + index;
        }

        static String commentInvalidChar(int index) {
            return "Comment must not contain ':' or control characters, found one at position " + index;
        }
    }
}
