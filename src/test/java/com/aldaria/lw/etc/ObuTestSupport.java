package com.aldaria.lw.etc;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constants.BuleCommonConstants;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import obu.ObuStandIn;

/** What the tests share: a freshly started app with Bluetooth on, stand-ins, and a worker thread. */
public class ObuTestSupport {
    public static final String FILE_0015 = "C9BDB6AB1401000000000000000000012024010120341231";
    public static final String ESAM_FILE_EF01 = "C9BDB6AB14010001000000000000000120240101203412310001";

    /** Clears what the SDK keeps in static fields from an earlier test's app, and switches Bluetooth on. */
    public static void freshApp() {
        BleCommonVariable.mContext = null;
        BleCommonVariable.mBluetoothAdapter = null;
        BuleCommonConstants.mContext = null;
        BuleCommonConstants.mBluetoothAdapter = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** An OBU with the file 0015 on its user card and EF01 in its ESAM. */
    public static ObuStandIn standIn(String name, String address) {
        return new ObuStandIn(name, address, "5301234567890123", "00A1B2C3",
                Map.of("3F00", "", "1001", "", "0015", FILE_0015), Map.of("3F00", "", "EF01", ESAM_FILE_EF01));
    }

    /** Runs a blocking SDK call on a worker thread, as an app does. */
    public static <T> T worker(Callable<T> call) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(call).get(60, TimeUnit.SECONDS);
        } finally {
            thread.shutdownNow();
        }
    }

    /** Runs the main looper's queue until the condition holds (broadcasts and posts land there). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }
}
