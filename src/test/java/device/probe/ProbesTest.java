/*
 * Checks each device probe by invoking it once with an empty TaskScope and a null second argument.
 * The probe then writes one entry into a shared concurrent map under its own key, and the test
 * reads that key back. Probe inputs are staged through Robolectric: a sticky broadcast, the clock,
 * Build fields set by reflection, process uids and names, Secure settings, qualifiers and the
 * default time zone. Some values are a JSON string and others are booleans or plain strings. The
 * last test calls invokeSuspend directly to show a failed result is rethrown.
 */
package device.probe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import coroutines.SuspendBlock;
import env.ContextHolder;
import java.util.concurrent.ConcurrentHashMap;
import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProbesTest {
    /**
     * The helper cloned swaps in other contexts and expected names; every other test uses this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Shared by every probe in a test; the map stays empty unless a probe completes.
     */
    private final ConcurrentHashMap<Object, Object> results = new ConcurrentHashMap<>();
    /**
     * Pairs the application with its own package name, which the package check counts as not
     * cloned.
     */
    private final ContextHolder h = new ContextHolder(app, pkg);

    /**
     * Invoking a probe runs it to completion here, so the result can be read straight away.
     */
    private Object run(functions.BinaryFunction probe, String key) {
        probe.invoke(new scopes.TaskScope() {}, null);
        return results.get(key);
    }

    private static void setBuild(String... fields) {
        // Each field is set to its own name in lower case, for example MODEL becomes "model", so
        // the expected JSON shows which field fed which key.
        for (String f : fields) ReflectionHelpers.setStaticField(Build.class, f, f.toLowerCase(Locale.ROOT));
    }

    // wall clock minus elapsedRealtime, to the second
    private static void assertBootMoment(String moment) throws Exception {
        // The probes' boot moment is text with one-second resolution, so it can be up to a second
        // before this value; 2000 ms also allows for clock movement between the two readings.
        long boot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(moment).getTime();
        assertTrue(moment, boot - shown >= 0 && boot - shown < 2000);
    }

    @Test public void batteryReadsTheStickyBroadcast() {
        // Level 57 of scale 100 gives 57 percent; status, plugged and health value 2 are the
        // platform's charging, USB and good codes, and 312 tenths of a degree gives 31.2.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
                .putExtra("scale", 100).putExtra("status", 2).putExtra("plugged", 2)
                .putExtra("health", 2).putExtra("temperature", 312));
        assertEquals("{\"batteryPercentage\":57,\"isCharging\":true,\"chargeType\":\"USB\","
                + "\"batteryHealth\":\"Good\",\"batteryTemperature\":31.2}",
                run(new BatteryInfo(h, results, null), "battery_info"));
    }

    @Test public void bootGivesUptimeAndBootMoment() throws Exception {
        // 93784000 ms is 86400000 + 7200000 + 180000 + 4000, that is 1 day, 2 hours, 3 minutes and
        // 4 seconds of uptime.
        SystemClock.setCurrentTimeMillis(93784000L);
        JSONObject o = new JSONObject((String) run(new BootInfo(results, null), "boot_info"));
        assertEquals("1 days, 2 hours, 3 minutes, 4 seconds", o.getString("uptime"));
        assertBootMoment(o.getString("bootTime"));
    }

    private Object cloned(Context context, String expected) {
        // The detector takes its files directory from the context and the expected package name
        // from the holder.
        return run(new CloneDetector(new ContextHolder(context, expected), results, null), "app_cloned_detection");
    }

    private Context filesDir(File dir) {
        return new ContextWrapper(app) {
            @Override public File getFilesDir() {
                // A null directory makes getFilesDir throw, which exercises the detector's error
                // path.
                if (dir == null) throw new IllegalStateException("no files dir");
                return dir;
            }
        };
    }

    @Test public void cloneFlagsACloneAppPathOrAnotherPackage() {
        // A files path under another app's data directory that embeds this package counts as a
        // clone even though the package matches.
        assertEquals(true, cloned(filesDir(new File("/data/data/com.lbe.parallel.intl/parallel_intl/0/" + pkg + "/files")), pkg));
        assertEquals(true, cloned(app, "com.other.app"));
        assertEquals(false, cloned(app, pkg));
        assertEquals(false, cloned(app, null)); // no expected name: no package check
    }

    @Test public void cloneBranches() {
        // Saved so the real uid can be restored before the process-name cases.
        int uid = Process.myUid();
        // Android takes the user as uid / 100000, so 1010123 falls in user 10, which the detector
        // reports as a clone.
        ShadowProcess.setUid(1010123); // user 10
        assertEquals(true, cloned(app, pkg));
        ShadowProcess.setUid(uid);
        // A running process with this pid whose name has a ":cloned" or ":parallel" suffix counts
        // as a clone; the plain package name does not.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(pkg + ":cloned", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(Arrays.asList(me));
        assertEquals(true, cloned(app, pkg));
        me.processName = pkg + ":parallel";
        assertEquals(true, cloned(app, pkg));
        me.processName = pkg;
        assertEquals(false, cloned(app, pkg));
        // an error in the first checks reports not cloned, whatever the package
        assertEquals(false, cloned(filesDir(null), "com.other.app"));
    }

    private Object emulator() {
        return run(new EmulatorDetector(results, null), "emulator_detection");
    }

    private Object frida() {
        return run(new FridaDetector(results, null), "frida_detection");
    }

    @Test public void emulatorFromBuildFields() {
        // Robolectric's default Build values must not read as an emulator, or every case below
        // would pass trivially.
        assertEquals(false, emulator());
        String[][] cases = {{"PRODUCT", "sdk_gphone64_arm64"}, {"HARDWARE", "ranchu"},
                {"MANUFACTURER", "Genymotion"}, {"BRAND", "generic"}, {"DEVICE", "generic"},
                {"FINGERPRINT", "google/sdk_gphone64_x86_64/emu:15"},
                {"FINGERPRINT", "acme/generic_arm64/dev:15"},
                {"MODEL", "Android SDK built for x86"}, {"MODEL", "Emulator 9"}};
        for (String[] c : cases) {
            // Resets Build before each case so only the one field under test differs from the
            // defaults.
            ShadowBuild.reset();
            ReflectionHelpers.setStaticField(Build.class, c[0], c[1]);
            assertEquals(c[0] + "=" + c[1], true, emulator());
        }
    }

    @Test public void fridaSeesAListenerOnPort27042() throws Exception {
        ServerSocket server;
        try {
            // Binds only on localhost with a backlog of 1, which the detector's connection attempt
            // can reach.
            server = new ServerSocket(27042, 1, InetAddress.getByName("localhost"));
        } catch (BindException busy) { // something else already listens there
            assertEquals(true, frida());
            return;
        }
        try (ServerSocket s = server) {
            assertEquals(true, frida());
        }
        // Once the socket is closed the same check must report false.
        assertEquals(false, frida());
    }

    @Test public void fridaSeesARunningServerProcess() throws Exception {
        java.nio.file.Path server = java.nio.file.Files.createTempDirectory("fx").resolve("frida-server");
        // A copy of /bin/sleep under the server's file name gives a running process with that
        // name, so the test needs a Unix host.
        java.nio.file.Files.copy(java.nio.file.Paths.get("/bin/sleep"), server);
        java.lang.Process p = new ProcessBuilder(server.toString(), "30").start();
        try {
            assertEquals(true, frida());
        } finally {
            // Destroy and wait in finally so the thirty-second process never outlives the test.
            p.destroy();
            p.waitFor();
        }
    }

    @Test public void cpuJoinsTheAbis() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"arm64-v8a", "armeabi-v7a"});
        setBuild("CPU_ABI", "HARDWARE", "MODEL", "MANUFACTURER");
        // supportedAbis joins SUPPORTED_ABIS with ", ", while cpuArchitecture comes from the
        // single CPU_ABI field.
        assertEquals("{\"cpuArchitecture\":\"cpu_abi\",\"supportedAbis\":\"arm64-v8a, armeabi-v7a\",\"numCores\":"
                + Runtime.getRuntime().availableProcessors() + ",\"cpuHardware\":\"hardware\",\"cpuModel\":\"model\","
                + "\"cpuManufacturer\":\"manufacturer\"}", run(new CpuInfo(results, null), "cpu_info"));
    }

    @Test public void deviceCarriesBuildFields() {
        // deviceId is read from the android_id secure setting.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2");
        setBuild("BOARD", "BOOTLOADER", "BRAND", "DEVICE", "HARDWARE", "MANUFACTURER", "MODEL", "PRODUCT", "SERIAL");
        // The release and SDK values come from the SDK level the test runs under, so they change
        // with that level.
        assertEquals("{\"deviceId\":\"a1b2\",\"releaseVersion\":\"15\",\"sdkVersion\":35,\"board\":\"board\","
                + "\"bootloader\":\"bootloader\",\"brand\":\"brand\",\"device\":\"device\",\"hardware\":\"hardware\","
                + "\"manufacturer\":\"manufacturer\",\"model\":\"model\",\"product\":\"product\",\"serial\":\"serial\"}",
                run(new DeviceInfo(h, results, null), "app_device_info"));
    }

    @Test public void factoryResetIsTheBootMoment() throws Exception {
        SystemClock.setCurrentTimeMillis(93784000L);
        // The factory-reset probe reports the same boot moment the boot probe derives.
        assertBootMoment((String) run(new FactoryResetDetector(results, null), "factory_reset_detection"));
    }

    @Test public void kernelIsOsVersion() {
        assertEquals(System.getProperty("os.version"), run(new KernelInfo(results, null), "kernel_version"));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeFromConfiguration() {
        assertEquals("{\"languageCode\":\"fr\",\"countryCode\":\"CA\",\"displayLanguage\":\"fran\u00e7ais\","
                + "\"displayCountry\":\"Canada\"}", run(new LocaleInfo(h, results, null), "local_language_info"));
    }

    @Test public void timeZoneIdAndOffset() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // The probe reads the JVM default zone, which is global, so the finally block restores it
        // for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            JSONObject o = new JSONObject((String) run(new TimeZoneInfo(results, null), "local_time_zone_info"));
            assertEquals("Asia/Kolkata", o.getString("timeZoneId"));
            assertEquals("India Standard Time", o.getString("displayName"));
            // Offsets are signed hours and minutes; St_Johns checks that a negative half-hour
            // offset keeps its minutes.
            assertEquals("05:30", o.getString("offset"));
            assertTrue(o.getString("currentTime").endsWith(" +0530"));
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            o = new JSONObject((String) run(new TimeZoneInfo(results, null), "local_time_zone_info"));
            assertEquals("-03:30", o.getString("offset"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test public void aFailedResultIsRethrownAndNothingPut() {
        // through a catch-all that rethrows, and ahead of the detectors' own fallbacks
        SuspendBlock[] probes = {new BatteryInfo(h, results, null), new CloneDetector(h, results, null),
                new FactoryResetDetector(results, null)};
        // Passed as the resumed result; each probe must throw this same object rather than wrap
        // it.
        Exception failure = new Exception("failed");
        for (SuspendBlock p : probes) {
            try {
                p.invokeSuspend(failure);
                fail(p.getClass().getSimpleName());
            } catch (Throwable t) {
                assertSame(failure, t);
            }
        }
        // No probe wrote anything, so the rethrow happens before any fallback result is stored.
        assertTrue(results.isEmpty());
    }
}
