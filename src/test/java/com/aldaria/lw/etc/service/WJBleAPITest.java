/*
 * Drives WJBleAPI end to end against ObuStandIn devices under Robolectric: scanning, connecting by
 * device or by id, sending APDUs, reading the serial and disconnecting. setUp clears the SDK's
 * static context and adapter and registers ETC-OBU-1. tearDown clears the connect-by-id flag,
 * drops any link on a worker thread and closes the device, so no link or flag carries into the
 * next test. Blocking calls go through ObuTestSupport.worker, callbacks land in AtomicReferences,
 * and events that arrive through the main looper are awaited with idleUntil.
 */
package com.aldaria.lw.etc.service;

import static com.aldaria.lw.etc.ObuTestSupport.ESAM_FILE_EF01;
import static com.aldaria.lw.etc.ObuTestSupport.FILE_0015;
import static com.aldaria.lw.etc.ObuTestSupport.freshApp;
import static com.aldaria.lw.etc.ObuTestSupport.idleUntil;
import static com.aldaria.lw.etc.ObuTestSupport.standIn;
import static com.aldaria.lw.etc.ObuTestSupport.worker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.aldaria.lw.etc.bean.DataResult;
import com.aldaria.lw.etc.bean.Result;
import com.aldaria.lw.etc.bean.ScanDeviceResultCallBack;
import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constants.BuleCommonConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import obu.ObuStandIn;

@RunWith(RobolectricTestRunner.class)
public class WJBleAPITest {
    private ObuStandIn obu;
    private WJBleAPI api;

    @Before
    public void setUp() {
        freshApp();
        obu = standIn("ETC-OBU-1", "11:22:33:44:55:66");
        api = WJBleAPI.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // connectDeviceByIdTakesThatObu turns this static flag on; left set, it would change how
        // the next test's connectDevice picks a device.
        BuleCommonConstants.isTheConId = false;
        worker(() -> {
            api.disconnectDeviceBluetooth(result -> { });
            return null;
        });
        obu.close();
    }

    /**
     * Runs connectDevice on a worker and returns what the success callback set, or null if it had
     * not called back by the time connectDevice returned; status events are appended to heard.
     */
    private Result connect(BluetoothDevice device, List<Result> heard) throws Exception {
        AtomicReference<Result> success = new AtomicReference<>();
        worker(() -> {
            api.connectDevice(device, success::set, heard::add);
            return null;
        });
        return success.get();
    }

    /**
     * Captures scanBle's two callbacks, the Bluetooth check and the device list, for the test
     * thread.
     */
    private static class Scan implements ScanDeviceResultCallBack {
        final AtomicReference<Result> enabled = new AtomicReference<>();
        final AtomicReference<ArrayList<BluetoothDevice>> found = new AtomicReference<>();

        @Override
        public void onScanResult(ArrayList<BluetoothDevice> deviceList) {
            found.set(deviceList);
        }

        @Override
        public void onIsEnable(Result result) {
            enabled.set(result);
        }
    }

    @Test
    public void scanBleReportsTheEtcDevicesWhenDiscoveryEnds() throws Exception {
        // Unlike ETC-OBU-1, OBU-OTHER does not start with ETC, and the list is expected to hold
        // only obu.device.
        ObuStandIn other = standIn("OBU-OTHER", "AA:BB:CC:DD:EE:FF");
        try {
            Scan scan = new Scan();
            api.scanBle(1000, scan);
            // onIsEnable has already fired by the time scanBle returns, with code 0 while
            // Bluetooth is on.
            assertEquals(0, scan.enabled.get().code);
            // The device list comes only once discovery ends, which is delivered through the main
            // looper.
            idleUntil(() -> scan.found.get() != null);
            assertEquals(List.of(obu.device), scan.found.get());
        } finally {
            other.close();
        }
    }

