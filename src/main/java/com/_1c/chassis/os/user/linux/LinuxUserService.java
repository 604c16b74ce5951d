/*
 * Manages Linux local users and groups. Queries about existence, membership and comments read
 * /etc/passwd or /etc/group as UTF-8 text lines and match the `name:` prefix, rereading the file
 * on every call. Each mutating method builds an argument list for groupadd, groupdel, useradd,
 * userdel, usermod or gpasswd and passes it to execInner. Most of these first check the current
 * state with those queries and throw LinuxUserManagementException when it does not fit. execInner
 * runs the command through the process executor, retries with a /usr/sbin/ prefix when the
 * executable is not found, and turns a nonzero exit code into an exception.
 */
package com._1c.chassis.os.user.linux;

import com._1c.chassis.gears.process.IProcessExecutorsFactory;
import com._1c.chassis.gears.process.IRoutineExecutor;
import com._1c.chassis.gears.process.IRoutineResult;
import com._1c.chassis.gears.process.executors.ProcessExecutorsFactory;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.linux.IMessagesList.Messages;
import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Implementation of the {@link ILinuxUserService} for Linux platforms.
 */
public class LinuxUserService implements ILinuxUserService {
    /**
     * The logger is also handed to every process executor, so command output is logged under this
     * class at INFO.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LinuxUserService.class);

    @Override
    @Nonnull
    public IUserDataValidator getDataValidator() {
        return new LinuxUserDataValidator();
    }

    @Override
    @Nonnull
    public ILinuxUserOperationsValidator getOperationsValidator() {
        // The operations validator gets this service so its checks can query the live user and
        // group state.
        return new LinuxUserOperationsValidator(getDataValidator(), this);
    }

    @Override
    public boolean isGroupExists(String group) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(group), "group must not be null or empty");
        // Matching on the name plus ":" keeps "dev" from matching a line such as
        // "developers:x:1001:".
        return readLines(Paths.get("/etc/group"), Messages.cannotGetGroupInfo(group))
                .anyMatch(l -> l.startsWith(group + ":"));
    }

    @Override
    public void createGroup(CreateGroupParams params) {
        Preconditions.checkArgument(params != null, "params must not be null");

        // With force the existence check is skipped and -f is passed, so an existing group is left
        // to groupadd's own handling instead of failing here.
        if (!params.isForce() && isGroupExists(params.getGroup())) {
            throw new LinuxUserManagementException(Messages.groupAlreadyExists(params.getGroup()));
        }

        List<String> command = new ArrayList<>();
        command.add("groupadd");
        if (params.isForce()) {
            command.add("-f");
        }
        if (params.isSystem()) {
            command.add("-r");
        }
        command.add(params.getGroup());
        execInner(command, Messages.cannotCreateGroup(params.getGroup()));
    }

    @Override
    public void deleteGroup(String group) {
        // No own argument check here; a null or empty name fails with IllegalArgumentException
        // inside isGroupExists.
        if (!isGroupExists(group)) {
            throw new LinuxUserManagementException(Messages.groupNotExists(group));
        }

        List<String> command = new ArrayList<>();
        command.add("groupdel");
        command.add(group);
        execInner(command, Messages.cannotDeleteGroup(group));
    }

    @Override
    public boolean isUserExists(String username) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "username must not be null or empty");
        return readLines(Paths.get("/etc/passwd"), Messages.cannotGetUserInfo(username))
                .anyMatch(l -> l.startsWith(username + ":"));
    }

    @Override
    public void createUser(CreateUserParams params) {
        Preconditions.checkArgument(params != null, "params must not be null");
        // Unlike createGroup there is no force mode, so an existing user is always an error.
        if (isUserExists(params.getUsername())) {
            throw new LinuxUserManagementException(Messages.userAlreadyExists(params.getUsername()));
        }

        List<String> command = new ArrayList<>();
        command.add("useradd");
        if (!Strings.isNullOrEmpty(params.getPrimaryGroup())) {
            command.add("-g");
            command.add(params.getPrimaryGroup());
        }
        // getAdditionalGroups must not be null; its entries are comma-joined in iteration order,
        // e.g. {"a","b"} gives "-G a,b".
        if (!params.getAdditionalGroups().isEmpty()) {
            command.add("-G");
            command.add(Joiner.on(",").join(params.getAdditionalGroups()));
        }
        if (!Strings.isNullOrEmpty(params.getPassword())) {
            // The password value is passed to useradd unchanged; only the logged copy is masked by
            // maskPassword.
            command.add("-p");
            command.add(params.getPassword());
        }
        if (params.isCreateHome()) {
            command.add("-m");
        }
        if (params.getHomeDir() != null) {
            command.add("-d");
            command.add(params.getHomeDir().toString());
        }
        if (params.isNoUserGroup()) {
            command.add("-N");
        }
        if (!Strings.isNullOrEmpty(params.getComment())) {
            command.add("-c");
            command.add(params.getComment());
        }
        if (params.isSystem()) {
            command.add("-r");
        }
        // The login name goes last, after all options.
        command.add(params.getUsername());

        execInner(command, Messages.cannotCreateUser(params.getUsername()));
    }

    @Override
    public void deleteUser(String username) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "username must not be null or empty");
        if (!isUserExists(username)) {
            throw new LinuxUserManagementException(Messages.cannotDeleteUserNotExists(username));
        }

        List<String> command = new ArrayList<>();
        command.add("userdel");
        command.add(username);
        execInner(command, Messages.cannotDeleteUser(username));
    }

    @Override
    public boolean addUserToGroup(String username, String group) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "username must not be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(group), "group must not be null or empty");

        // Returns true only when usermod actually ran; an existing member yields false with no
        // command executed.
        if (!userBelongsToGroup(username, group)) {
            List<String> command = new ArrayList<>();
            command.add("usermod");
            // The -a flag makes -G append; without it usermod would replace the user's whole
            // supplementary group list.
            command.add("-a");
            command.add("-G");
            command.add(group);
            command.add(username);
            execInner(command, Messages.cannotAddUserToGroup(username, group));
            return true;
        }
        return false;
    }

    @Override
    public Set<String> addUserToGroups(String username, Set<String> groups) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "username must not be null or empty");
        Preconditions.checkArgument(groups != null, "groups must not be null");
        Preconditions.checkArgument(!groups.isEmpty(), "groups must not be empty");

        // Each group is tested separately, rereading /etc/group each time. Only the groups not yet
        // held are added and returned, so an empty result means no command ran.
        Set<String> toAdd = groups.stream()
                .filter(g -> !userBelongsToGroup(username, g))
                .collect(Collectors.toSet());

        if (!toAdd.isEmpty()) {
            String addStr = Joiner.on(",").join(toAdd);
            List<String> command = new ArrayList<>();
            command.add("usermod");
            command.add("-a");
            command.add("-G");
            command.add(addStr);
            command.add(username);
            execInner(command, Messages.cannotAddUserToGroups(username, addStr));
        }

        return toAdd;
    }

    @Override
    public void removeUserFromGroup(String username, String group) {
        if (!userBelongsToGroup(username, group)) {
            throw new LinuxUserManagementException(Messages.userNotInGroup(username, group));
        }
        List<String> command = new ArrayList<>();
        command.add("gpasswd");
        command.add("-d");
        command.add(username);
        command.add(group);
        execInner(command, Messages.cannotRemoveUserFromGroup(username, group));
    }

    @Override
    public void removeUserFromGroups(String username, Set<String> groups) {
        // Stops at the first group the user is not in or whose command fails; groups handled
        // before it stay removed.
        groups.forEach(g -> removeUserFromGroup(username, g));
    }

    @Override
    public void updateUserComment(String username, @Nullable String comment) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "username must not be null or empty");

        List<String> command = new ArrayList<>();
        command.add("usermod");
        command.add("-c");
        // A null comment becomes an empty string, which clears the comment field; getUserComment
        // maps that empty field back to null.
        command.add(Strings.nullToEmpty(comment));
        command.add(username);
        execInner(command, Messages.cannotUpdateUsersComment(username, Strings.nullToEmpty(comment)));
    }

    @Override
    @Nullable
    public String getUserComment(String username) {
        Optional<String> line = readLines(Paths.get("/etc/passwd"), Messages.cannotGetUserComment(username))
                .filter(l -> l.startsWith(username + ":")).findFirst();
        if (!line.isPresent()) {
            throw new LinuxUserManagementException(Messages.cannotGetCommentUserNotExists(username));
        }
        // passwd fields are name:password:uid:gid:comment:home:shell, so index 4 is the comment,
        // e.g. "alice:x:1000:1000:Alice A:/home/alice:/bin/bash" gives "Alice A".
        String comment = Splitter.on(":").splitToList(line.get()).get(4);
        return comment.equals("") ? null : comment;
    }

    /**
     * A group line is name:password:gid:members, with members comma-separated. The four patterns
     * cover the user as sole member (":bob" at end), first (":bob,"), middle (",bob,") and last
     * (",bob" at end). For example, "wheel:x:10:alice,bob" matches bob by the last pattern. A
     * primary group recorded only in /etc/passwd is not seen here.
     */
    boolean userBelongsToGroup(String username, String group) {
        return readLines(Paths.get("/etc/group"), Messages.cannotGetGroupInfo(group))
                .anyMatch(l -> l.startsWith(group + ":")
                        && (l.endsWith(":" + username)
                        || l.contains(":" + username + ",")
                        || l.contains("," + username + ",")
                        || l.endsWith("," + username)));
    }

