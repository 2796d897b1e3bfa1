/*
 * Feeds bytes straight into the receive, frame-parsing and status-check steps under wjOBU, with no
 * link involved. Every test works on static buffers in WJVariables and BleCommonVariable, so setUp
 * clears them first. The receive helper sets a characteristic's value and hands it to
 * BleService.parseReceivedData one notification at a time.
 */
package com.aldaria.lw.etc.dataprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constantUtils.WJVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import obu.ObuStandIn;

/** The rules under wjOBU's exchanges: sending, 0x50 pack reassembly, frame parsing and the 9000 check. */
@RunWith(RobolectricTestRunner.class)
public class WjObuReceiveRulesTest {
    /**
     * One characteristic reused for every notification; setUp installs it as
     * BleCommonVariable.mReadCharacteristic, the one the receive path is handed.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    @Before
    public void setUp() {
        BleCommonVariable.mReadCharacteristic = notify;
        // Reassembly state and the received flag are static and outlive each test, so every test
        // starts from empty buffers and a cleared flag.
        BleDataTransfer.resetBleBuffers();
        WJVariables.gBleRecFlag = false;
    }

    private void receive(List<byte[]> notifications) {
        for (byte[] value : notifications) {
            notify.setValue(value);
            BleService.parseReceivedData(null, notify);
        }
    }

    @Test
    public void packsReassembleAReplyAndRefuseABadCheckByte() {
        byte[] reply = new byte[150];
        for (int i = 0; i < reply.length; i++) reply[i] = (byte) i;
        // A 150-byte reply holding 0 to 149, cut by ObuStandIn.packs into 0x50 packs and fed back
        // in order.
        receive(ObuStandIn.packs(reply));
        assertTrue(WJVariables.gBleRecFlag);
        assertArrayEquals(reply, Arrays.copyOf(WJVariables.RxBuffer, 150));
        // RxLen is 160 for the 150-byte reply, so it counts 10 bytes beyond the reply data that
        // starts the buffer.
        assertEquals(160, WJVariables.RxLen);

        BleDataTransfer.resetBleBuffers();
        WJVariables.gBleRecFlag = false;
        List<byte[]> bad = ObuStandIn.packs(new byte[]{(byte) 0x91, 0, 1, 0, (byte) 0xC7});
        // Flipping the lowest bit of byte 9 in the first pack spoils its check byte, so the reply
        // must not be marked received.
        bad.get(0)[9] ^= 1;
        receive(bad);
        assertFalse(WJVariables.gBleRecFlag);

        BleDataTransfer.resetBleBuffers();
        // The same flip in the first of the long reply's several packs must also stop reassembly.
        List<byte[]> badFirstPack = ObuStandIn.packs(reply);
        badFirstPack.get(0)[9] ^= 1;
        receive(badFirstPack);
        assertFalse(WJVariables.gBleRecFlag);
    }

    @Test
    public void sendLargePacketReportsAFailureWhenTheLinkIsDown() {
        // The test only requires a nonzero return with mState set to 21.
        BleCommonVariable.mState = 21;
        assertNotEquals(0, BleDataTransfer.sendLargePacket(new byte[30], 30));
    }

    /**
     * Writes the bytes at the start of RxBuffer but sets RxLen on its own, so a frame can claim
     * more bytes than were written.
     */
    private static int parse(int rxLen, int... bytes) {
        for (int i = 0; i < bytes.length; i++) WJVariables.RxBuffer[i] = (byte) bytes[i];
        WJVariables.RxLen = rxLen;
        return BleDataTransfer.parseReceivedFrame();
    }

    @Test
    public void parseReceivedFrameRefusesShortFailedAndUnknownFrames() {
        // Type 0x92 with RxLen 10 parses to 0 and yields 2 data bytes; RxLen 8, first byte 0x99 or
        // third byte 0x40 give -1, and a nonzero second byte gives -2.
        assertEquals(0, parse(10, 0x92, 0, 0x10, 2, 0, 0x90, 0));
        assertEquals(2, WJVariables.gble_rec_valid_data.dataLength);
        assertEquals(-1, parse(8, 0x91, 0, 1, 0, 0xC7));
        assertEquals(-2, parse(10, 0x91, 0x01, 1, 0, 0xC7));
        assertEquals(-1, parse(10, 0x99, 0, 1, 0, 0xC7));
        assertEquals(-1, parse(10, 0x91, 0, 0x40, 0, 0xC7));
    }

    private static int check(ServiceStatus status, int... bytes) {
        byte[] buf = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) buf[i] = (byte) bytes[i];
        return BleDataTransfer.check9000Status(buf, buf.length, status);
    }

    @Test
    public void check9000StatusWalksEveryRecord() {
        ServiceStatus status = new ServiceStatus();
        // Records are index, length, data: here 01 02 90 00 and 02 04 AA BB 90 00 both end in
        // 9000, giving 0. A record ending 6A82 gives -1 and leaves 6A82 in ServiceInfo; a length
        // of 5 with three bytes left gives -2; a first record claiming two bytes but holding one
        // gives -3.
        assertEquals(0, check(status, 0x01, 0x02, 0x90, 0x00, 0x02, 0x04, 0xAA, 0xBB, 0x90, 0x00));
        assertEquals(-1, check(status, 0x01, 0x02, 0x90, 0x00, 0x02, 0x03, 0xAA, 0x6A, 0x82));
        assertEquals("6A82", status.ServiceInfo);
        assertEquals(-2, check(status, 0x01, 0x02, 0x90, 0x00, 0x02, 0x05, 0xAA, 0x90, 0x00));
        assertEquals(-3, check(status, 0x01, 0x02, 0x90));
    }
}
