/*
 * Looks for signs of the Frida instrumentation toolkit and stores a Boolean under
 * "frida_detection" in the shared results map. Four checks run in order: a process-list entry, a
 * mapping in this process's memory map, a local listening port, and known server files.
 * fridaDetected starts true, and each hit breaks out of the labeled block with that value.
 * Reaching the file check resets it to false, so only an existing file turns it back on. Failures
 * in the first two checks and refused connections in the third count as no hit.
 */
package device.probe;

import collections.ListUtils;
import continuations.ContinuationHandle;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import results.ResultChecks;
import scopes.TaskScope;
import strings.StringSearch;
import unit.UnitValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class FridaDetector extends SuspendBlock implements BinaryFunction {
    public final ConcurrentHashMap results;

    public FridaDetector(ConcurrentHashMap results, ContinuationHandle continuation) {
        super(2, continuation);
        this.results = results;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new FridaDetector(this.results, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean fridaDetected = true;
        ResultChecks.throwOnFailure(result);
        detection:
        {
            // A running frida-server process
            try {
                // Runs the ps command and reads only its standard output, searching each line for
                // "frida-server".
                Process process = Runtime.getRuntime().exec(new String[]{"ps"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Every output line is examined, up to the first naming the server.
                boolean serverFound = false;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (StringSearch.contains(line, "frida-server")) {
                        serverFound = true;
                        break;
                    }
                }
                reader.close();
                if (serverFound) {
                    break detection;
                }
            } catch (Exception e) {
                // Failures here only skip this check.
            }
            // The frida agent mapped into this process
            try {
                // /proc/self/maps lists the files mapped into the current process, so a loaded
                // agent library appears there by name.
                File mapsFile = new File("/proc/self/maps");
                // If the file is absent, this check is skipped without a hit.
                if (mapsFile.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
                    boolean agentFound = false;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (StringSearch.contains(line, "frida-agent")) {
                            agentFound = true;
                            break;
                        }
                    }
                    reader.close();
                    if (agentFound) {
                        break detection;
                    }
                }
            } catch (Exception e) {
                // Failures here only skip this check.
            }
            // A local listener on a frida port
            Iterator ports = ListUtils.listOf(new Integer[]{27042, 27043}).iterator();
            while (ports.hasNext()) {
                int port = ((Number) ports.next()).intValue();
                try {
                    Socket socket = new Socket();
                    // A connection accepted within 1000 ms counts as a hit. A port where nothing
                    // answers can cost up to that timeout, so this check can take about 2 seconds.
                    socket.connect(new InetSocketAddress("localhost", port), 1000);
                    socket.close();
                    break detection;
                } catch (Exception e) {
                    // Nothing listening on this port.
                }
            }
            // Frida server files left on the device
            Iterator paths = ListUtils.listOf(new String[]{"/data/local/tmp/frida-server",
                    "/data/local/tmp/re.frida.server", "/data/local/tmp/re.frida.server.so"}).iterator();
            // From here the result stays false unless one of the paths below exists.
            fridaDetected = false;
            while (paths.hasNext()) {
                if (new File((String) paths.next()).exists()) {
                    fridaDetected = true;
                    break;
                }
            }
        }
        // Stored as a Boolean, unlike the probes that store JSON text.
        this.results.put("frida_detection", fridaDetected);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FridaDetector) create((TaskScope) scope, (ContinuationHandle) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }
}
