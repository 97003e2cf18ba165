/*
 * Decides whether the device looks like an emulator and stores a Boolean under
 * "emulator_detection" in the shared results map. It checks android.os.Build fields, known
 * signatures in EmulatorSignatures and emulator files on disk. The checks form a cascade: the
 * first match leaves isEmulator true and skips the rest. The device counts as not an emulator only
 * when every check passes and none of the known files exists.
 */
package device.probe;

import android.os.Build;

import checks.KotlinUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import signatures.EmulatorSignatures;
import strings.StringSearch;
import unit.UnitValue;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class EmulatorDetector extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public EmulatorDetector(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new EmulatorDetector(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultChecks.throwOnFailure(result);
        // Starts true, so any early match needs no assignment.
        boolean isEmulator = true;
        // Product, manufacturer and hardware must equal a list entry exactly, and brand and device
        // must equal "generic" exactly. areEqual also copes with null fields. A brand of "generic"
        // on its own reports an emulator.
        if (!EmulatorSignatures.knownProducts.contains(Build.PRODUCT) && !EmulatorSignatures.knownManufacturers.contains(Build.MANUFACTURER) && !KotlinUtils.areEqual(Build.BRAND, "generic") && !KotlinUtils.areEqual(Build.DEVICE, "generic") && !EmulatorSignatures.knownHardware.contains(Build.HARDWARE)) {
            List knownFingerprints = EmulatorSignatures.knownFingerprints;
            boolean fingerprintMatched = false;
            // The instanceof test always holds for a List, so this only skips an empty list.
            if (!(knownFingerprints instanceof Collection) || !knownFingerprints.isEmpty()) {
                Iterator fingerprintsIterator = knownFingerprints.iterator();
                while (fingerprintsIterator.hasNext()) {
                    String knownFingerprint = (String) fingerprintsIterator.next();
                    String fingerprint = Build.FINGERPRINT;
                    KotlinUtils.checkExpressionNotNull(fingerprint, "FINGERPRINT");
                    // Unlike the exact matches above, the fingerprint is tested with
                    // StringSearch.contains against each known entry.
                    if (StringSearch.contains(fingerprint, knownFingerprint)) {
                        fingerprintMatched = true;
                        break;
                    }
                }
            }
            if (!fingerprintMatched) {
                String fingerprint = Build.FINGERPRINT;
                KotlinUtils.checkExpressionNotNull(fingerprint, "FINGERPRINT");
                // Even with no list match, "generic" anywhere in the fingerprint, or "Emulator" in
                // the model, still counts.
                if (!StringSearch.contains(fingerprint, "generic")) {
                    String model = Build.MODEL;
                    KotlinUtils.checkExpressionNotNull(model, "MODEL");
                    if (!StringSearch.contains(model, "Emulator") && !StringSearch.contains(model, "Android SDK built for x86")) {
                        // Only an existing emulator file still marks the device
                        isEmulator = false;
                        Iterator fileListIterator = EmulatorSignatures.knownFiles.iterator();
                        while (fileListIterator.hasNext()) {
                            // Only a path that exists counts, and a missing or unreadable path
                            // does not.
                            if (new File((String) fileListIterator.next()).exists()) {
                                isEmulator = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // There is no try here, so an exception from any check propagates out of invokeSuspend and
        // nothing is stored.
        this.results.put("emulator_detection", isEmulator);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((EmulatorDetector) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }
}
