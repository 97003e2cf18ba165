/*
 * Reads the default time zone through a Calendar. It stores the zone's id, display name, standard
 * offset and the current local time as JSON text under "local_time_zone_info" in the shared
 * results map.
 */
package device.probe;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class TimeZoneInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public TimeZoneInfo(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new TimeZoneInfo(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            String timeZoneId = timeZone.getID();
            // The long standard-time name in the default locale, used even while daylight saving
            // is in effect.
            String displayName = timeZone.getDisplayName();
            // The raw offset leaves out daylight saving. Europe/Berlin gives 3600000, written as
            // "01:00", even in summer, while the Z field of currentTime shows +0200 then.
            int rawOffsetMillis = timeZone.getRawOffset();
            int hours = rawOffsetMillis / 3600000;
            // For +05:30, 19800000 ms gives 5 hours and 330 % 60 = 30 minutes, formatted as
            // "05:30". The string carries no plus sign; an offset west of UTC, such as -03:30,
            // gets one leading minus sign.
            int minutes = (rawOffsetMillis / 60000) % 60;

            // No locale is given, so the default locale formats the date. Z prints the full
            // current offset, such as +0530.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            sdf.setTimeZone(timeZone);
            String currentTime = sdf.format(calendar.getTime());

            JSONObject jSONObj = new JSONObject();
            jSONObj.put("timeZoneId", timeZoneId);
            jSONObj.put("displayName", displayName);
            jSONObj.put("offset", String.format("%s%02d:%02d", rawOffsetMillis < 0 ? "-" : "", Math.abs(hours), Math.abs(minutes)));
            jSONObj.put("currentTime", currentTime);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            this.results.put("local_time_zone_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows any failure, such as a JSONException, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TimeZoneInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
