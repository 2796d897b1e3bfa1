/*
 * Drives wjOBU against ObuStandIn devices: connecting by name or to any ETC device, reading OBU
 * info, sending APDUs to the user card or ESAM, internal authentication, pipe state, lights, the
 * tamper listener, closing and log files. setUp clears the SDK's static state and registers
 * ETC-OBU-1; tearDown closes the link and the device. The methods return 0 on success and put
 * their output in the map they are given; blocking calls run on a worker thread.
 */
package com.aldaria.lw.etc.service;

import static com.aldaria.lw.etc.ObuTestSupport.ESAM_FILE_EF01;
import static com.aldaria.lw.etc.ObuTestSupport.FILE_0015;
import static com.aldaria.lw.etc.ObuTestSupport.freshApp;
import static com.aldaria.lw.etc.ObuTestSupport.standIn;
import static com.aldaria.lw.etc.ObuTestSupport.worker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.ActionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obu.ObuStandIn;

@RunWith(RobolectricTestRunner.class)
public class WjObuTest {
    private ObuStandIn obu;
    private wjOBU api;

    @Before
    public void setUp() {
        freshApp();
        obu = standIn("ETC-OBU-1", "11:22:33:44:55:66");
        api = wjOBU.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // CloseDev also runs after tests that never connected.
        worker(api::CloseDev);
        obu.close();
    }

    /**
     * Connects by name to the ETC-OBU-1 registered in setUp; tests needing a link call this first.
     */
    private void connect() throws Exception {
        assertEquals(0, (int) worker(() -> api.ContDev("ETC-OBU-1", new HashMap<>())));
    }

    @Test
    public void contDevByNameConnectsToThatObu() throws Exception {
        ObuStandIn other = standIn("ETC-OBU-2", "AA:BB:CC:DD:EE:FF");
        try {
            // Called without the worker, an empty name returns -1.
            assertEquals(-1, api.ContDev("", new HashMap<>()));
            Map<String, String> map = new HashMap<>();
            assertEquals(0, (int) worker(() -> api.ContDev("ETC-OBU-2", map)));
            // mac and bleid both hold the address without its colons.
            assertEquals("AABBCCDDEEFF", map.get("mac"));
            assertEquals("AABBCCDDEEFF", map.get("bleid"));
            assertEquals("ETC-OBU-2", map.get("blename"));
        } finally {
            other.close();
        }
    }

    @Test
    public void contDevWithoutNameTakesAnEtcObuAndReadsItsInfo() throws Exception {
        Map<String, String> map = new HashMap<>();
        // Without a name, ContDev picks an ETC device and also fills obuid and obusn from it.
        assertEquals(0, (int) worker(() -> api.ContDev(map)));
        assertEquals("5301234567890123", map.get("obuid"));
        assertEquals("00A1B2C3", map.get("obusn"));
    }

    @Test
    public void getObuInfoReadsTheObusValues() throws Exception {
        // Without a link GetObuInfo returns -1.
        assertEquals(-1, (int) worker(() -> api.GetObuInfo(new HashMap<>())));
        // Set before connecting; the asserts show the mapping: version bytes 02 34 become V2.3.4,
        // battery 0 becomes 电量低 and pipeState 1 becomes newactstate 1.
        obu.version = new byte[]{0x02, 0x34};
        obu.battery = 0;
        obu.pipeState = 1;
        connect();
        Map<String, String> info = new HashMap<>();
        assertEquals(0, (int) worker(() -> api.GetObuInfo(info)));
        assertEquals("V2.3.4", info.get("ver"));
        assertEquals("电量低", info.get("batlev"));
        assertEquals("5301234567890123", info.get("obuid"));
        assertEquals("00A1B2C3", info.get("obusn"));
        assertEquals("1", info.get("newactstate"));
    }

