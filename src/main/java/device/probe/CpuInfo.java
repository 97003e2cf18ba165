/*
 * Gathers processor and build details from android.os.Build and the Java runtime. It stores them
 * as JSON text under "cpu_info" in the shared results map, taking the same invoke, create,
 * invokeSuspend path as the other probes.
 */
package device.probe;

import android.os.Build;

import builders.BuilderAppends;
import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import unit.UnitValue;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class CpuInfo extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public CpuInfo(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new CpuInfo(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultChecks.throwOnFailure(result);
            // The primary ABI, read from the deprecated Build.CPU_ABI field.
            String cpuArchitecture = Build.CPU_ABI;
            String[] supportedAbiArray = Build.SUPPORTED_ABIS;
            KotlinUtils.checkExpressionNotNull(supportedAbiArray, "SUPPORTED_ABIS");
            // Comma-separated list of the supported ABIs
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (String abi : supportedAbiArray) {
                // The separator goes before every element except the first. {"arm64-v8a",
                // "armeabi-v7a"} gives "arm64-v8a, armeabi-v7a", and an empty array gives "".
                if (++count > 1) {
                    builder.append(", ");
                }
                BuilderAppends.appendElement(builder, abi, null);
            }
            String supportedAbis = builder.toString();
            KotlinUtils.checkExpressionNotNull(supportedAbis, "toString(...)");
            // Counts the processors available to this runtime, which can be fewer than the device
            // has.
            int numCores = Runtime.getRuntime().availableProcessors();
            String cpuHardware = Build.HARDWARE;
            // Holds Build.MODEL, the device model name, not a processor model.
            String cpuModel = Build.MODEL;
            String cpuManufacturer = Build.MANUFACTURER;
            JSONObject jSONObj = new JSONObject();
            // org.json drops a key whose value is null, so a missing Build field leaves its key
            // out of the JSON.
            jSONObj.put("cpuArchitecture", cpuArchitecture);
            jSONObj.put("supportedAbis", supportedAbis);
            jSONObj.put("numCores", numCores);
            jSONObj.put("cpuHardware", cpuHardware);
            jSONObj.put("cpuModel", cpuModel);
            jSONObj.put("cpuManufacturer", cpuManufacturer);
            String infoObjStr = jSONObj.toString();
            KotlinUtils.checkExpressionNotNull(infoObjStr, "toString(...)");
            this.results.put("cpu_info", infoObjStr);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows any failure, such as a JSONException, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CpuInfo) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
