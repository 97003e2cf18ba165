/*
 * Decides whether the app seems to run as a cloned or parallel copy and stores a Boolean under
 * "app_cloned_detection" in the shared results map. isCloned starts true, and each positive check
 * leaves the labeled block early with that value. It becomes false only when every check runs
 * through with no hit, or when an exception hits the first group. The checks run in order: the
 * files directory against known clone paths, the process uid, the current process name, then the
 * expected package name from the ContextHolder.
 */
package device.probe;

import android.app.ActivityManager;
import android.content.Context;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import env.ContextHolder;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import signatures.CloneSignatures;
import strings.StringSearch;
import unit.UnitValue;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class CloneDetector extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;
    public final ContextHolder contextHolder;

    public CloneDetector(ContextHolder contextHolder, ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.contextHolder = contextHolder;
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new CloneDetector(this.contextHolder, this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultChecks.throwOnFailure(result);
        Context context = this.contextHolder.context;
        KotlinUtils.checkParameterNotNull(context, "context");
        // Every break detection keeps this true except the one in the outer catch.
        boolean isCloned = true;
        detection:
        {
            try {
                // Files directory inside a known cloning app's storage
                List clonePaths = CloneSignatures.knownPaths;
                // For a List the instanceof test always holds, so this only skips the loop when
                // the list is empty.
                if (!(clonePaths instanceof Collection) || !clonePaths.isEmpty()) {
                    for (Object clonePath : clonePaths) {
                        String path = (String) clonePath;
                        String absolutePath = context.getFilesDir().getAbsolutePath();
                        KotlinUtils.checkExpressionNotNull(absolutePath, "getAbsolutePath(...)");
                        if (StringSearch.contains(absolutePath, path)) {
                            break detection;
                        }
                    }
                }
                // Running under a secondary user
                if (android.os.Process.myUid() > 100000) {
                    break detection;
                }
                // Stays null if the activity manager is unavailable, lists no processes, or lists
                // none with this pid. In that case both name checks below are skipped.
                String processName = null;
                try {
                    int myPid = android.os.Process.myPid();
                    // "activity" is the value of Context.ACTIVITY_SERVICE.
                    Object systemService = context.getSystemService("activity");
                    ActivityManager manager;
                    if (systemService instanceof ActivityManager) {
                        manager = (ActivityManager) systemService;
                    } else {
                        manager = null;
                    }
                    if (manager != null) {
                        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
                        if (runningAppProcesses != null) {
                            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                                if (info.pid == myPid) {
                                    processName = info.processName;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup is only logged, and the remaining checks still run.
                    e.printStackTrace();
                }
                if (processName != null && StringSearch.contains(processName, ":cloned")) {
                    break detection;
                }
                if (processName != null && StringSearch.contains(processName, ":parallel")) {
                    break detection;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unexpected failure in the first group ends detection with false, so the
                // package name is never compared.
                isCloned = false;
                break detection;
            }
            // Package name differs from the expected one
            String expectedPackageName = this.contextHolder.packageName;
            // With no expected name set, this check is skipped and the result is false.
            if (expectedPackageName != null) {
                try {
                    if (!expectedPackageName.equals(context.getPackageName())) {
                        break detection;
                    }
                } catch (Exception e) {
                    // If reading the package name throws, the error is logged and the app counts
                    // as not cloned.
                    e.printStackTrace();
                }
            }
            isCloned = false;
        }
        // Stored as a Boolean, unlike the probes that store JSON text.
        this.results.put("app_cloned_detection", isCloned);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CloneDetector) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }
}
