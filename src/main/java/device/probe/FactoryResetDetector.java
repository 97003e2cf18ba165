/*
 * Stores under "factory_reset_detection" the estimated wall-clock boot time, derived the same way
 * as BootInfo's bootTime. No reset-specific data is read. On any exception it stores "Data not
 * available" instead, so the key is always written once the result check passes.
 */
package device.probe;

import android.os.SystemClock;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class FactoryResetDetector extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public FactoryResetDetector(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new FactoryResetDetector(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultChecks.throwOnFailure(result);
        String longDate;

        try {
            // Current wall clock minus time since boot, in milliseconds. A clock change since boot
            // moves the result.
            long bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            Date resultDate = new Date(bootTimeMillis);
            // Uses the default time zone and locale, and the output carries no zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            longDate = sdf.format(resultDate);
            KotlinUtils.checkNotNull(longDate);

        } catch (Exception e) {
            // Only logged, and the fallback text below is stored instead.
            e.printStackTrace();
            longDate = "Data not available";
        }

        this.results.put("factory_reset_detection", longDate);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FactoryResetDetector) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }
}
