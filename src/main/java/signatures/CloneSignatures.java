/*
 * Holds a constant list of path fragments, mostly package-style names plus one user-directory
 * prefix. It comes from Arrays.asList, so it is fixed-size: set works, but add and remove throw.
 */
package signatures;

import java.util.Arrays;
import java.util.List;

/**
 * Fragments of the storage paths that known app-cloning and dual-space apps give the apps they
 * run.
 */
public final class CloneSignatures {
    private CloneSignatures() {}

    public static final List<String> knownPaths = Arrays.asList(
            "com.lbe.parallel",
            "com.parallel.space",
            "com.excelliance.dualaid",
            "com.ludashi.dualspace",
            "com.applisto.appcloner",
            "com.bly.dkplat",
            "com.oasisfeng.island",
            "io.va.exposed",
            "/data/user/999/");
}
