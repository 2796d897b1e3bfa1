/*
 * Runs a Bluetooth LE link from an Android service. scanBleDevice starts a scan, and scanCallback
 * picks a device by name, by address or by a name fragment and calls connectDevice. The GATT
 * callbacks then discover services and pass each notification to two readers:
 * handleCharacteristicData rebuilds multi-packet messages in the static buffers of
 * BuleDoDataConstants, and onCharacteristicChanged answers two handshake frames through
 * writeRXCharacteristic. All connection state lives in static fields of BuleCommonConstants, which
 * other classes share. enableTXNotification has to be called after service discovery, because
 * every notification is ignored until it sets mReadCharacteristic.
 */
package com.aldaria.lw.etc.interfaces;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.MyParse;
import com.aldaria.lw.etc.utils.ProtocolUtils;

import java.util.List;
import java.util.UUID;

/**
 * @goal for connect bluetooth
 */
public class BleService extends Service {

    /**
     * Standard Client Characteristic Configuration descriptor. enableTXNotification writes the
     * enable-notification or enable-indication value to it on the chosen characteristic, so the
     * device starts sending updates.
     */
    public final static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The service that enableTXNotification looks for first. The field is static and not final, so
     * other code can swap it before that call.
     */
    public static UUID  primaryServiceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    /**
     * Fallback service, searched only when no service on the device has primaryServiceUuid.
     */
    public static UUID secondaryServiceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    /**
     * 扫描回调
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        // Handles each advertisement the scan reports, and skips devices with no name before any
        // mode check. The mode is chosen in this order: isTheConName compares the name exactly,
        // ignoring case; otherwise isTheConId compares the address; otherwise the name must
        // contain one of a fixed set of fragments. A match stores the device in mDevice and stops
        // the scan. Unless a connection is already under way, it then sets isconnecting, waits 300
        // ms and calls connectDevice.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(device.getName()!=null) {

                ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
                ActionUtil.showLogI("bleService::device.getName():" + device.getName());
                ActionUtil.showLogI("bleService::rssi:" +rssi);

                // Name mode takes precedence. When isTheConName is set, the address is never
                // compared, whatever isTheConId holds.
                if (BuleCommonConstants.isTheConName) {
                    if (device.getName().equalsIgnoreCase(BuleCommonConstants.mDeviceName)) {
                        BuleCommonConstants.BleName = device.getName();

                        ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
                        ActionUtil.showLogI("bleService::device.getName():" + BuleCommonConstants.BleName);
                        ActionUtil.showLogI("bleService::rssi:" +rssi);

                        ActionUtil.showLogI("发现Acme设备");
                        // mDevice is written before the isconnecting check, so it changes on every
                        // match, even when no new connection starts.
                        BuleCommonConstants.mDevice = device;
                        // Stopping here ends the scan at the first match. stopLeScan must get the
                        // same callback instance that startLeScan got, which is why scanCallback
                        // is a field.
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback);
                        // isconnecting keeps a second match from opening another GATT connection.
                        // In this class only the disconnect callback sets it back to false.
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                // The 300 ms pause blocks the thread that delivers the scan
                                // result, so connectDevice runs only after it ends.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                } else if (BuleCommonConstants.isTheConId) {
                    // Addresses are compared with the colons removed and case ignored, so a device
                    // at AA:BB:CC:DD:EE:FF matches an mDeviceId of aabbccddeeff.
                    if (device.getAddress().replace(":", "").equalsIgnoreCase(BuleCommonConstants.mDeviceId)) {
                        BuleCommonConstants.BleName = device.getName();

                        ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
                        ActionUtil.showLogI("bleService::device.getName():" + BuleCommonConstants.BleName);
                        ActionUtil.showLogI("bleService::rssi:" +rssi);

                        ActionUtil.showLogI("发现Acme设备");
                        BuleCommonConstants.mDevice = device;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback);
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                } else if (BuleCommonConstants.isTheConId && BuleCommonConstants.isTheConName) {
                    if (device.getAddress().replace(":", "").equalsIgnoreCase(BuleCommonConstants.mDeviceId)
                            && device.getName().equalsIgnoreCase(BuleCommonConstants.mDeviceName)) {
                        BuleCommonConstants.BleName = device.getName();

                        ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
                        ActionUtil.showLogI("bleService::device.getName():" + BuleCommonConstants.BleName);
                        ActionUtil.showLogI("bleService::rssi:" +rssi);

                        ActionUtil.showLogI("发现Acme设备");
                        BuleCommonConstants.mDevice = device;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback);
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                } else {
                    // Fallback mode uses contains, which is case-sensitive. A name must hold one
                    // of these fragments, in the case written here, anywhere in it, and the first
                    // device that does is taken.
                    if (device.getName().contains("WJ")
                            || device.getName().contains("ALDARIA")
                            || device.getName().contains("ETC")
                            || device.getName().contains("3601")
                            || device.getName().contains("YTK")
                            || device.getName().contains("HB")
                            || device.getName().contains("CQ")
                            || device.getName().contains("YUN")
                            || device.getName().contains("SH")
                            || device.getName().contains("HCZJ")
                            || device.getName().contains("NM")
                            || device.getName().contains("SC")
                            || device.getName().contains("LJ")
                            || device.getName().contains("HN")) {

                        BuleCommonConstants.BleName = device.getName();

                        ActionUtil.showLogI("bleService::device.getAddress():" + device.getAddress());
                        ActionUtil.showLogI("bleService::device.getName():" + BuleCommonConstants.BleName);
                        ActionUtil.showLogI("bleService::rssi:" + rssi);

                        ActionUtil.showLogI("发现Acme设备");
                        BuleCommonConstants.mDevice = device;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback);
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                }
            }
        }
    };

    /**
     * 与硬件设备通信的回调
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Acts only on CONNECTED and DISCONNECTED; status is not read and other states do nothing.
        // On connect, discovery runs on the stored mBluetoothGatt, not on the gatt argument, so
        // the thread in connectDevice must already have stored the handle. The discovery result
        // arrives in onServicesDiscovered.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BuleCommonConstants.isconnecting = true;
                ActionUtil.showLogI("-->@BleConnectService/onConnectionStateChange() 1.3.1  BluetoothGattCallback::STATE_CONNECTED");
                BuleCommonConstants.mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect both flags drop, so a later scan match may connect again.
                // closeGatt then releases the handle and clears the shared Bluetooth fields.
                BuleCommonConstants.isconnecting = false;
                BuleCommonConstants.conflag = false;
                ActionUtil.showLogW("-->@BleConnectService/onConnectionStateChange() 1.3.1 BluetoothGattCallback::STATE_DISCONNECTED");

                BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;
                closeGatt();
            }


        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Success only records state 20. Notifications are set up by enableTXNotification,
            // not here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_CONNECTED;
                ActionUtil.showLogI("-->@BleConnectService/onServicesDiscovered 1.3.2  status = BluetoothGatt.GATT_SUCCESS");
            } else {
                // A failed discovery leaves mState at its previous value, and nothing here
                // retries.
                ActionUtil.showLogW("-->@BleConnectService/onServicesDiscovered 1.3.2  status != BluetoothGatt.GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged; no value is taken from them.
            ActionUtil.showLogI("-->Running :: Do @BleConnectService/1.3.3 onCharacteristicRead ok");
        }



        // Each notification goes first to handleCharacteristicData for message reassembly and then
        // through the handshake check below. Both read the same bytes, and both skip any
        // characteristic other than mReadCharacteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            ActionUtil.showLogI("-->Running :: Do @BleConnectService/1.3.4 onCharacteristicChanged ok");
            handleCharacteristicData(BleService.this, characteristic);

            // 以十六进制字符串拼接握手帧，收齐后回应
            byte[] data = null;
            // mReadCharacteristic is set only by enableTXNotification. Until then every
            // notification is ignored here and in handleCharacteristicData.
            if (BuleCommonConstants.mReadCharacteristic == null) {
                ActionUtil.showLogW("Running :: Do broadcastUpdate() broadcastUpdate");
                return;
            }
            // Notifications from any other characteristic leave data null and end at the next
            // check.
            if (BuleCommonConstants.mReadCharacteristic.getUuid().equals(characteristic.getUuid())) {
                data = characteristic.getValue();
            }
            if (data == null) {
                ActionUtil.showLogW("Running :: Do readData( ) the value of length < 1");
                return;
            }
            int inputlen = data.length;
            String s = MyParse.Frame2String(data);
            // An empty notification is only logged, and receivedHexBuffer keeps what it held.
            if (inputlen > 0) {
                // Bytes are kept as hex text, two characters per byte. A buffer whose byte 1 is not
                // 0x01 holds no FE 01 frame, so it is dropped before the new bytes are added.
                if (receivedHexBuffer.length() >= 4 && !receivedHexBuffer.substring(2, 4).equals("01")) {
                    receivedHexBuffer = "";
                }
                if (receivedHexBuffer.length() < 4 || receivedHexBuffer.substring(2, 4).equals("01")) {
                    receivedHexBuffer = receivedHexBuffer + s;
                    // Fewer than 8 hex characters means the two length bytes have not all arrived.
                    // The method returns, keeps the partial buffer and waits for the next
                    // notification.
                    if (receivedHexBuffer.length() < 8) {
                        return;
                    }
                    // Characters 4 to 8 are bytes 2 and 3. Example: a 30-byte frame sent as 20 and
                    // then 10 bytes gives 40 characters after the first part, and 30 > 20, so it
                    // waits. After the second part the buffer has 60 characters, 30 <= 30, and the
                    // checks below run.
                    byte[] lenBytes = MyParse.str2bytes(receivedHexBuffer.substring(4, 8));
                    // A frame counts as whole once the big-endian length from bytes 2-3 is at
                    // most the buffered byte count, half the hex length. A 14-byte frame is 28
                    // characters.
                    if (((lenBytes[0] & 0xff) << 8) + (lenBytes[1] & 0xff) <= receivedHexBuffer.length() / 2) {
                        // 0x33 at byte 12 discards the frame with no reply. 0x27 0x11 and 0x27
                        // 0x13 at bytes 4-5 each get a fixed reply, and only the second sets
                        // gBleRecFlag. Any other whole frame is discarded.
                        if (receivedHexBuffer.length() >= 26 && receivedHexBuffer.substring(24, 26).equals("33")) {
                            // 0x33 at byte 12 is the marker that the wrapped framing in
                            // handleCharacteristicData tests for, so such frames are left to that
                            // path and this buffer is only cleared.
                            receivedHexBuffer = "";
                        } else if (receivedHexBuffer.length() >= 12 && receivedHexBuffer.substring(8, 10).equals("27")
                                && receivedHexBuffer.substring(10, 12).equals("11")) {
                            // The reply is sent from inside the callback through
                            // writeRXCharacteristic. That call may retry with sleeps before it
                            // returns, and its result code is not checked here.
                            writeRXCharacteristic(MyParse.str2bytes("fe01000e4e2100010a0208001200"));
                            receivedHexBuffer = "";
                        } else if (receivedHexBuffer.length() >= 12 && receivedHexBuffer.substring(8, 10).equals("27")
                                && receivedHexBuffer.substring(10, 12).equals("13")) {
                            writeRXCharacteristic(MyParse.str2bytes("fe0100134e2300020a02080010b42418f8ac01"));
                            receivedHexBuffer = "";
                            // This is the same flag that handleCharacteristicData raises for a
                            // complete message.
                            BuleDoDataConstants.gBleRecFlag = true;
                        } else {
                            receivedHexBuffer = "";
                        }
                    }
                }
            } else {
                ActionUtil.showLogW("Running :: Do readData( ) the value of length < 1");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ActionUtil.showLogI("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() " + status);
            } else {
                ActionUtil.showLogW("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" + status);
            }
        }
    };
    /**
     * Hex text accumulated across notifications for the handshake check. It is cleared when a frame
     * is complete, or when it holds no FE 01 frame.
     */
    public String receivedHexBuffer = "";

