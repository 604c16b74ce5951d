package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.IUserDataValidator;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.Set;

/**
 * Manages Linux groups, users, group membership and user comments.
 * Failed operations throw {@link LinuxUserManagementException}.
 */
public interface ILinuxUserService {
    @Nonnull
    IUserDataValidator getDataValidator();

    @Nonnull
    ILinuxUserOperationsValidator getOperationsValidator();

    boolean isGroupExists(String group);

    void createGroup(CreateGroupParams params);

    void deleteGroup(String group);

    boolean isUserExists(String username);

    void createUser(CreateUserParams params);

    void deleteUser(String username);

    /**
     * @return true if the user was added, false if the user is already in the group
     */
    boolean addUserToGroup(String username, String group);

    /**
     * @return the groups the user was added to, without those the user was already in
     */
    Set<String> addUserToGroups(String username, Set<String> groups);

    void removeUserFromGroup(String username, String group);

    void removeUserFromGroups(String username, Set<String> groups);

    /**
     * Sets the user's comment; null clears it.
     */
    void updateUserComment(String username, @Nullable String comment);

    /**
     * @return the user's comment, or null if it is empty
     */
    @Nullable
    String getUserComment(String username);
}
