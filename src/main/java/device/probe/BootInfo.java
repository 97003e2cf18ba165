/*
 * Measures time since boot with SystemClock.elapsedRealtime, formats it as an uptime phrase and
 * derives the wall-clock moment of boot. It stores both as JSON text under "boot_info" in the
 * shared results map. Like the other probes it runs through invoke, which makes a copy with create
 * and calls invokeSuspend on it.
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

import org.json.JSONObject;

public final class BootInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public BootInfo(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new BootInfo(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            // elapsedRealtime keeps counting through deep sleep, so the uptime includes time the
            // device spent asleep.
            long millisSinceBoot = SystemClock.elapsedRealtime();

            // Example: 93,784,000 ms gives 93784 s, 1563 min, 26 h and 1 day. The remainders below
            // turn that into "1 days, 2 hours, 3 minutes, 4 seconds".
            long seconds = millisSinceBoot / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            String uptime = String.format("%d days, %d hours, %d minutes, %d seconds", days, hours % 24, minutes % 60, seconds % 60);

            // Wall clock minus uptime. If the clock was changed since boot, the derived boot time
            // shifts with it.
            long bootTimeMillis = System.currentTimeMillis() - millisSinceBoot;
            // Formats in the device's default time zone, and the output carries no zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date resultDate = new Date(bootTimeMillis);
            String bootTime = sdf.format(resultDate);

            JSONObject jSONObj = new JSONObject();
            jSONObj.put("uptime", uptime);
            jSONObj.put("bootTime", bootTime);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            this.results.put("boot_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows any failure, such as a JSONException, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((BootInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
