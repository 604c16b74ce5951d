/*
 * Runs LinuxUserService against the local machine. It creates three groups, then creates a user in
 * the first two, reads and changes the user's comment, and adds the user to the third group and
 * removes it again. It asks the operations validator about a free name and a taken one, then
 * deletes the user before its groups. Last, it prints the Linux and Windows name-validation
 * messages side by side.
 */
import com._1c.chassis.os.user.linux.CreateGroupParams;
import com._1c.chassis.os.user.linux.CreateUserParams;
import com._1c.chassis.os.user.linux.LinuxUserService;
import com._1c.chassis.os.user.windows.WindowsUserService;

import java.util.Collections;

/**
 * Uses the library on this machine; run as root (see README).
 */
public class Example {
    public static void main(String[] args) {
        LinuxUserService linux = new LinuxUserService();
        String user = "example_user";
        String[] groups = {"example_team", "example_extra", "example_other"};
        for (String group : groups) {
            linux.createGroup(new CreateGroupParams(group));
        }
        linux.createUser(new CreateUserParams(user).setPrimaryGroup(groups[0])
                .setAdditionalGroups(Collections.singleton(groups[1])).setComment("Example user"));
        System.out.println("comment: " + linux.getUserComment(user));
        linux.updateUserComment(user, "Example user, updated");
        System.out.println("updated comment: " + linux.getUserComment(user));
        // Prints true, because the user was created only in groups[0] and groups[1].
        System.out.println("added to " + groups[2] + ": " + linux.addUserToGroup(user, groups[2]));
        linux.removeUserFromGroup(user, groups[2]);
        System.out.println("removed from " + groups[2]);
        System.out.println("can create example_free: "
                + linux.getOperationsValidator().validateCreateUser("example_free").isOk());
        // The name passes the data checks, so the existence check answers with the already-exists
        // message.
        System.out.println("can create " + user + ": " + linux.getOperationsValidator().validateCreateUser(user).getMessage());
        linux.deleteUser(user);
        for (String group : groups) {
            linux.deleteGroup(group);
        }
        System.out.println("user exists after delete: " + linux.isUserExists(user));

        WindowsUserService windows = new WindowsUserService();
        for (String name : new String[] {"build_agent", "Bad:Name"}) {
            // 'build_agent' matches the Linux name rule, so its message prints as null; 'Bad:Name'
            // fails the rule because of its upper-case letters and its colon.
            System.out.println("'" + name + "' on Linux: " + linux.getDataValidator().validateUsername(name).getMessage()
                    + "; on Windows: " + windows.getDataValidator().validateUsername(name).getMessage());
        }
    }
}
