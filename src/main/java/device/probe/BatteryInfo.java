/*
 * Reads the sticky battery-changed broadcast through the Android context in the shared
 * ContextHolder and turns its extras into a JSON summary of charge level, charging state, plug
 * type, health and temperature. A caller runs it through invoke, which uses create to build a
 * fresh copy bound to the given continuation and then runs invokeSuspend on that copy.
 * invokeSuspend writes the JSON text into the shared results map under "battery_info" and returns
 * UnitValue.INSTANCE. When the broadcast is missing, each reading falls back to its unknown value
 * instead of failing.
 */
package device.probe;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import env.ContextHolder;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class BatteryInfo extends SuspendBlock implements BinaryFunction {
    /**
     * Map shared with the caller and the other probes, each of which writes one key. A
     * ConcurrentHashMap rejects null values, so only a string that has passed the not-null check
     * is put.
     */
    public final ConcurrentHashMap results;
    public final ContextHolder contextHolder;

    public BatteryInfo(ContextHolder contextHolder, ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.contextHolder = contextHolder;
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new BatteryInfo(this.contextHolder, this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            Context context = this.contextHolder.context;
            KotlinUtils.checkParameterNotNull(context, "context");
            
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and only returns the last sticky
            // ACTION_BATTERY_CHANGED intent, or null if there is none. That null case is why every
            // extra below is guarded.
            Intent batteryStatus = context.registerReceiver(null, ifilter);

            int level = batteryStatus != null ? batteryStatus.getIntExtra("level", -1) : -1;
            int scale = batteryStatus != null ?  batteryStatus.getIntExtra("scale", -1) : -1;
            
            // Integer division truncates: level 57 of scale 100 gives 57, and level 2 of scale 3
            // gives 66. Without a level and scale the percentage is unknown, -1.
            int batteryPercentage = level >= 0 && scale > 0 ? (level * 100) / scale : -1;

            int status = batteryStatus != null ? batteryStatus.getIntExtra("status", -1) : -1;
            // Both charging and full count as charging.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            int chargePlug = batteryStatus != null ? batteryStatus.getIntExtra("plugged", -1) : -1;
            // Any other plug value, including -1 for a missing intent, maps to "None".
            String chargeType = switch (chargePlug) {
                case BatteryManager.BATTERY_PLUGGED_AC -> "AC";
                case BatteryManager.BATTERY_PLUGGED_USB -> "USB";
                default -> "None";
            };

            int health = batteryStatus != null ? batteryStatus.getIntExtra("health", -1) : -1;
            // Any other health code, including the -1 fallback and BATTERY_HEALTH_UNKNOWN, becomes
            // "Unknown".
            String batteryHealth = switch (health) {
                case BatteryManager.BATTERY_HEALTH_GOOD -> "Good";
                case BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat";
                case BatteryManager.BATTERY_HEALTH_DEAD -> "Dead";
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over Voltage";
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified Failure";
                case BatteryManager.BATTERY_HEALTH_COLD -> "Cold";
                default -> "Unknown";
            };

            int temperature = batteryStatus != null ? batteryStatus.getIntExtra("temperature", -1) : -1;
            // The extra is in tenths of a degree Celsius, so 315 becomes 31.5. A missing value of
            // -1 becomes -0.1.
            double batteryTemperature = temperature / 10d;

            JSONObject jSONObj = new JSONObject();
            jSONObj.put("batteryPercentage", batteryPercentage);
            jSONObj.put("isCharging", isCharging);
            jSONObj.put("chargeType", chargeType);
            jSONObj.put("batteryHealth", batteryHealth);
            jSONObj.put("batteryTemperature", batteryTemperature);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            // The map stores the serialized text, not the JSONObject.
            this.results.put("battery_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Catches everything, including a checked JSONException from put, and rethrows it
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // scope is only cast and handed to create, which ignores it.
        return ((BatteryInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the catch block end.
        throw (T) thrown;
    }
}
