/*
 * Runs an app's path through both SDK entry points against one ObuStandIn registered as
 * ETC-DEMO-01, first wjOBU and then WJBleAPI, and prints every result. Each wjOBU call fills a map
 * that is printed beside its return code. The WJBleAPI part scans and runs the main looper until
 * the scan callback delivers devices, then connects to the first one, reads its info, sends two
 * commands and disconnects. Blocking SDK calls run in order on one worker thread while the test
 * thread waits for each.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.aldaria.lw.etc.bean.DataResult;
import com.aldaria.lw.etc.bean.Result;
import com.aldaria.lw.etc.bean.ScanDeviceResultCallBack;
import com.aldaria.lw.etc.service.WJBleAPI;
import com.aldaria.lw.etc.service.wjOBU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import obu.ObuStandIn;

/** What an app does with the SDK, against one stand-in OBU, hosted by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * One thread for every blocking call, so the calls run strictly one after another; run() shuts
     * it down at the end.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Submits the call to the worker and waits for it with no timeout; an exception thrown inside
     * the call comes back wrapped in ExecutionException.
     */
    private <T> T call(String what, Callable<T> call) throws Exception {
        T result = worker.submit(call).get();
        System.out.println(what + " -> " + result);
        return result;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK checks that Bluetooth is on; WJBleAPITest shows scanBle reporting -1 when the
        // adapter is disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Name, MAC address, then the two values that the tests read back as obuid and obusn, then
        // user-card files and ESAM files keyed by file id; 1001 is empty and 0015 holds the data a
        // read returns.
        ObuStandIn obu = new ObuStandIn("ETC-DEMO-01", "12:34:56:78:9A:BC", "5301234567890123", "00A1B2C3",
                Map.of("1001", "", "0015", "C9BDB6AB140100000000000000000001"), Map.of("EF01", "C9BDB6AB1401000100000001"));

        wjOBU obuApi = wjOBU.getInstance(app);
        Map<String, String> map = new HashMap<>();
        // ContDev fills map with the link's details (the tests check mac, bleid and blename); the
        // lambda joins the return code and the map into one printed string.
        call("wjOBU.ContDev(\"ETC-DEMO-01\")", () -> obuApi.ContDev("ETC-DEMO-01", map) + " " + map);
        Map<String, String> info = new HashMap<>();
        call("wjOBU.GetObuInfo()", () -> obuApi.GetObuInfo(info) + " " + info);
        Map<String, String> apdu = new HashMap<>();
        // Channel 0 is the user card and 1 the ESAM; the reply data lands in apdu under rvapdu and
        // the status word under sw.
        call("wjOBU.SendApdu(0, \"00B0950000\")", () -> obuApi.SendApdu(0, "00B0950000", apdu) + " " + apdu);
        // Drops the wjOBU link before WJBleAPI scans for and connects to the same device.
        call("wjOBU.CloseDev()", obuApi::CloseDev);

        WJBleAPI bleApi = WJBleAPI.getInstance(app);
        AtomicReference<ArrayList<BluetoothDevice>> found = new AtomicReference<>();
        // scanBle returns at once: onIsEnable reports whether Bluetooth is on, and onScanResult
        // delivers the list later, when discovery ends.
        bleApi.scanBle(1000, new ScanDeviceResultCallBack() {
            @Override
            public void onScanResult(ArrayList<BluetoothDevice> deviceList) {
                found.set(deviceList);
            }

            @Override
            public void onIsEnable(Result result) {
                System.out.println("WJBleAPI.scanBle: Bluetooth -> " + result.code + " " + result.msg);
            }
        });
        // Discovery results reach the callback through the main looper, so its queue must be run
        // here; there is no timeout, so a scan that never reports hangs the run.
        while (found.get() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // get(0) needs at least one device in the list; an empty list throws here.
        System.out.println("WJBleAPI.scanBle -> " + found.get() + " " + found.get().get(0).getName());
        // success is read straight after the call, so this relies on connectDevice calling back
        // before it returns; status events go to an empty listener.
        call("WJBleAPI.connectDevice", () -> {
            AtomicReference<Result> success = new AtomicReference<>();
            bleApi.connectDevice(found.get().get(0), success::set, status -> { });
            return success.get().code + " " + success.get().msg;
        });
        call("WJBleAPI.getDeviceInfo()", bleApi::getDeviceInfo);
        call("WJBleAPI.transCmd({\"00A40000021001\", \"00B0950000\"}, \"10\")", () -> {
            AtomicReference<DataResult> result = new AtomicReference<>();
            // Type 10 addresses the user card; data holds one reply string per APDU, each with its
            // status word at the end.
            bleApi.transCmd(new String[]{"00A40000021001", "00B0950000"}, "10", result::set);
            return result.get().code + " " + Arrays.toString(result.get().data);
        });
        call("WJBleAPI.disconnectDevice", () -> {
            AtomicReference<Result> result = new AtomicReference<>();
            bleApi.disconnectDevice(result::set);
            return result.get().code + " " + result.get().msg;
        });
        // The ObuStandIn is closed only after the link is dropped, then the worker stops.
        obu.close();
        worker.shutdown();
    }
}
