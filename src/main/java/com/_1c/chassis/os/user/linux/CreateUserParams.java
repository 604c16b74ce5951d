/*
 * Holds the settings for one user creation as a fluent builder: the constructor fixes the name,
 * and each setter stores its value and returns this, so calls chain. Fields that are never set
 * keep their defaults: null for the strings and the path, false for the flags, and an empty set
 * for the extra groups.
 */
package com._1c.chassis.os.user.linux;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

/**
 * Parameters of {@link ILinuxUserService#createUser}. Only the user name is required.
 */
public class CreateUserParams {
    private final String username;
    private String primaryGroup;
    /**
     * Starts empty rather than null, which keeps the getter's non-null promise until the setter
     * replaces it; the setter stores the caller's set as given, so later changes to that set show
     * through the getter.
     */
    private Set<String> additionalGroups = Collections.emptySet();
    private String password;
    private boolean createHome;
    private Path homeDir;
    private boolean noUserGroup;
    private String comment;
    private boolean system;

    /**
     * Constructor.
     *
     * @param username login name of the user to create
     */
    public CreateUserParams(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPrimaryGroup() {
        return primaryGroup;
    }

    /**
     * Takes a group name; the example and the tests pass a group they created beforehand.
     */
    public CreateUserParams setPrimaryGroup(String primaryGroup) {
        this.primaryGroup = primaryGroup;
        return this;
    }

    @Nonnull
    public Set<String> getAdditionalGroups() {
        return additionalGroups;
    }

    public CreateUserParams setAdditionalGroups(Set<String> additionalGroups) {
        this.additionalGroups = additionalGroups;
        return this;
    }

    /**
     * @return the password already encrypted, as useradd -p takes it
     */
    @Nullable
    public String getPassword() {
        return password;
    }

    public CreateUserParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public boolean isCreateHome() {
        return createHome;
    }

    /**
     * The service test pairs this with setHomeDir and expects that directory to exist after the
     * user is created.
     */
    public CreateUserParams setCreateHome(boolean createHome) {
        this.createHome = createHome;
        return this;
    }

    @Nullable
    public Path getHomeDir() {
        return homeDir;
    }

    public CreateUserParams setHomeDir(Path homeDir) {
        this.homeDir = homeDir;
        return this;
    }

    /**
     * @return true if no group named after the user is created (useradd -N)
     */
    public boolean isNoUserGroup() {
        return noUserGroup;
    }

    public CreateUserParams setNoUserGroup(boolean noUserGroup) {
        this.noUserGroup = noUserGroup;
        return this;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public CreateUserParams setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public boolean isSystem() {
        return system;
    }

    /**
     * The service test expects a user created with this flag to get a user id below 1000.
     */
    public CreateUserParams setSystem(boolean system) {
        this.system = system;
        return this;
    }
}
