/*
 * Runs all eleven device probes against one started Activity and prints whatever they stored.
 * Three probes take the ContextHolder for context access and the others need only the shared
 * results map. Each probe is invoked once, in turn, with the same empty TaskScope and a null
 * second argument. Nothing is asserted, so the test passes as long as no probe throws.
 */
package example;

import android.app.Activity;

import device.probe.BatteryInfo;
import device.probe.BootInfo;
import device.probe.CloneDetector;
import device.probe.CpuInfo;
import device.probe.DeviceInfo;
import device.probe.EmulatorDetector;
import device.probe.FactoryResetDetector;
import device.probe.FridaDetector;
import device.probe.KernelInfo;
import device.probe.LocaleInfo;
import device.probe.TimeZoneInfo;
import env.ContextHolder;
import functions.BinaryFunction;
import java.util.concurrent.ConcurrentHashMap;
import scopes.TaskScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: Robolectric plays the Android host, and the eleven device probes run on an
 * Activity's context into one results map, which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeExample {

    @Test
    public void runProbes() {
        // A started and resumed activity supplies the context that the holder-based probes read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the activity's own package as the expected name keeps the clone probe's package
        // check from firing.
        ContextHolder holder = new ContextHolder(activity, activity.getPackageName());
        // Each probe stores its result under its own key here.
        ConcurrentHashMap<Object, Object> results = new ConcurrentHashMap<>();
        BinaryFunction[] probes = {
                new BatteryInfo(holder, results, null), new BootInfo(results, null),
                new CloneDetector(holder, results, null), new CpuInfo(results, null),
                new DeviceInfo(holder, results, null), new EmulatorDetector(results, null),
                new FactoryResetDetector(results, null), new FridaDetector(results, null),
                new KernelInfo(results, null), new LocaleInfo(holder, results, null),
                new TimeZoneInfo(results, null)};
        // The same empty scope serves every probe.
        TaskScope scope = new TaskScope() {};
        for (BinaryFunction probe : probes) {
            probe.invoke(scope, null);
        }
        // ConcurrentHashMap gives no ordering, so lines print in hash order rather than the order
        // the probes ran.
        results.forEach((key, value) -> System.out.println(key + " = " + value));
    }
}