    @Test
    public void scanBleWithBluetoothOffReportsMinusOne() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Scan scan = new Scan();
        api.scanBle(500, scan);
        assertEquals(-1, scan.enabled.get().code);
    }

    @Test
    public void closBluetoothStopsTheScan() {
        // A 60-second scan is still running when closBluetooth is called, so isDiscovering turning
        // false shows the stop.
        api.scanBle(60_000, new Scan());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        AtomicReference<Result> closed = new AtomicReference<>();
        api.closBluetooth(closed::set);
        assertEquals(0, closed.get().code);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void connectDeviceConnectsAndTheListenerHearsTheLink() throws Exception {
        List<Result> heard = new CopyOnWriteArrayList<>();
        // A null device is answered with 20001 through the success callback.
        assertEquals(20001, connect(null, new CopyOnWriteArrayList<>()).code);
        assertEquals(0, connect(obu.device, heard).code);
        assertTrue(api.isConnected());
        // Link events reach the listener through the main looper; code 0 marks the link coming up.
        idleUntil(() -> !heard.isEmpty());
        assertEquals(0, heard.get(0).code);
        // Connecting again while already connected still returns 0, and the listener hears a
        // second 0.
        assertEquals(0, connect(obu.device, heard).code);
        idleUntil(() -> heard.size() == 2);
        assertEquals(0, heard.get(1).code);
        AtomicReference<Result> dropped = new AtomicReference<>();
        worker(() -> {
            api.disconnectDeviceBluetooth(dropped::set);
            return null;
        });
        assertEquals(0, dropped.get().code);
        assertFalse(api.isConnected());
        idleUntil(() -> heard.size() == 3);
        // The dropped link gives the listener a -1; the pause afterwards checks that no fourth
        // event follows.
        assertEquals(-1, heard.get(2).code);
        Thread.sleep(300);
        assertEquals(3, heard.size());
    }

    @Test
    public void connectDeviceByIdTakesThatObu() throws Exception {
        ObuStandIn other = standIn("ETC-OBU-2", "AA:BB:CC:DD:EE:FF");
        try {
            // mDeviceId is the second device's MAC address without colons; BleName afterwards
            // shows that ETC-OBU-2 was joined.
            BuleCommonConstants.isTheConId = true;
            BuleCommonConstants.mDeviceId = "AABBCCDDEEFF";
            assertEquals(0, connect(other.device, new CopyOnWriteArrayList<>()).code);
            assertEquals("ETC-OBU-2", BuleCommonConstants.BleName);
        } finally {
            other.close();
        }
    }

    /**
     * type picks the target, 10 for the user card and 20 for the ESAM below; the result is null if
     * the callback had not fired when transCmd returned.
     */
    private DataResult transCmd(String type, String... apdus) throws Exception {
        AtomicReference<DataResult> result = new AtomicReference<>();
        worker(() -> {
            api.transCmd(apdus, type, result::set);
            return null;
        });
        return result.get();
    }

    @Test
    public void transCmdPassesApdusToTheUserCardOrTheEsam() throws Exception {
        // Without a link the call fails.
        assertNotEquals(0, transCmd("10", "00A40000021001").code);
        assertEquals(0, connect(obu.device, new CopyOnWriteArrayList<>()).code);
        DataResult card = transCmd("10", "00A40000021001", "00B0950000");
        assertEquals(0, card.code);
        // Replies are lower-case hex with the status word appended: the select gives only 9000,
        // the read gives FILE_0015 followed by 9000.
        assertArrayEquals(new String[]{"9000", (FILE_0015 + "9000").toLowerCase()}, card.data);
        DataResult esam = transCmd("20", "00A4000002EF01", "00B0000004");
        assertEquals(0, esam.code);
        // The read asks for 4 bytes, so the data is the first 8 hex digits of ESAM_FILE_EF01.
        assertEquals((ESAM_FILE_EF01.substring(0, 8) + "9000").toLowerCase(), esam.data[1]);
        assertNotEquals(0, transCmd("10", "00A40000020016").code);
        // A command carrying 210 data bytes is answered with 6D00; the call reports -5 and ends
        // msg with that status word.
        DataResult update = transCmd("10", "00D69500D2" + "11".repeat(210));
        assertEquals(-5, update.code);
        assertTrue(update.msg.endsWith("6D00"));
    }

    @Test
    public void transCmdRefusesAnUnknownChannelBeforeSending() throws Exception {
        assertEquals(0, connect(obu.device, new CopyOnWriteArrayList<>()).code);
        long start = System.currentTimeMillis();
        // Type 30 gets -2 well inside 5 s, so the type is checked before anything is sent and no
        // reply is awaited.
        assertEquals(-2, transCmd("30", "00A40000021001").code);
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void getDeviceInfoGivesTheObusSerial() throws Exception {
        assertEquals(0, connect(obu.device, new CopyOnWriteArrayList<>()).code);
        ServiceStatus status = worker(api::getDeviceInfo);
        assertEquals(0, status.ServiceCode);
        assertEquals("5301234567890123", status.ServiceInfo);
        // With serialWithLength on, ServiceInfo becomes 00A1B2C3 instead of the 16-digit value.
        obu.serialWithLength = true;
        assertEquals("00A1B2C3", worker(api::getDeviceInfo).ServiceInfo);
    }

    @Test
    public void disconnectDeviceSendsTheLogicalDisconnectThenDropsTheLink() throws Exception {
        assertEquals(0, connect(obu.device, new CopyOnWriteArrayList<>()).code);
        AtomicReference<Result> result = new AtomicReference<>();
        worker(() -> {
            api.disconnectDevice(result::set);
            return null;
        });
        assertEquals(0, result.get().code);
        assertFalse(api.isConnected());
    }
}
