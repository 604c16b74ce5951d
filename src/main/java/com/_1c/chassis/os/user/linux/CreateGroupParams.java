package com._1c.chassis.os.user.linux;

/**
 * Parameters of {@link ILinuxUserService#createGroup}.
 */
public class CreateGroupParams {
    private final String group;
    private boolean system;
    private boolean force;

    /**
     * Constructor.
     *
     * @param group name of the group to create
     */
    public CreateGroupParams(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public boolean isSystem() {
        return system;
    }

    /**
     * Creates a system group (groupadd -r).
     */
    public CreateGroupParams setSystem(boolean system) {
        this.system = system;
        return this;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Succeeds if the group already exists (groupadd -f).
     */
    public CreateGroupParams setForce(boolean force) {
        this.force = force;
        return this;
    }
}
