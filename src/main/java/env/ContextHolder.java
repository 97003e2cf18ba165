/*
 * A mutable pair of an app context and an expected package name, both public fields that any
 * reader may replace.
 */
package env;

import android.content.Context;

/**
 * What the probes read of the app: its context and the package name it is expected to run as.
 */
public class ContextHolder {
    public Context context;
    /** The expected package name; null skips the package check. */
    public String packageName;

    public ContextHolder(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
