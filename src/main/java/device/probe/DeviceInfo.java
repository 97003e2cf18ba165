/*
 * Collects the ANDROID_ID setting and a set of android.os.Build identity fields into one JSON
 * object. It stores the object's text under "app_device_info" in the shared results map. Like the
 * other probes it runs through invoke, which builds a copy with create and calls invokeSuspend.
 */
package device.probe;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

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

public final class DeviceInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;
    public final ContextHolder contextHolder;

    public DeviceInfo(ContextHolder contextHolder, ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.contextHolder = contextHolder;
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new DeviceInfo(this.contextHolder, this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            Context context = this.contextHolder.context;
            KotlinUtils.checkParameterNotNull(context, "context");
            JSONObject jSONObj = new JSONObject();
            // "android_id" is Settings.Secure.ANDROID_ID, and on Android 8 and later its value
            // differs per app signing key and per user. If the lookup returns null, put removes
            // the key, so the JSON has no deviceId.
            jSONObj.put("deviceId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
            jSONObj.put("releaseVersion", Build.VERSION.RELEASE);
            // Stored as a number, unlike the string fields around it.
            jSONObj.put("sdkVersion", Build.VERSION.SDK_INT);
            jSONObj.put("board", Build.BOARD);
            jSONObj.put("bootloader", Build.BOOTLOADER);
            jSONObj.put("brand", Build.BRAND);
            jSONObj.put("device", Build.DEVICE);
            jSONObj.put("hardware", Build.HARDWARE);
            jSONObj.put("manufacturer", Build.MANUFACTURER);
            jSONObj.put("model", Build.MODEL);
            jSONObj.put("product", Build.PRODUCT);
            // Build.SERIAL is a deprecated field, and on recent Android versions ordinary apps
            // read it as "unknown".
            jSONObj.put("serial", Build.SERIAL);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            this.results.put("app_device_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows any failure, such as a JSONException, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeviceInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