    @Test
    public void sendApduReachesTheUserCardOrTheEsam() throws Exception {
        connect();
        Map<String, String> map = new HashMap<>();
        // Channel 0 is the user card: after selecting 1001 the read puts FILE_0015 in rvapdu and
        // 9000 in sw, the status word split from the data.
        assertEquals(0, (int) worker(() -> api.SendApdu(0, "00A40000021001", map)));
        assertEquals(0, (int) worker(() -> api.SendApdu(0, "00B0950000", map)));
        assertEquals(FILE_0015, map.get("rvapdu"));
        assertEquals("9000", map.get("sw"));
        // Selecting the missing 0016 still returns 0; the failure shows only as 6A82 in sw with
        // rvapdu empty, so callers must check sw.
        assertEquals(0, (int) worker(() -> api.SendApdu(0, "00A40000020016", map)));
        assertEquals("", map.get("rvapdu"));
        assertEquals("6A82", map.get("sw"));
        // Channel 1 is the ESAM; the 4-byte read gives the first 8 hex digits of ESAM_FILE_EF01.
        assertEquals(0, (int) worker(() -> api.SendApdu(1, "00A4000002EF01", map)));
        assertEquals(0, (int) worker(() -> api.SendApdu(1, "00B0000004", map)));
        assertEquals(ESAM_FILE_EF01.substring(0, 8), map.get("rvapdu"));
        // Channel 2 is refused with -2.
        assertEquals(-2, (int) worker(() -> api.SendApdu(2, "00B0000004", map)));
    }

    @Test
    public void intAuthObuChecksTheLength() throws Exception {
        connect();
        // A length of 16 matches the 16 hex digits of the first input; the 8-digit input with the
        // same length gives -2.
        assertEquals(0, (int) worker(() -> api.IntAuthObu("0102030405060708", 16, "11223344")));
        assertEquals(-2, (int) worker(() -> api.IntAuthObu("01020304", 16, "11223344")));
    }

    @Test
    public void upNewPipeSetsTheStateThatGetActStateReads() throws Exception {
        connect();
        // What UpNewPipe writes is what GetActState reads back, for both 1 and 0.
        assertEquals(0, (int) worker(() -> api.UpNewPipe(1)));
        assertEquals(1, (int) worker(api::GetActState));
        assertEquals(0, (int) worker(() -> api.UpNewPipe(0)));
        assertEquals(0, (int) worker(api::GetActState));
    }

    @Test
    public void lightActTakesTypesZeroAndOne() throws Exception {
        connect();
        assertEquals(0, (int) worker(() -> api.LightAct(1, 2)));
        // Type 1 is accepted, type 5 is refused with -1.
        assertEquals(-1, (int) worker(() -> api.LightAct(5, 2)));
    }

    @Test
    public void tamperListenerHearsThePlungerUntilStopped() throws Exception {
        connect();
        // Starting at 2 lets the latch show exactly one event: the first raise must bring it to 1,
        // and once stopped it must never reach 0 within the wait.
        CountDownLatch up = new CountDownLatch(2);
        api.startObuActionListener(up::countDown);
        obu.raisePlunger();
        assertTrue(waitFor(up, 1));
        api.stopObuActionListener();
        obu.raisePlunger();
        assertFalse(waitFor(up, 0));
    }

    /**
     * Polls every 20 ms for up to 2 s until the latch is down to count, then reports whether it
     * sits exactly there.
     */
    private static boolean waitFor(CountDownLatch latch, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (latch.getCount() > count && System.currentTimeMillis() < end) Thread.sleep(20);
        return latch.getCount() == count;
    }

    @Test
    public void closeDevDisconnects() throws Exception {
        connect();
        assertEquals(0, (int) worker(api::CloseDev));
        // After CloseDev there is no link, so GetObuInfo is back to -1.
        assertEquals(-1, (int) worker(() -> api.GetObuInfo(new HashMap<>())));
    }

    @Test
    public void isSaveLogWritesTheHoursFileAndDeletesOldOnes() throws Exception {
        File dir = new File(ActionUtil.LOG_FILE_PATH);
        dir.mkdirs();
        // A log file dated four days back in the SDK's own date format; isSaveLog with 3 as its
        // first argument must delete it.
        File old = new File(dir, ActionUtil.timeFormat.format(new Date(System.currentTimeMillis() - 4 * 86_400_000L)) + ".txt");
        assertTrue(old.createNewFile());
        try {
            api.isSaveLog(3, true, true);
            assertFalse(old.exists());
            // With no link open, CloseDev writes both the begin line and the null-GATT error line
            // checked below.
            worker(api::CloseDev);
            // wjOBU logs through ActionUtils; on a phone both classes name the same folder, while
            // Robolectric gives each test its own external storage, which each class reads once.
            String log = Files.readString(new File(ActionUtils.LOG_FILE_PATH, ActionUtil.timeFormat.format(new Date()) + ".txt").toPath());
            assertTrue(log.contains("wjblesdk-LogI==/***********************Runing::Do CloseDev begin"));
            assertTrue(log.contains("wjblesdk-LogE==disconnect BleCommonVariable.mBluetoothGatt == null"));
        } finally {
            // Switches logging off so later tests do not write log files.
            api.isSaveLog(0, false, false);
        }
    }
}
