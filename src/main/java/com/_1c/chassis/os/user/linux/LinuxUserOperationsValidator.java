package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.ValidateableField;
import com._1c.chassis.os.user.linux.IMessagesList.Messages;
import com.e1c.annotations.Nonnull;

/**
 * Checks the name with the data validator, then that no user or group has it yet.
 */
public class LinuxUserOperationsValidator implements ILinuxUserOperationsValidator {
    private final IUserDataValidator dataValidator;
    private final ILinuxUserService userService;

    /**
     * Constructor.
     *
     * @param dataValidator validator of the names
     * @param userService   service that tells whether a name is taken
     */
    public LinuxUserOperationsValidator(IUserDataValidator dataValidator, ILinuxUserService userService) {
        this.dataValidator = dataValidator;
        this.userService = userService;
    }

    @Override
    @Nonnull
    public FieldValidationReport validateCreateUser(String username) {
        FieldValidationReport report = dataValidator.validateUsername(username);
        if (report.isOk() && userService.isUserExists(username)) {
            return FieldValidationReport.ofError(Messages.userAlreadyExists(username), ValidateableField.USER_NAME);
        }
        return report;
    }

    @Override
    @Nonnull
    public FieldValidationReport validateCreateGroup(String group) {
        FieldValidationReport report = dataValidator.validateGroupName(group);
        if (report.isOk() && userService.isGroupExists(group)) {
            return FieldValidationReport.ofError(Messages.groupAlreadyExists(group), ValidateableField.GROUP_NAME);
        }
        return report;
    }
}
