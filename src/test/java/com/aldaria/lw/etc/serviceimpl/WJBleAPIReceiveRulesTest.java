/*
 * Feeds bytes directly into the receive steps under WJBleAPI: reassembly of FE 01 frames cut into
 * notifications, handshake frames that arrive through the GATT callback, the chunked sender, and
 * the reply check in BleCommandExecutor. All state lives in statics of BuleDoDataConstants and
 * BuleCommonConstants, so setUp installs the notify characteristic and resets counters and flags,
 * and the reassembly test resets them again between cases.
 */
package com.aldaria.lw.etc.serviceimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.dataprocess.BleDataTransfer;
import com.aldaria.lw.etc.interfaces.BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import obu.ObuStandIn;

/** The rules under WJBleAPI's links: FE 01 / 33 reassembly, handshakes, sending, and the reply's frame type and code. */
@RunWith(RobolectricTestRunner.class)
public class WJBleAPIReceiveRulesTest {
    /**
     * One characteristic reused for every notification; its value is overwritten before each
     * hand-off.
     */
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    @Before
    public void setUp() {
        BuleCommonConstants.mReadCharacteristic = notify;
        receiveAfresh();
    }

    /** As transCommand does before each send. */
    private static void receiveAfresh() {
        BuleDoDataConstants.BleCount = 0;
        BuleDoDataConstants.RxCount = 0;
        BuleDoDataConstants.BleCurrentRevLargeindex = 0;
        BuleDoDataConstants.BleCurrentRevLargeLen = 0;
        BuleDoDataConstants.isFirstPake = true;
        BuleDoDataConstants.gBleRecFlag = false;
    }

    private void receive(List<byte[]> notifications) {
        // handleCharacteristicData is static but takes the service instance it works for.
        BleService service = new BleService();
        for (byte[] value : notifications) {
            notify.setValue(value);
            BleService.handleCharacteristicData(service, notify);
        }
    }

    @Test
    public void framesReassembleAReplyAndRefuseABadCheckByte() {
        byte[] reply = new byte[300];
        for (int i = 0; i < reply.length; i++) reply[i] = (byte) (i * 7);
        // 300 bytes of i*7, wrapping past 255, cut by ObuStandIn.frames into notifications; all
        // 300 must come back in RxBuffer.
        receive(ObuStandIn.frames(reply));
        assertTrue(BuleDoDataConstants.gBleRecFlag);
        assertArrayEquals(reply, Arrays.copyOf(BuleDoDataConstants.RxBuffer, 300));

        receiveAfresh();
        List<byte[]> bad = ObuStandIn.frames(new byte[]{(byte) 0xBE, 0, 1, 1});
        // Flipping a bit in the first byte of the second notification spoils the check, so the
        // reply is not marked received.
        bad.get(1)[0] ^= 1;
        receive(bad);
        assertFalse(BuleDoDataConstants.gBleRecFlag);

        receiveAfresh();
        List<byte[]> badFirstFrame = ObuStandIn.frames(reply);
        // The same flip inside the 300-byte reply must also leave the flag off.
        badFirstFrame.get(1)[0] ^= 1;
        receive(badFirstFrame);
        assertFalse(BuleDoDataConstants.gBleRecFlag);
    }

    /** A handshake frame from the OBU, FE 01, its length and its command, as 20-byte notifications. */
    private static List<byte[]> handshake(int command, int length) {
        // Bytes 2-3 hold the whole frame's length, header included, big-endian; bytes 6 onwards
        // stay zero.
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) (command >> 8);
        frame[5] = (byte) command;
        List<byte[]> notifications = new ArrayList<>();
        // Cut into pieces of at most 20 bytes: 300 gives 15 full notifications, while a length of
        // 30 would give 20 and 10.
        for (int at = 0; at < length; at += 20) notifications.add(Arrays.copyOfRange(frame, at, Math.min(at + 20, length)));
        return notifications;
    }

    private void hear(BleService service, List<byte[]> notifications) {
        for (byte[] value : notifications) {
            notify.setValue(value);
            // Unlike receive, this path goes through the service's own GATT callback; the gatt
            // argument is null.
            service.gattCallback.onCharacteristicChanged(null, notify);
        }
    }

    @Test
    public void handshakeFramesAreAnsweredWhateverTheirLengthOrWhatCameBefore() {
        BleService service = new BleService();
        // A 0x2713 handshake 300 bytes long, over 15 notifications, sets the received flag.
        hear(service, handshake(0x2713, 300));
        assertTrue(BuleDoDataConstants.gBleRecFlag);

        BuleDoDataConstants.gBleRecFlag = false;
        // After a 0x2712 handshake, a following 0x2713 one still sets the flag.
        hear(service, handshake(0x2712, 20));
        hear(service, handshake(0x2713, 20));
        assertTrue(BuleDoDataConstants.gBleRecFlag);

        BuleDoDataConstants.gBleRecFlag = false;
        // Likewise after a leftover 0x50 pack from the other framing.
        hear(service, List.of(new byte[]{0x50, (byte) 0x80, 0x01, 0x01, 0x00}));
        hear(service, handshake(0x2713, 20));
        assertTrue(BuleDoDataConstants.gBleRecFlag);
    }

    @Test
    public void sendInChunksReportsAFailureWhenTheLinkIsDown() {
        // Only a nonzero return is required with mState set to 21.
        BuleCommonConstants.mState = 21;
        assertNotEquals(0, BleDataTransfer.sendInChunks(new byte[30], 30));
    }

    /**
     * bleServiceRxResData is private, so it is reached by reflection on the singleton after the
     * reply is written to RxBuffer and RxLen set to its size.
     */
    private static int rxResData(ServiceStatus status, int... bytes) throws Exception {
        for (int i = 0; i < bytes.length; i++) BuleDoDataConstants.RxBuffer[i] = (byte) bytes[i];
        BuleDoDataConstants.RxLen = bytes.length;
        Method method = BleCommandExecutor.class.getDeclaredMethod("bleServiceRxResData", ServiceStatus.class);
        method.setAccessible(true);
        return (int) method.invoke(BleCommandExecutor.getInstance(), status);
    }

    @Test
    public void repliesWithAnErrorCodeOrAnUnknownTypeAreRefused() throws Exception {
        ServiceStatus status = new ServiceStatus();
        // The BE reply with 00 as second byte passes and records a data length of 1; B3 with 05
        // gives -3 and leaves B305 in ServiceInfo; type B9 gives -2; the passing reply's first
        // four bytes alone give -1.
        assertEquals(0, rxResData(status, 0xBE, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00));
        assertEquals(1, BuleDoDataConstants.gble_rec_valid_data.Length);
        assertEquals(-3, rxResData(status, 0xB3, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00));
        assertEquals("B305", status.ServiceInfo);
        assertEquals(-2, rxResData(status, 0xB9, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00));
        assertEquals(-1, rxResData(status, 0xBE, 0x00, 0x01, 0x01));
    }
}