    /**
     * Rebuilds one message from notification packets, using static state in BuleDoDataConstants.
     * Packets must therefore come in order, and only one message can be built at a time.
     * ProtocolUtils.getProtocolType() picks the framing: 0, 3 or any other value. Each packet is
     * either a head, which picks a row of TempLenData and a length, or a continuation appended at
     * BleCurrentRevLargeindex. Every copy is checked first with isSlotInRange, and a failed check
     * drops the message through resetReceiveState. The context argument is only tested for null.
     */
    public static void handleCharacteristicData(BleService context, BluetoothGattCharacteristic characteristic) {
        // 处理接收到的数据
        if (context != null) {
            byte[] data = null;
            if (BuleCommonConstants.mReadCharacteristic == null) {
                ActionUtil.showLogW("Running :: Do broadcastUpdate() broadcastUpdate");
                return;
            }
            if (BuleCommonConstants.mReadCharacteristic.getUuid().equals(characteristic.getUuid())) {
                data = characteristic.getValue();
            }

            if (data == null) {
                ActionUtil.showLogW("Running :: Do readData( ) the value of length < 1");
                return;
            }
            int inputlen = data.length;
            String s = MyParse.Frame2String(data);
            ActionUtil.showLogI("接收到的蓝牙数据：" + s + "   长度：" + inputlen);

            if (inputlen > 0) {
                ActionUtil.showLogI("BuleDoDataConstants.isFirstPake: " + BuleDoDataConstants.isFirstPake);
                // result stays -1 unless a framing branch sets it: 0 for a complete message, which
                // raises gBleRecFlag at the end, or 1 while packets are still missing.
                int result = -1;
                // In protocol 0, each large packet is 4 header bytes, then the payload, then one
                // XOR check byte. Byte 3 is the payload length Len, so a packet is Len + 5 bytes
                // and may span several notifications. Byte 2 holds the packet count in the first
                // packet and a 1-based packet number in later ones.
                if (ProtocolUtils.getProtocolType() == 0) {
                    byte BCC = 0;
                    // A message head needs 0x50, a high nibble of 8 in byte 1, and isFirstPake. It
                    // always goes to row 0. While a message is in progress, such a packet fails
                    // the isFirstPake test and is appended as continuation data.
                    if (inputlen >= 4 && data[0] == (byte) 0x50 && (byte) (data[1] & 0xF0) == (byte) 0x80 && BuleDoDataConstants.isFirstPake) {
                        BuleDoDataConstants.isFirstPake = false;
                        // RxLen and RxCount restart only at a head, so nothing counts toward a
                        // message until one arrives.
                        BuleDoDataConstants.RxLen = 0;
                        BuleDoDataConstants.RxCount = 0;
                        BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                        BuleDoDataConstants.BleCount = data[2];
                        BuleDoDataConstants.BleCurrentRevLargeLen = data[3] & 0x000000FF;
                        BuleDoDataConstants.BleCurrentRevLargeNum = 0;
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < inputlen; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i];
                        }
                        ActionUtil.showLogI("接收到首包帧头数据，共：" + BuleDoDataConstants.BleCount + " 大包，头包数据长："
                                + BuleDoDataConstants.BleCurrentRevLargeLen);
                    } else if (inputlen >= 4 && data[0] == (byte) 0x50 && data[1] == (byte) 0x00
                            && BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen + 5) {
                        // A later large packet counts as a head only when byte 1 is 0x00 and the
                        // previous packet is exactly complete, with the index equal to Len + 5.
                        // Its 1-based number selects the row, so packet 2 lands in row 1. A 0x50
                        // 0x00 packet that arrives at any other time is appended as data.
                        BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                        BuleDoDataConstants.BleCurrentRevLargeNum = data[2] - 1;
                        BuleDoDataConstants.BleCurrentRevLargeLen = data[3] & 0x000000FF;
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < inputlen; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i];
                        }
                        ActionUtil.showLogI("当前接受第：" + BuleDoDataConstants.BleCurrentRevLargeNum + " 大包，当前包数据长："
                                + BuleDoDataConstants.BleCurrentRevLargeLen);
                    } else {
                        // A continuation with no head before it, or after resetReceiveState, is
                        // dropped. isFirstPake is set so the next packet can be taken as a head.
                        if (BuleDoDataConstants.BleCurrentRevLargeindex <= 0) {
                            BuleDoDataConstants.isFirstPake = true;
                            ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                            return;
                        }
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < inputlen; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i] = data[i];
                        }
                        BuleDoDataConstants.BleCurrentRevLargeindex += inputlen;
                    }

                    // Example: Len 10 makes a 15-byte packet. The XOR runs over bytes 0 to 13 and
                    // must equal byte 14, read at index - 1, which is the last byte when the
                    // notifications end exactly on the packet boundary. RxLen counts whole
                    // packets, including header and check byte.
                    if (BuleDoDataConstants.BleCurrentRevLargeindex >= BuleDoDataConstants.BleCurrentRevLargeLen + 5) {
                        BuleDoDataConstants.RxLen += BuleDoDataConstants.BleCurrentRevLargeLen + 5;
                        BuleDoDataConstants.RxCount++;
                        ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeLen=" + BuleDoDataConstants.BleCurrentRevLargeLen);
                        for (int i = 0; i < BuleDoDataConstants.BleCurrentRevLargeLen + 4; i++) {
                            BCC ^= BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i];
                        }
                        if (BCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 1]) {
                            ActionUtil.showLogW("BCC校验错误： " + BCC + " " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 1]);
                            // The whole message is dropped: with BleCount 0 it never completes.
                            BuleDoDataConstants.BleCount = 0;
                            BuleDoDataConstants.isFirstPake = true;
                            return;
                        }
                        ActionUtil.showLogI("Bcc校验Ok ：" + BCC + " 当接受总长度： " + BuleDoDataConstants.RxLen);
                    }

                    // RxCount is reset only by a message head, so the count toward one message
                    // never carries into the next.
                    if (BuleDoDataConstants.RxCount == BuleDoDataConstants.BleCount && BuleDoDataConstants.BleCount != 0) {

                        BuleDoDataConstants.isFirstPake = true;
                        // The payloads, from byte 4 of each row, are copied into RxBuffer. Row i
                        // starts at the length of row i-1 times i, so the rows sit back to back
                        // when every packet before the last has the same length. Example: lengths
                        // 100, 100 and 40 start at 0, 100 and 200.
                        for (int i = 0; i < BuleDoDataConstants.RxCount; i++) {
                            if (!isSlotInRange(i, 0, 4)
                                    || !isSlotInRange(i, 4, BuleDoDataConstants.TempLenData[i][3] & 0x000000FF)) {
                                resetReceiveState();
                                return;
                            }
                            for (int j = 0; j < (BuleDoDataConstants.TempLenData[i][3] & 0x000000FF); j++) {
                                int rxPos = i == 0 ? j : (BuleDoDataConstants.TempLenData[i - 1][3] & 0x000000FF) * i + j;
                                // rxPos computes the target index only for the bound check; the
                                // copy below works it out again the same way.
                                if (rxPos >= BuleDoDataConstants.RxBuffer.length) {
                                    resetReceiveState();
                                    return;
                                }
                                if (i == 0) {
                                    BuleDoDataConstants.RxBuffer[j] = BuleDoDataConstants.TempLenData[i][j + 4];
                                } else {
                                    BuleDoDataConstants.RxBuffer[(BuleDoDataConstants.TempLenData[i - 1][3] & 0x000000FF) * i + j] = BuleDoDataConstants.TempLenData[i][j + 4];
                                }
                            }
                        }

                        ActionUtil.showLogI("共接受数据：" + BuleDoDataConstants.RxCount + "包，长度：" + BuleDoDataConstants.RxLen);
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else if (ProtocolUtils.getProtocolType() == 3) {
                    // In protocol 3, every FE 01 packet of at least 15 bytes starts over in row 0.
                    // The full frame length comes from bytes 2 and 3, big-endian, and the count
                    // from the low nibble of byte 14 plus one. The whole frame, header included,
                    // is stored.
                    if (inputlen > 1 && data[0] == (byte) 0xFE && data[1] == (byte) 0x01 ) {
                        // The 15-byte minimum covers the read of byte 14 below.
                        if (inputlen < 15) {
                            resetReceiveState();
                            return;
                        }
                        BuleDoDataConstants.RxLen = 0;
                        BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                        BuleDoDataConstants.BleCurrentRevLargeNum = 0;
                        BuleDoDataConstants.BleCurrentRevLargeLen = (data[2] & 0x000000FF) << 8;
                        BuleDoDataConstants.BleCurrentRevLargeLen += (data[3] & 0x000000FF);
                        if(ProtocolUtils.getProtocolType() != 2 ){
                            BuleDoDataConstants.BleCount = (data[14] & 0x0F) + 1;
                        }else {
                            BuleDoDataConstants.BleCount = (data[13] & 0x0F) + 1;
                        }
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < inputlen; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i];
                        }
                        ActionUtil.showLogI("收到首包的头包数据，共 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："
                                + BuleDoDataConstants.BleCurrentRevLargeLen);
                    } else if (inputlen > 1 && data[0] == (byte) 0xFE && data[1] == (byte) 0x01
                            && BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen) {
                        if (inputlen < 20) {
                            resetReceiveState();
                            return;
                        }
                        BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                        if(ProtocolUtils.getProtocolType() != 2 ){
                            BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[14] - 1;
                        }else {
                            BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[13] - 1;
                        }
                        BuleDoDataConstants.BleCurrentRevLargeLen = (data[2] & 0x000000FF) << 8;
                        BuleDoDataConstants.BleCurrentRevLargeLen += (data[3] & 0x000000FF);
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 7)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < 7; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i + 13];
                        }
                        ActionUtil.showLogI("收到非首包的头包数据，第 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："
                                + BuleDoDataConstants.BleCurrentRevLargeLen);
                    } else {
                        // Continuations are stored at their raw offset in the row the head chose.
                        // An index of 0 means no head has been seen, so the packet is dropped.
                        if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {
                            BuleDoDataConstants.isFirstPake = true;
                            ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                            return;
                        }
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < inputlen; i++) {
                            BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i] = data[i];
                        }
                        BuleDoDataConstants.BleCurrentRevLargeindex += inputlen;
                    }
                    ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex +"  inputlen:" + inputlen);
                    // Once the frame length is reached, the first index bytes of row 0 go out
                    // through mContext as a broadcast, with the bytes in the extra named data. No
                    // checksum is tested and result stays -1, so this path never raises
                    // gBleRecFlag. Example: a length of 0x0028 sent as two 20-byte notifications
                    // broadcasts 40 bytes after the second.
                    if (BuleDoDataConstants.BleCurrentRevLargeindex >= BuleDoDataConstants.BleCurrentRevLargeLen ) {
                        if (!isSlotInRange(0, 0, BuleDoDataConstants.BleCurrentRevLargeindex)) {
                            resetReceiveState();
                            return;
                        }
                        byte[]  receiveData = new byte[BuleDoDataConstants.BleCurrentRevLargeindex];
                        System.arraycopy(BuleDoDataConstants.TempLenData[0],0,receiveData,0,BuleDoDataConstants.BleCurrentRevLargeindex);
                        Intent intent = new Intent("com.wjble" + ".REVDATA");
                        intent.putExtra("data",receiveData);
                        BuleCommonConstants.mContext.sendBroadcast(intent);
                    }
                }
                else {
                    // The other protocol types wrap each inner packet in an outer frame: FE 01, a
                    // full length in bytes 2 and 3, and 0x33 at byte 12 (byte 13 in the isWX255
                    // layout). The rows keep only the bytes from 13 (or 14) onward. A notification
                    // of 13 bytes or fewer is always continuation data.
                    if (inputlen > 13) {
                        if ((data[0] & 0xFF) == 0xFE && data[1] == (byte) 0x01 && (data[12] & 0xFF) == 0x33
                                && inputlen > 14 && (data[14] & 0x80) == 0x80 && BuleDoDataConstants.isFirstPake) {
                            // A message head also needs bit 7 of byte 14 and isFirstPake. Its
                            // count is the low nibble plus one, taken from byte 14, or from byte
                            // 13 for protocol type 2, so 0x82 means three inner packets. The
                            // 20-byte minimum covers the seven bytes, 13 to 19, copied into row 0.
                            if (inputlen < 20 || !isSlotInRange(0, 0, 7)) {
                                resetReceiveState();
                                return;
                            }
                            BuleDoDataConstants.isFirstPake = false;
                            BuleDoDataConstants.RxLen = 0;
                            BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                            BuleDoDataConstants.BleCurrentRevLargeNum = 0;
                            BuleDoDataConstants.BleCurrentRevLargeLen = (data[2] & 0x000000FF) << 8;
                            BuleDoDataConstants.BleCurrentRevLargeLen += (data[3] & 0x000000FF);
                            BuleDoDataConstants.RxCount = 0;
                            if ((data[12] & 0x000000FF) == 0x33) {
                                BuleDoDataConstants.isWX255 = false;
                                if(ProtocolUtils.getProtocolType() != 2 ){
                                    BuleDoDataConstants.BleCount = (data[14] & 0x0F) + 1;
                                }else {
                                    BuleDoDataConstants.BleCount = (data[13] & 0x0F) + 1;
                                }
                                for (int i = 0; i < 7; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i + 13];
                                }
                            } else if ((data[13] & 0x000000FF) == 0x33) {
                                BuleDoDataConstants.isWX255 = true;
                                if(ProtocolUtils.getProtocolType() != 2 ){
                                    BuleDoDataConstants.BleCount = (data[15] & 0x0F) + 1;
                                }else {
                                    BuleDoDataConstants.BleCount = (data[14] & 0x0F) + 1;
                                }
                                for (int i = 0; i < 6; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i + 14];
                                }
                            }
                            ActionUtil.showLogI("收到首包的头包数据，共 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："
                                    + BuleDoDataConstants.BleCurrentRevLargeLen);
                        } else if (((inputlen > 13) && ((data[0] & 0x000000FF) == 0xFE) && (data[1] == (byte) 0x01) && (data[12] & 0x000000FF) == 0x33) ||
                                ((data[13] & 0x000000FF) == 0X33 && BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen)) {
                            // Any other FE 01 frame with 0x33 at byte 12 is a later head. A frame
                            // with 0x33 at byte 13 is also taken as a head when the previous
                            // packet is exactly complete. The 20-byte minimum covers the bytes
                            // copied from offset 13 or 14.
                            if (inputlen < 20) {
                                resetReceiveState();
                                return;
                            }
                            BuleDoDataConstants.BleCurrentRevLargeindex = inputlen;
                            if (data[12] == (byte) 0x33) {
                                BuleDoDataConstants.isWX255 = false;
                                // Rows count down: the row is BleCount minus the count byte minus
                                // one. With BleCount 3, a frame whose byte 14 is 1 goes to row 1,
                                // and one with 0 goes to row 2.
                                if(ProtocolUtils.getProtocolType() != 2 ){
                                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[14] - 1;
                                }else {
                                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[13] - 1;
                                }
                                if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 7)) {
                                    resetReceiveState();
                                    return;
                                }
                                BuleDoDataConstants.BleCurrentRevLargeLen = (data[2] & 0x000000FF) << 8;
                                BuleDoDataConstants.BleCurrentRevLargeLen += (data[3] & 0x000000FF);
                                for (int i = 0; i < 7; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i + 13];
                                }
                            } else if (data[13] == (byte) 0x33) {
                                BuleDoDataConstants.isWX255 = true;
                                if(ProtocolUtils.getProtocolType() != 2 ){
                                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[15] - 1;
                                }else {
                                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - data[14] - 1;
                                }
                                if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 6)) {
                                    resetReceiveState();
                                    return;
                                }
                                BuleDoDataConstants.BleCurrentRevLargeLen = (data[2] & 0x000000FF) << 8;
                                BuleDoDataConstants.BleCurrentRevLargeLen += (data[3] & 0x000000FF);
                                for (int i = 0; i < 6; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = data[i + 14];
                                }
                            }
                            ActionUtil.showLogI("收到非首包的头包数据，第 ： " + (BuleDoDataConstants.RxCount + 1) + " 包，当前包长 ："
                                    + BuleDoDataConstants.BleCurrentRevLargeLen);
                        } else {
                            if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {
                                BuleDoDataConstants.isFirstPake = true;
                                ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                                return;
                            }
                            if(inputlen == 10) {
                                ActionUtil.showLogW("befor  BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex +"  inputlen:" + inputlen);
                            }
                            // The index counts raw bytes, including the 13-byte (or 14-byte) outer
                            // header, while the row holds data only from that point on, so the
                            // header size is subtracted. Example: a 20-byte head leaves 7 bytes in
                            // the row and an index of 20. The next 20-byte fragment fills row
                            // positions 7 to 26, and the index becomes 40.
                            int writeOffset = BuleDoDataConstants.BleCurrentRevLargeindex - (BuleDoDataConstants.isWX255 ? 14 : 13);
                            if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, writeOffset, inputlen)) {
                                resetReceiveState();
                                return;
                            }
                            if (BuleDoDataConstants.isWX255) {
                                for (int i = 0; i < inputlen; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 14 + i] = data[i];
                                }
                            } else {
                                for (int i = 0; i < inputlen; i++) {
                                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 13 + i] = data[i];
                                }
                            }

                            BuleDoDataConstants.BleCurrentRevLargeindex += inputlen;
                        }
                    } else {
                        // Short notifications can only be continuations, and they follow the same
                        // offset rule as above.
                        if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {
                            BuleDoDataConstants.isFirstPake = true;
                            ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                            return;
                        }
                        int writeOffset = BuleDoDataConstants.BleCurrentRevLargeindex - (BuleDoDataConstants.isWX255 ? 14 : 13);
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, writeOffset, inputlen)) {
                            resetReceiveState();
                            return;
                        }
                        if (BuleDoDataConstants.isWX255) {
                            for (int i = 0; i < inputlen; i++) {
                                BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 14 + i] = data[i];
                            }
                        } else {
                            for (int i = 0; i < inputlen; i++) {
                                BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 13 + i] = data[i];
                            }
                        }
                        BuleDoDataConstants.BleCurrentRevLargeindex += inputlen;
                    }

                    ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex +"  inputlen:" + inputlen);
                    // The frame is complete when the index reaches its outer length. RxLen then
                    // grows by that outer length, headers included.
                    if (BuleDoDataConstants.BleCurrentRevLargeindex >= BuleDoDataConstants.BleCurrentRevLargeLen) {
                        BuleDoDataConstants.RxLen += BuleDoDataConstants.BleCurrentRevLargeLen;
                        BuleDoDataConstants.RxCount++;
                        byte BCC = 0;

                        // bccindex covers the inner header and payload. Normally row byte 2 is the
                        // payload length after three header bytes; for protocol type 2, row byte 1
                        // is the length after two. Example: with an outer length of 40 and a row
                        // byte 2 of 21, the row holds 27 bytes. The XOR runs over positions 0 to
                        // 23 and must equal position 24, three bytes before the end.
                        int bccindex;
                        if(ProtocolUtils.getProtocolType() != 2 ){
                            bccindex = (BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][2] & 0x000000FF);
                            bccindex = bccindex + 3 ;
                        }else {
                            bccindex = (BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][1] & 0x000000FF);
                            bccindex = bccindex + 2 ;
                        }
                        int bccPos = BuleDoDataConstants.BleCurrentRevLargeindex - (BuleDoDataConstants.isWX255 ? 14 : 13) - 3;
                        if (!isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, bccindex)
                                || !isSlotInRange(BuleDoDataConstants.BleCurrentRevLargeNum, bccPos, 1)) {
                            resetReceiveState();
                            return;
                        }
                        for (int i = 0; i < bccindex; i++) {
                            BCC ^= BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i];
                        }
                        if (BuleDoDataConstants.isWX255) {
                            if (BCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 14 - 3]) {
                                ActionUtil.showLogW("BCC校验错误： " + BCC + " " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][bccPos]);
                                // The whole message is dropped: with BleCount 0 it never completes.
                                BuleDoDataConstants.BleCount = 0;
                                BuleDoDataConstants.isFirstPake = true;
                                return;
                            }
                            ActionUtil.showLogI("Bcc校验Ok ：" + BCC + " 当接受总长度： " + BuleDoDataConstants.RxLen);
                        } else {
                            if (BCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 13 - 3]) {
                                ActionUtil.showLogW("BCC校验错误： " + BCC + " " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][bccPos]);
                                // The whole message is dropped: with BleCount 0 it never completes.
                                BuleDoDataConstants.BleCount = 0;
                                BuleDoDataConstants.isFirstPake = true;
                                return;
                            }
                            ActionUtil.showLogI("Bcc校验Ok ：" + BCC + " 当接受总长度： " + BuleDoDataConstants.RxLen);
                        }
                    }

                    if (BuleDoDataConstants.RxCount == BuleDoDataConstants.BleCount && BuleDoDataConstants.BleCount != 0) {

                        BuleDoDataConstants.isFirstPake = true;
                        // Payloads are appended back to back in row order, and numsize tracks the
                        // next free byte. Rows with 21 and 10 payload bytes fill RxBuffer 0 to 20
                        // and 21 to 30. A row that would overrun RxBuffer drops the whole message.
                        int numsize = 0;
                        for (int i = 0; i < BuleDoDataConstants.RxCount; i++) {
                            int HeaderLen = 3;
                            if(ProtocolUtils.getProtocolType() == 2 ){
                                HeaderLen -= 1;
                            }
                            if (!isSlotInRange(i, 0, HeaderLen)
                                    || !isSlotInRange(i, HeaderLen, BuleDoDataConstants.TempLenData[i][HeaderLen - 1] & 0x000000FF)
                                    || numsize + (BuleDoDataConstants.TempLenData[i][HeaderLen - 1] & 0x000000FF) > BuleDoDataConstants.RxBuffer.length) {
                                resetReceiveState();
                                return;
                            }
                            for (int j = 0; j < (BuleDoDataConstants.TempLenData[i][HeaderLen - 1] & 0x000000FF); j++) {
                                BuleDoDataConstants.RxBuffer[numsize] = BuleDoDataConstants.TempLenData[i][j + HeaderLen];
                                numsize++;
                            }
                        }
                        ActionUtil.showLogI("共接受数据：" + BuleDoDataConstants.RxCount + "包，长度：" + BuleDoDataConstants.RxLen);
                        ActionUtil.showLogI("接收总数据：" + MyParse.Frame2String(BuleDoDataConstants.RxBuffer));
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
                // Only result 0 raises gBleRecFlag. Protocol 3 never sets result, and a partial
                // message leaves the flag untouched.
                if (result == 0) {
                    //2,监听完整命令，设置标识
                    BuleDoDataConstants.gBleRecFlag = true;
                }
            }else{
                ActionUtil.showLogW("Running :: Do readData( ) the value of length < 1");
                return;
            }
        }
    }

    /**
     * Returns true when row packetNum exists in TempLenData and count bytes from offset fit inside
     * it. Subtracting from the row length, instead of adding offset and count, keeps large values
     * from overflowing int. Example: in a 100-byte row, offset 95 with count 5 passes and count 6
     * fails; offset 100 with count 0 passes.
     */
    private static boolean isSlotInRange(int packetNum, int offset, int count) {
        if (packetNum < 0 || packetNum >= BuleDoDataConstants.TempLenData.length) {
            return false;
        }
        int rowLength = BuleDoDataConstants.TempLenData[packetNum].length;
        return offset >= 0 && count >= 0 && offset <= rowLength && count <= rowLength - offset;
    }

    /**
     * Drops the message being built. With the index at 0, every later continuation is refused
     * until a head arrives, and isFirstPake lets a head start again. RxCount, BleCount and the
     * rows are left as they are for the next head to overwrite.
     */
    private static void resetReceiveState() {
        BuleDoDataConstants.isFirstPake = true;
        BuleDoDataConstants.BleCurrentRevLargeindex = 0;
        ActionUtil.showLogW("蓝牙数据包序号或长度超出范围，丢弃当前数据");
    }

    /**
     * 扫描设备，匹配后在 scanCallback 中连接
     */
    public void scanBleDevice() {
        // The adapter is fetched lazily because closeGatt clears it, so a scan after a disconnect
        // reloads the default adapter.
        if (BuleCommonConstants.mBluetoothAdapter == null) {
            BuleCommonConstants.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // No timeout is set here. In this class the scan ends only when scanCallback finds a
        // match.
        BuleCommonConstants.mBluetoothAdapter.startLeScan(scanCallback);
        ActionUtil.showLogI("Runing :: Do scanLeDevice...");
    }

    /**
     * Opens a GATT connection to mDevice. A disabled adapter is switched on and given a fixed 3
     * seconds, and the code goes on whether or not the adapter came up. connectGatt runs on a new
     * thread with autoConnect false, and its handle lands in mBluetoothGatt only when that thread
     * finishes the call. Later state changes arrive in gattCallback. Without a device or context,
     * the method only logs.
     */
    public void connectDevice() {

        if (BuleCommonConstants.mBluetoothAdapter == null) {
            BuleCommonConstants.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (!BuleCommonConstants.mBluetoothAdapter.isEnabled()) {
            BuleCommonConstants.mBluetoothAdapter.enable();
            ActionUtil.showLogW("Runing::Enable BluetoothAdapter!");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        if (BuleCommonConstants.mDevice != null && BuleCommonConstants.mContext != null) {
            ActionUtil.showLogI("connecting....");
            new Thread() {
                @Override
                public void run() {
                    BuleCommonConstants.mBluetoothGatt = BuleCommonConstants.mDevice.connectGatt(BuleCommonConstants.mContext, false, gattCallback);
                }
            }.start();
        } else {
            ActionUtil.showLogW("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
        }
    }

   /**
    * Picks the notify channel and turns it on. Services with primaryServiceUuid are searched
    * first, and only when none matches is the list walked again for secondaryServiceUuid. In the
    * matched service, a characteristic whose properties are exactly INDICATE wins at once and gets
    * indications. Otherwise the last one with the NOTIFY bit gets notifications once the loop
    * reaches the final characteristic. The method returns 0 once the descriptor write is started,
    * -3 when the matched service offers neither, and -1 when neither service exists, including for
    * an empty list before discovery.
    */
   public int enableTXNotification() {
        int notifyflag = -3;
        ActionUtil.showLogI("Runing :: Do enableTXNotification() start!");

        BuleCommonConstants.mBluetoothGattService = null;
        List<BluetoothGattService> allServices = BuleCommonConstants.mBluetoothGatt.getServices();

        // countQueue starts at the service count and drops once per non-matching service, so 0
        // after the loop means no service had the primary UUID.
        int countQueue = allServices.size();
        boolean isDiscover = false;
        for (BluetoothGattService gattService : allServices) {
            String getGattServicestr = gattService.getUuid().toString();
            ActionUtil.showLogI("获取到的服务1：" + getGattServicestr);
            // Cleared for each service, so a characteristic kept from an earlier service or
            // connection never carries into this search.
            BuleCommonConstants.mReadCharacteristic = null;
            if (gattService.getUuid().equals(primaryServiceUuid)) {
                isDiscover = true;
                BuleCommonConstants.mBluetoothGattService = gattService;
                List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                // Charenu counts down to 0 at the last characteristic; only then is the NOTIFY
                // choice final and enabled.
                int Charenu = characteristics.size();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Charenu--;
                    String getCharacteristicstr = characteristic.getUuid().toString();
                    ActionUtil.showLogI(Charenu + "   获取到的特征1：" + getCharacteristicstr);
                    int type = characteristic.getProperties();
                    ActionUtil.showLogI("获取到特征的属性1：" + type);
                    // Any characteristic with the NOTIFY bit is a candidate, whatever its other
                    // bits. With several, the last is kept.
                    if ((type & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                        BuleCommonConstants.mReadCharacteristic = characteristic;
                    }

                    // Tested by equality, not as a bit: a characteristic with INDICATE plus any
                    // other property does not take this path.
                    if (type == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                        BuleCommonConstants.mReadCharacteristic = characteristic;
                        // setCharacteristicNotification only makes the local stack deliver
                        // updates; the descriptor write below is what asks the device to send
                        // them.
                        BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                        ActionUtil.showLogI("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;
                        }
                    if ((Charenu == 0) && (BuleCommonConstants.mReadCharacteristic != null)) {
                        BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(BuleCommonConstants.mReadCharacteristic, true);
                        BluetoothGattDescriptor descriptor = BuleCommonConstants.mReadCharacteristic.getDescriptor(descriptorUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                        ActionUtil.showLogI("Runing :: Do enableTXNotification() notify end of success!");
                        return 0;
                    }
                }
                // Reached when no characteristic qualified, including an empty list. The whole
                // search then stops with -3 instead of trying other services.
                if (BuleCommonConstants.mReadCharacteristic == null) {
                    ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
                    return -3;
                }
                continue;
            }
            countQueue--;
        }
        // The fallback pass runs only when the first pass matched nothing. It applies the same
        // rules to secondaryServiceUuid and resets countQueue so it again counts non-matches.
        if ((BuleCommonConstants.mBluetoothGattService == null) && (countQueue == 0) && (isDiscover == false)) {
                    countQueue = allServices.size();
                    for (BluetoothGattService gattService : allServices) {
                        String getGattServicestr = gattService.getUuid().toString();

                        ActionUtil.showLogI("获取到的服务2：" + getGattServicestr);
                        BuleCommonConstants.mReadCharacteristic = null;
                        if (gattService.getUuid().equals(secondaryServiceUuid)) {
                            BuleCommonConstants.mBluetoothGattService = gattService;
                            List<BluetoothGattCharacteristic> characteristics =
                                    gattService.getCharacteristics();
                            int Charenu = characteristics.size();
                            for (BluetoothGattCharacteristic characteristic : characteristics) {
                                Charenu--;
                                String getCharacteristicstr = characteristic.getUuid().toString();
                                ActionUtil.showLogI(Charenu + "   获取到的特征2：" + getCharacteristicstr);
                                int type = characteristic.getProperties();
                                ActionUtil.showLogI("获取到特征的属性2：" + type);
                                if ((type & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                                    BuleCommonConstants.mReadCharacteristic = characteristic;
                                }

                                if (type == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                                    BuleCommonConstants.mReadCharacteristic = characteristic;
                                    BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                                    ActionUtil.showLogI("Runing :: Do enableTXNotification() indicate end of success!");
                                    return 0;
                                }
                                if ((Charenu == 0) && (BuleCommonConstants.mReadCharacteristic != null)) {
                                    BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(BuleCommonConstants.mReadCharacteristic, true);
                                    BluetoothGattDescriptor descriptor = BuleCommonConstants.mReadCharacteristic.getDescriptor(descriptorUuid);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                                    ActionUtil.showLogI("Runing :: Do enableTXNotification() notify end of success!");
                                    return 0;
                                }
                            }
                            if (BuleCommonConstants.mReadCharacteristic == null) {
                                ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
                                return -3;
                            }
                            continue;
                        }
                        countQueue--;
                    }
        }
        // countQueue of 0 here means the fallback pass matched nothing either.
        if (countQueue == 0) {
            ActionUtil.showLogW("不能发现指定服务： " + secondaryServiceUuid.toString() + " 或 " + primaryServiceUuid.toString());
            notifyflag = -1;
            ActionUtil.showLogI("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
            return notifyflag;
        }
        notifyflag = -2;
        ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
        return notifyflag;
    }

    /**
     * Closes the GATT handle and clears the shared connection fields, including the adapter, the
     * cached write characteristic and mBleService. With no handle, it returns before clearing
     * anything. mReadCharacteristic and the flags are not touched; the disconnect callback resets
     * the flags before calling this.
     */
    public void closeGatt() {
        try {
            if (BuleCommonConstants.mBluetoothGatt == null) {
                return;
            }
            BuleCommonConstants.mBluetoothGatt.close();

            BuleCommonConstants.mBluetoothGatt = null;
            BuleCommonConstants.mDevice = null;
            BuleCommonConstants.mBleService = null;
            BuleCommonConstants.mBluetoothGattService = null;

            BuleCommonConstants.mWriteCharacteristic = null;
            BuleCommonConstants.mBluetoothAdapter = null;
            BuleCommonConstants.mProtocolBean = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends value on the service chosen by enableTXNotification. Returns -1 with no GATT handle,
     * -2 with no service, -3 when the search finds no WRITE characteristic, -4 when none is cached
     * after the search, 0 once a write is accepted, and -5 after three refused attempts. The write
     * characteristic is found once and stays cached until closeGatt clears it.
     */
    public int writeRXCharacteristic(byte[] value) {
        ActionUtil.showLogI("writeRXCharacteristic begin");
        int runCount = 0;
        int transeflag = -3;
        String strctemp = MyParse.Frame2String(value);

        //1,如果 BuleCommonConstants.mBluetoothGatt == null  强制return
        if (BuleCommonConstants.mBluetoothGatt == null) {
            ActionUtil.showLogW("Running :: Do writeRXCharacteristic() stop:" + "bleCommonVariable.mBluetoothGatt = null");
            transeflag = -1;
            return transeflag;
        }

        //2,如果 BuleCommonConstants.mBluetoothGattService == null  强制return
        if (BuleCommonConstants.mBluetoothGattService == null) {
            ActionUtil.showLogW("Running :: Do writeRXCharacteristic() " + "BuleCommonConstants.mBluetoothGattService == null");
            transeflag = -2;
            return transeflag;
        }

        // 3,  如果 BuleCommonConstants.mWriteCharacteristic = null 从BuleCommonConstants.mBluetoothGattService.getCharacteristics()中获取
        if (BuleCommonConstants.mWriteCharacteristic == null) {
            ActionUtil.showLogI("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");
            List<BluetoothGattCharacteristic> characteristics = BuleCommonConstants.mBluetoothGattService.getCharacteristics();
            // Charenu counts the characteristics not yet rejected, and the first one with the
            // WRITE bit is cached and ends the search. Example: two characteristics without WRITE
            // take Charenu from 2 to 0 and return -3.
            int Charenu = characteristics.size();
            for (BluetoothGattCharacteristic writeCharacteristic : characteristics) {
                ActionUtil.showLogI("writeCharacteristic:" + writeCharacteristic.getProperties() + "\t\t"
                        + "writeCharacteristic.getUuid() :" + writeCharacteristic.getUuid().toString());

                // WRITE is tested as a bit, so characteristics with extra properties qualify. An
                // empty list skips the loop and ends with -4.
                if (!((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE)) {
                    --Charenu;
                    if (Charenu == 0) {
                        ActionUtil.showLogW("ERROR :: DO undisconsver writeCharacteristic! " + Charenu);
                        transeflag = -3;
                        return transeflag;
                    }
                } else {
                    BuleCommonConstants.mWriteCharacteristic = writeCharacteristic;
                    break;
                }
            }
        }

            // Makes up to three attempts, sleeping 100 ms after each refused write. runCount 1 and
            // 2 go round again and 3 ends with -5, so a failing call blocks for about 300 ms. A
            // true result from writeCharacteristic means only that the write was started; the
            // outcome reaches onCharacteristicWrite later.
            while (true) {
                //4,  如果 BuleCommonConstants.mWriteCharacteristic = null 返回
                if (BuleCommonConstants.mWriteCharacteristic == null) {
                    ActionUtil.showLogW("Running :: Do writeRXCharacteristic() " + "BuleCommonConstants.mWriteCharacteristic == null");
                    transeflag = -4;
                    return transeflag;
                }
                BuleCommonConstants.mWriteCharacteristic.setValue(value);
                boolean status = BuleCommonConstants.mBluetoothGatt.writeCharacteristic(BuleCommonConstants.mWriteCharacteristic);
                runCount++;
                ActionUtil.showLogI("Do :: the result of submit data " + runCount + " times is:" + status);
                if (status) {
                    ActionUtil.showLogI("Do :: send :" + strctemp + "  is success!");
                    transeflag = 0;
                    return transeflag;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (runCount <= 2) {
                    continue;
                }

                ActionUtil.showLogW("Do :: send :" + strctemp + "  is fail!");
                transeflag = -5;
                break;
            }
        return transeflag;
    }


    /**
     * Releases the GATT connection when the service ends; closeGatt also nulls mBleService in the
     * shared constants.
     */
    @Override
    public void onDestroy() {
        closeGatt();
        super.onDestroy();

    }

    /**
     * Returning null means no client can bind, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