    /**
     * Executes shell command.
     *
     * @param command      shell command
     * @param errorMessage message to provide in exception if the shell command execution is unsuccessful
     * @throws LinuxUserManagementException if execution is unsuccessful
     */
    @VisibleForTesting
    static void execInner(List<String> command, String errorMessage) {
        boolean isOk;
        try {
            isOk = tryExecInner(command, errorMessage);
        } catch (LinuxNoSuchFileException e) {
            // let's try adding "/usr/sbin/" prefix to the command
            List<String> usrsbinned = new ArrayList<>();
            // Only the executable is prefixed, e.g. ["groupadd","-r","ops"] becomes
            // ["/usr/sbin/groupadd","-r","ops"]. A second not-found failure propagates uncaught.
            usrsbinned.add("/usr/sbin/" + command.get(0));
            for (int i = 1; i < command.size(); i++) {
                usrsbinned.add(command.get(i));
            }
            isOk = tryExecInner(usrsbinned, errorMessage);
        }

        // isOk is false only for a nonzero exit code; start failures have already thrown.
        if (!isOk) {
            throw new LinuxUserManagementException(errorMessage);
        }
    }

    private static boolean tryExecInner(List<String> command, String errorMessage) {
        // Logging uses a masked copy, while the real command keeps the password value.
        List<String> loggedCommand = maskPassword(command);
        LOGGER.info("Executing OS command {}", loggedCommand);
        try {
            IProcessExecutorsFactory factory = new ProcessExecutorsFactory();
            IRoutineExecutor executor = factory.routineExecutorBuilder()
                    .logger(LOGGER)
                    .command(command)
                    .outErrLogLevel(Level.INFO)
                    .build();

            IRoutineResult result = executor.exec();
            // Any throwable that code() reports through this function becomes a
            // LinuxNoSuchFileException carrying errorMessage, which execInner catches to retry
            // with the /usr/sbin/ path.
            int code = result.code(th -> new LinuxNoSuchFileException(errorMessage, th));
            LOGGER.info("Command {} finished with exit code {}", loggedCommand, code);
            return code == 0;
        } catch (LinuxUserManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new LinuxUserManagementException(errorMessage, e);
        }
    }

    /**
     * Returns a copy of the command with the value of the password option hidden, for logging.
     */
    private static List<String> maskPassword(List<String> command) {
        List<String> masked = new ArrayList<>(command);
        // The bound size-1 keeps a trailing "-p" without a value from indexing past the end. Every
        // "-p" has its next element masked, e.g. [useradd,-p,secret,bob] becomes
        // [useradd,-p,******,bob].
        for (int i = 0; i < masked.size() - 1; i++) {
            if ("-p".equals(masked.get(i))) {
                masked.set(i + 1, "******");
            }
        }
        return masked;
    }

    /**
     * Reads lines from specified file.
     *
     * @param file         file to read
     * @param errorMessage message to provide in exception if the file cannot be read
     * @return stream of lines
     * @throws LinuxUserManagementException if the specified file cannot be read
     */
    private Stream<String> readLines(Path file, String errorMessage) {
        try {
            // The whole file is read into memory, so the returned stream holds no open file to
            // close. An IOException is wrapped with the caller's message.
            return Files.readAllLines(file, StandardCharsets.UTF_8).stream();
        } catch (IOException e) {
            throw new LinuxUserManagementException(errorMessage, e);
        }
    }
}
