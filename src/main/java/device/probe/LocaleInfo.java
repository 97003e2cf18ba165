/*
 * Finds the app's current primary locale from the context's resource configuration. It stores the
 * locale's codes and display names as JSON text under "local_language_info" in the shared results
 * map, running through invoke, create and invokeSuspend like the other probes.
 */
package device.probe;

import android.content.Context;
import android.os.Build;

import checks.KotlinUtils;
import compat.LocaleHelper;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import env.ContextHolder;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class LocaleInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;
    public final ContextHolder contextHolder;

    public LocaleInfo(ContextHolder contextHolder, ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.contextHolder = contextHolder;
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new LocaleInfo(this.contextHolder, this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            Context context = this.contextHolder.context;
            KotlinUtils.checkParameterNotNull(context, "context");

            Locale locale;

            // From API 24 (Build.VERSION_CODES.N) the configuration holds a LocaleList, and
            // LocaleHelper.firstLocale picks the locale from it. Older versions have only the
            // single locale field, which is now deprecated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleHelper.firstLocale(context.getResources().getConfiguration().getLocales());
                KotlinUtils.checkNotNull(locale);
            } else {
                locale = context.getResources().getConfiguration().locale;
                KotlinUtils.checkNotNull(locale);
            }

            String languageCode = locale.getLanguage();
            // Empty for a locale given with a language only, such as "fr".
            String countryCode = locale.getCountry();
            // Display names are in the device's default locale. For de-DE on a device set to
            // English, they read "German" and "Germany".
            String displayLanguage = locale.getDisplayLanguage();
            String displayCountry = locale.getDisplayCountry();

            JSONObject jSONObj = new JSONObject();
            jSONObj.put("languageCode", languageCode);
            jSONObj.put("countryCode", countryCode);
            jSONObj.put("displayLanguage", displayLanguage);
            jSONObj.put("displayCountry", displayCountry);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            this.results.put("local_language_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows any failure, such as a JSONException, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LocaleInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
