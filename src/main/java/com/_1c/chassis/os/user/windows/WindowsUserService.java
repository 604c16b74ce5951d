/*
 * Asks the local Windows password policy, through JNA calls into netapi32, whether a clear-text
 * password may be set, and turns the answer into a PasswordValidationResponse. validatePassword
 * fills a ResetInputArg, calls NetValidatePasswordPolicy, reads the status out of the OutputArg
 * that the call allocated, then frees it. The nested Structure classes mirror the native argument
 * structs, so their field order and types set the memory layout that the native code reads.
 */
package com._1c.chassis.os.user.windows;

import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.windows.IMessagesList.Messages;
import com.e1c.annotations.Nonnull;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * User service for Windows platforms.
 */
public class WindowsUserService {
    /**
     * NetValidatePasswordReset: checks the length and complexity of a new password.
     */
    private static final int NET_VALIDATE_PASSWORD_RESET = 3;

    /**
     * Each call builds a new WindowsUserDataValidator and hands it this service.
     */
    @Nonnull
    public IUserDataValidator getDataValidator() {
        return new WindowsUserDataValidator(this);
    }

    /**
     * Asks the password policy of this Windows machine whether the password may be set.
     *
     * @param password password in clear text
     * @return valid, or invalid with a message that names the policy's status
     * @throws WindowsUserManagementException if the policy cannot be asked
     */
    @Nonnull
    public PasswordValidationResponse validatePassword(String password) {
        int status;
        try {
            // The library is loaded with the Unicode options on every call, and a missing library
            // or function surfaces as the UnsatisfiedLinkError caught below.
            Netapi32 netapi = Native.load("netapi32", Netapi32.class, W32APIOptions.UNICODE_OPTIONS);
            ResetInputArg input = new ResetInputArg();
            // Only the password is filled, so every other field of the input keeps the zeroes of a
            // new JNA structure.
            input.ClearPassword = new WString(password);
            PointerByReference output = new PointerByReference();
            // A null server name targets the local computer, and a non-zero return means the call
            // itself failed, which is kept apart from a refused password.
            int rc = netapi.NetValidatePasswordPolicy(null, null, NET_VALIDATE_PASSWORD_RESET, input, output);
            if (rc != 0) {
                throw new WindowsUserManagementException(Messages.cannotValidatePassword("error " + rc), null);
            }
            // The status must be read before the free below, because OutputArg reads the very
            // buffer that the call allocated.
            status = new OutputArg(output.getValue()).ValidationStatus;
            netapi.NetValidatePasswordPolicyFree(output);
        } catch (UnsatisfiedLinkError e) {
            throw new WindowsUserManagementException(Messages.cannotValidatePassword("netapi32 cannot be loaded"), e);
        }
        // Only status 0 counts as accepted, and any other value yields an invalid response whose
        // message carries that status.
        return status == 0
                ? new PasswordValidationResponse(true, null)
                : new PasswordValidationResponse(false, Messages.passwordPolicyRefused(status));
    }

    /**
     * The password policy functions of netapi32.dll.
     */
    interface Netapi32 extends StdCallLibrary {
        /**
         * The input parameter is typed as ResetInputArg, so this binding only fits the reset
         * validation type used above.
         */
        int NetValidatePasswordPolicy(WString serverName, Pointer qualifier, int validationType,
                                      ResetInputArg inputArg, PointerByReference outputArg);

        int NetValidatePasswordPolicyFree(PointerByReference outputArg);
    }

    /**
     * NET_VALIDATE_PASSWORD_HASH.
     */
    @Structure.FieldOrder({"Length", "Hash"})
    public static class PasswordHash extends Structure {
        public int Length;
        public Pointer Hash;
    }

    /**
     * NET_VALIDATE_PERSISTED_FIELDS.
     */
    @Structure.FieldOrder({"PresentFields", "PasswordLastSet", "BadPasswordTime", "LockoutTime",
            "BadPasswordCount", "PasswordHistoryLength", "PasswordHistory"})
    public static class PersistedFields extends Structure {
        public int PresentFields;
        public WinBase.FILETIME PasswordLastSet;
        public WinBase.FILETIME BadPasswordTime;
        public WinBase.FILETIME LockoutTime;
        public int BadPasswordCount;
        public int PasswordHistoryLength;
        public Pointer PasswordHistory;
    }

    /**
     * NET_VALIDATE_PASSWORD_RESET_INPUT_ARG.
     */
    @Structure.FieldOrder({"InputPersistedFields", "ClearPassword", "UserAccountName", "HashedPassword",
            "PasswordMustChangeAtNextLogon", "ClearLockout"})
    public static class ResetInputArg extends Structure {
        public PersistedFields InputPersistedFields;
        public WString ClearPassword;
        public WString UserAccountName;
        public PasswordHash HashedPassword;
        public byte PasswordMustChangeAtNextLogon;
        public byte ClearLockout;
    }

    /**
     * NET_VALIDATE_OUTPUT_ARG, read from the memory that NetValidatePasswordPolicy allocates.
     */
    @Structure.FieldOrder({"ChangedPersistedFields", "ValidationStatus"})
    public static class OutputArg extends Structure {
        public PersistedFields ChangedPersistedFields;
        public int ValidationStatus;

        // The structure is mapped onto memory owned by native code, and read() copies that memory
        // into the fields, which would otherwise stay zero.
        public OutputArg(Pointer pointer) {
            super(pointer);
            read();
        }
    }
}
