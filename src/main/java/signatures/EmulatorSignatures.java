/*
 * Constant lists of build product names, manufacturers, hardware names, fingerprint fragments and
 * file paths. Entries differ in case, with both lower-case and mixed-case names, so whoever
 * matches against them decides whether case is ignored. The fingerprint list holds fragments
 * rather than whole fingerprints. All the lists come from Arrays.asList and are fixed-size.
 */
package signatures;

import java.util.Arrays;
import java.util.List;

/**
 * Build values that public emulators are known to report, and files they are known to leave.
 */
public final class EmulatorSignatures {
    private EmulatorSignatures() {}

    public static final List<String> knownProducts = Arrays.asList(
            "sdk", "google_sdk", "sdk_x86", "sdk_google_phone_x86", "sdk_gphone_x86",
            "sdk_gphone_x86_64", "sdk_gphone64_x86_64", "sdk_gphone64_arm64", "vbox86p", "nox", "ttVM_Hdragon");

    public static final List<String> knownManufacturers = Arrays.asList(
            "Genymotion", "BlueStacks", "nox", "MIT");

    public static final List<String> knownHardware = Arrays.asList(
            "goldfish", "ranchu", "vbox86", "nox", "ttVM_x86");

    public static final List<String> knownFingerprints = Arrays.asList(
            "generic/sdk", "generic_x86", "sdk_gphone", "vbox86p", "ttVM_Hdragon");

    public static final List<String> knownFiles = Arrays.asList(
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd");
}
