/*
 * Reads the os.version system property, which on Android holds the Linux kernel release string. It
 * stores that string as plain text, not JSON, under "kernel_version" in the shared results map.
 */
package device.probe;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.util.concurrent.ConcurrentHashMap;

public final class KernelInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public KernelInfo(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new KernelInfo(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultChecks.throwOnFailure(result);
        String kernelVersion = System.getProperty("os.version");
        // Checked before the put because the ConcurrentHashMap rejects null values.
        KotlinUtils.checkNotNull(kernelVersion);
        this.results.put("kernel_version", kernelVersion);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((KernelInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }
}
