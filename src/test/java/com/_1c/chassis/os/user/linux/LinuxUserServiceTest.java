/*
 * Exercises LinuxUserService against the machine's real user and group files. Each test instance
 * draws a random prefix, and the group and user helpers record every name built from it. The
 * @After method then removes whatever of those still exists, users first and then groups.
 * Assertions check both the service's answers and the raw fields of /etc/passwd, /etc/group and
 * /etc/shadow, and failures are matched by their exact Messages text.
 */
package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.linux.IMessagesList.Messages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Runs the service against this machine's real users and groups; needs root.
 */
public class LinuxUserServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LinuxUserService service = new LinuxUserService();
    /**
     * The first 8 characters of a UUID string are lowercase hex, so a name such as osut1a2b3c4dg
     * is 13 characters long and matches the Linux name rule.
     */
    private final String prefix = "osut" + UUID.randomUUID().toString().substring(0, 8);
    private final List<String> users = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();

    @After
    public void cleanUp() {
        // Users go before groups, and the exists filter skips names a test has already deleted,
        // since deleting a missing user or group throws.
        users.stream().filter(service::isUserExists).forEach(service::deleteUser);
        groups.stream().filter(service::isGroupExists).forEach(service::deleteGroup);
    }

    /**
     * Only reserves and records the name; the test creates the group itself.
     */
    private String group(String suffix) {
        String group = prefix + suffix;
        groups.add(group);
        return group;
    }

    private String user(String suffix) {
        String user = prefix + suffix;
        users.add(user);
        // No group named after the user is made, because cleanUp would not know to delete it.
        service.createUser(new CreateUserParams(user).setNoUserGroup(true));
        return user;
    }

    private static void assertFails(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(LinuxUserManagementException.class, call).getMessage());
    }

    /**
     * Returns the field of the named entry of /etc/passwd or /etc/group.
     */
    private static String field(String file, String name, int index) throws IOException {
        // Matching the name plus ':' avoids a longer entry that shares the prefix, and the -1
        // limit keeps trailing empty fields so the indexes stay fixed; a missing entry throws from
        // get().
        return Files.readAllLines(Paths.get(file)).stream().filter(l -> l.startsWith(name + ":"))
                .findFirst().get().split(":", -1)[index];
    }

    @Test
    public void groups() throws IOException {
        String plain = group("g");
        String system = group("s");
        service.createGroup(new CreateGroupParams(plain));
        service.createGroup(new CreateGroupParams(system).setSystem(true));
        assertTrue(service.isGroupExists(plain));
        // Field 2 of /etc/group is the group id; a system group is expected to get an id below
        // 1000.
        assertTrue(Integer.parseInt(field("/etc/group", system, 2)) < 1000);

        assertFails(Messages.groupAlreadyExists(plain), () -> service.createGroup(new CreateGroupParams(plain)));
        // With force set, the same request succeeds instead of failing.
        service.createGroup(new CreateGroupParams(plain).setForce(true));

        service.deleteGroup(plain);
        assertFalse(service.isGroupExists(plain));
        assertFails(Messages.groupNotExists(plain), () -> service.deleteGroup(plain));
    }

    @Test
    public void users() throws IOException {
        String primary = group("p");
        String extra = group("x");
        service.createGroup(new CreateGroupParams(primary));
        service.createGroup(new CreateGroupParams(extra));
        Path home = tmp.getRoot().toPath().resolve("home");
        // Recorded by hand instead of through user(), which would create the user with other
        // settings.
        String user = prefix + "u";
        users.add(user);
        CreateUserParams params = new CreateUserParams(user).setPrimaryGroup(primary)
                .setAdditionalGroups(Collections.singleton(extra)).setPassword("$6$salt$hash")
                .setCreateHome(true).setHomeDir(home).setNoUserGroup(true).setComment("Build agent")
                .setSystem(true);
        service.createUser(params);

        assertTrue(service.isUserExists(user));
        // Field 3 of /etc/passwd is the primary group id, compared here with the group's own id.
        assertEquals(field("/etc/group", primary, 2), field("/etc/passwd", user, 3));
        assertTrue(service.userBelongsToGroup(user, extra));
        assertEquals("$6$salt$hash", field("/etc/shadow", user, 1));
        assertTrue(Files.isDirectory(home));
        assertEquals(home.toString(), field("/etc/passwd", user, 5));
        assertEquals("Build agent", service.getUserComment(user));
        assertTrue(Integer.parseInt(field("/etc/passwd", user, 2)) < 1000);
        // setNoUserGroup(true) means no group named after the user is created.
        assertFalse(service.isGroupExists(user));
        assertFails(Messages.userAlreadyExists(user), () -> service.createUser(params));

        service.deleteUser(user);
        assertFalse(service.isUserExists(user));
        assertFails(Messages.cannotDeleteUserNotExists(user), () -> service.deleteUser(user));
    }

    @Test
    public void membership() {
        String user = user("u");
        String first = group("a");
        String second = group("b");
        String third = group("c");
        // Here the list holds exactly these three groups, because user() records no group.
        for (String group : groups) {
            service.createGroup(new CreateGroupParams(group));
        }

        assertTrue(service.addUserToGroup(user, first));
        assertFalse(service.addUserToGroup(user, first));
        HashSet<String> all = new HashSet<>(groups);
        // The user is already in first, so only second and third are reported; repeating the call
        // adds nothing.
        assertEquals(new HashSet<>(Arrays.asList(second, third)), service.addUserToGroups(user, all));
        assertTrue(service.addUserToGroups(user, all).isEmpty());

        service.removeUserFromGroup(user, first);
        assertFalse(service.userBelongsToGroup(user, first));
        assertTrue(service.userBelongsToGroup(user, second));
        assertFails(Messages.userNotInGroup(user, first), () -> service.removeUserFromGroup(user, first));
        service.removeUserFromGroups(user, new HashSet<>(Arrays.asList(second, third)));
        assertFalse(service.userBelongsToGroup(user, second) || service.userBelongsToGroup(user, third));
    }

    @Test
    public void comment() {
        String user = user("u");
        service.updateUserComment(user, "Build agent");
        assertEquals("Build agent", service.getUserComment(user));
        service.updateUserComment(user, null);
        assertNull(service.getUserComment(user));
        // The bare prefix is never created as a user, so it names a user known to be absent.
        assertFails(Messages.cannotGetCommentUserNotExists(prefix), () -> service.getUserComment(prefix));
    }

    @Test
    public void commands() {
        // The test expects a command that exits with failure to throw with the given message
        // unchanged.
        assertFails("false failed", () -> LinuxUserService.execInner(Collections.singletonList("false"), "false failed"));

        LinuxNoSuchFileException missing = assertThrows(LinuxNoSuchFileException.class,
                () -> LinuxUserService.execInner(Collections.singletonList(prefix), "not found"));
        // The cause's message is expected to contain the command's path under /usr/sbin.
        assertTrue(missing.getCause().getMessage().contains("/usr/sbin/" + prefix));
    }

    @Test
    public void operationsValidator() {
        ILinuxUserOperationsValidator validator = service.getOperationsValidator();
        assertTrue(validator.validateCreateUser(prefix).isOk());
        assertEquals(Messages.userAlreadyExists("root"), validator.validateCreateUser("root").getMessage());
        // An empty name fails the data check, so the existence lookup is never reached.
        assertEquals(Messages.usernameEmpty(), validator.validateCreateUser("").getMessage());
        assertTrue(validator.validateCreateGroup(prefix).isOk());
        assertEquals(Messages.groupAlreadyExists("root"), validator.validateCreateGroup("root").getMessage());
    }
}
