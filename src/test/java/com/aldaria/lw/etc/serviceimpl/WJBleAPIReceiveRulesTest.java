package com.aldaria.lw.etc.serviceimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.interfaces.BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import obu.ObuStandIn;

/** The rules under WJBleAPI's replies: FE 01 / 33 reassembly and the reply's frame type and code. */
@RunWith(RobolectricTestRunner.class)
public class WJBleAPIReceiveRulesTest {
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    @Before
    public void setUp() {
        BuleCommonConstants.mReadCharacteristic = notify;
        receiveAfresh();
    }

    /** As transCommand2 does before each send. */
    private static void receiveAfresh() {
        BuleDoDataConstants.BleCount = 0;
        BuleDoDataConstants.RxCount = 0;
        BuleDoDataConstants.BleCurrentRevLargeindex = 0;
        BuleDoDataConstants.BleCurrentRevLargeLen = 0;
        BuleDoDataConstants.isFirstPake = true;
        BuleDoDataConstants.gBleRecFlag = false;
    }

    private void receive(List<byte[]> notifications) {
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
        receive(ObuStandIn.frames(reply));
        assertTrue(BuleDoDataConstants.gBleRecFlag);
        assertArrayEquals(reply, Arrays.copyOf(BuleDoDataConstants.RxBuffer, 300));

        receiveAfresh();
        List<byte[]> bad = ObuStandIn.frames(new byte[]{(byte) 0xBE, 0, 1, 1});
        bad.get(1)[0] ^= 1;
        receive(bad);
        assertFalse(BuleDoDataConstants.gBleRecFlag);
    }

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
        assertEquals(0, rxResData(status, 0xBE, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00));
        assertEquals(1, BuleDoDataConstants.gble_rec_valid_data.Length);
        assertEquals(-3, rxResData(status, 0xB3, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00));
        assertEquals("B305", status.ServiceInfo);
        assertEquals(-2, rxResData(status, 0xB9, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00));
        assertEquals(-1, rxResData(status, 0xBE, 0x00, 0x01, 0x01));
    }
}
