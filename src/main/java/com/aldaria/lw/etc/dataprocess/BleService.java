/*
 * Android bound service that finds a BLE device by its name, opens a GATT connection to it,
 * subscribes to one characteristic, and reassembles the framed packets that the device sends.
 * Connection state lives in static fields of BleCommonVariable and receive state lives in
 * WJVariables, so the scan callback, the GATT callback and the static parser all share it across
 * threads. Control runs from scanBleDevice to the scan callback, then to connectDevice, then to
 * onConnectionStateChange, which starts service discovery. enableService must be called once
 * services are discovered, so that onCharacteristicChanged can feed parseReceivedData. A
 * disconnect or onDestroy goes through resetBluetoothState, which closes the GATT handle and
 * clears the shared references.
 */
package com.aldaria.lw.etc.dataprocess;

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
import android.os.Binder;
import android.os.IBinder;

import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constantUtils.WJVariables;
import com.aldaria.lw.etc.service.WJBleAPI;
import com.aldaria.lw.etc.service.wjOBU;
import com.aldaria.lw.etc.utils.ActionUtils;
import com.aldaria.lw.etc.utils.MyParse;
import com.aldaria.lw.etc.utils.ProtocolUtils;

import java.util.List;
import java.util.UUID;

public class BleService extends Service {

    /**
     * onBind returns this single instance. LocalBinder adds no members, so a binding client only
     * gets the plain Binder.
     */
    public final IBinder binder = new LocalBinder();

    /**
     * 蓝牙扫描连接
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs for each advertisement reported after startLeScan and ignores devices without a
        // name. It is kept in a field because stopLeScan must be given the same callback object.
        @Override
        public void onLeScan(final BluetoothDevice mDevice, final int rssi, byte[] scanRecord) {
            // BleName is set for every named device seen, before the match test.
            if (mDevice.getName()!=null){
                ActionUtils.showInfoLog("bleService::device.getAddress():" + mDevice.getAddress());
                //扫描到的名字赋值自己
                BleCommonVariable.BleName = mDevice.getName();
                ActionUtils.showInfoLog("bleService::device.getName():" + BleCommonVariable.BleName +
                        " " + BleCommonVariable.BleName.equalsIgnoreCase(BleCommonVariable.mDevname));
                ActionUtils.showInfoLog("bleService::rssi:" + rssi);
                // With isAssignDevice 0, the first device whose name contains any listed substring
                // is taken. This match is case-sensitive, unlike the exact-name match in the other
                // branch.
                if (BleCommonVariable.isAssignDevice == 0) {//0 不指定设备
                    if (mDevice.getName().contains("WJ") || mDevice.getName().contains("ALDARIA") ||
                            mDevice.getName().contains("ETC") || mDevice.getName().contains("3601") ||
                            mDevice.getName().contains("YTK") || mDevice.getName().contains("HB") ||
                            mDevice.getName().contains("CQ") || mDevice.getName().contains("YUN") ||
                            mDevice.getName().contains("SH") || mDevice.getName().contains("HCZJ") ||
                            mDevice.getName().contains("NM") || mDevice.getName().contains("SC") ||
                            mDevice.getName().contains("LJ") || mDevice.getName().contains("HN")) {
                        // Scanning stops before connecting. The address is stored without colons,
                        // so six two-digit groups become one 12-character string.
                        BleCommonVariable.mBluetoothAdapter.stopLeScan(scanCallback);
                        //这里把蓝牙设备地址的冒号去掉
                        BleCommonVariable.BleAddress = mDevice.getAddress().replace(":", "");
                        ActionUtils.showInfoLog("bleService::device.getAddress():" + BleCommonVariable.BleAddress);
                        ActionUtils.showInfoLog("bleService::device.getName():" + BleCommonVariable.BleName);
                        ActionUtils.showInfoLog("bleService::rssi:" + rssi);
                        ActionUtils.showInfoLog("发现Acme设备");
                        BleCommonVariable.mDevice = mDevice;
                        //连接指定设备
                        if (!BleCommonVariable.isconnecting) {
                            BleCommonVariable.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectDevice();
                        }
                    }
                } else {//指定设备连接
                    // Assigned mode compares the whole name to mDevname, ignoring case. The
                    // remaining steps match the unassigned branch.
                    if (mDevice.getName().equalsIgnoreCase(BleCommonVariable.mDevname)) {//按名字
                        BleCommonVariable.mBluetoothAdapter.stopLeScan(scanCallback);
                        //这里把蓝牙设备地址的冒号去掉
                        BleCommonVariable.BleAddress = mDevice.getAddress().replace(":", "");
                        ActionUtils.showInfoLog("bleService::device.getAddress():" + BleCommonVariable.BleAddress);
                        ActionUtils.showInfoLog("bleService::device.getName():" + BleCommonVariable.BleName);
                        ActionUtils.showInfoLog("bleService::rssi:" + rssi);
                        ActionUtils.showInfoLog("发现Acme设备");
                        BleCommonVariable.mDevice = mDevice;  //这里是把mDevice赋值到BleCommonVariable.java中了
                        //连接指定设备
                        if (!BleCommonVariable.isconnecting) {
                            BleCommonVariable.isconnecting = true;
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

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override  //连接状态发生改变
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is started on the shared mBluetoothGatt, not on the gatt argument. mState
            // becomes connected only later, in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ActionUtils.showInfoLog("BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_CONNECTED");
                ActionUtils.showInfoLog("discoverServices:"+BleCommonVariable.mBluetoothGatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing these flags lets a later scan connect again. resetBluetoothState then
                // closes the GATT handle and drops it.
                BleCommonVariable.isconnecting = false;
                BleCommonVariable.conflag = false;
                BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_DISCONNECTED;
                ActionUtils.showErrorLog("BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_DISCONNECTED");
                resetBluetoothState();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery leaves mState unchanged. enableService needs the discovered
            // service list before it can find the characteristic.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_CONNECTED;
                ActionUtils.showInfoLog("onServicesDiscovered state = " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            ActionUtils.showInfoLog("onCharacteristicRead,status:" + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            ActionUtils.showInfoLog("onCharacteristicChanged");
            // Every notification or indication goes to the static parser together with this
            // service instance.
            parseReceivedData(BleService.this, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Write results are only logged; a failure causes no retry and no state change.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ActionUtils.showInfoLog("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite() " + status);
            } else {
                ActionUtils.showErrorLog("-->>@bleService.java/mGattCallback 1.3.5 onCharacteristicWrite ()" + status);
            }
        }
    };

    /**
     * 解析数据
     */
    public static void parseReceivedData(BleService obj, BluetoothGattCharacteristic characteristic) {
        // Rebuilds one message from BLE fragments across many calls, keeping its progress in
        // WJVariables. TempLenData holds each large pack with its 4-byte header and trailing BCC,
        // and BleCurrentRevLargeindex counts the bytes stored for the current pack. RxCount counts
        // the packs that have completed. value is filled only when the characteristic matches
        // mReadCharacteristic.
        byte[] value = null;
        int ret = -1;
        int len = 0;


        ActionUtils.showInfoLog("res UUID:" + BleCommonVariable.mReadCharacteristic.getUuid().toString());
        if (BleCommonVariable.mReadCharacteristic.getUuid().equals(characteristic.getUuid())) {
            value = characteristic.getValue();
        }
        len = value.length;
        if (len <= 0) return;

        // 跟据TLV协议解析蓝牙数据
        ActionUtils.showInfoLog("recv len:" + len + " data: " + MyParse.Frame2String(value));
        ActionUtils.showInfoLog("BuleDoDataConstants.isFirstPake: " + WJVariables.isFirstPake);
        // At the start of a message, when isFirstPake is true, the shared buffers are cleared
        // before any bytes are stored.
        if (WJVariables.isFirstPake) {
            BleDataTransfer.resetBleBuffers();
        }

            // BCC is a running XOR over one finished pack. A local per call is enough, because at
            // most one pack can complete per fragment.
            byte BCC = 0;

        /*
         * 首包帧头格式： [0x50, 0x80, 大包总数, 当前大包数据长度, 数据...]
         */
            if (len >= 4 && value[0] == (byte) 0x50 && (value[1] & 0x000000FF) == 0x0080 && WJVariables.isFirstPake) {// 接收到帧头大包数据，必须先判断是否处在未接收状态
                // A header fragment is accepted only while waiting for a new message. A fragment
                // longer than slot 0 is dropped without changing any state.
                if (len > WJVariables.TempLenData[0].length) {
                    //长度超出缓冲区，不再继续解析
                    return;
                }
                WJVariables.isFirstPake = false;
                WJVariables.RxLen = 0;
                // The index starts at the fragment length because the whole fragment, header
                // included, is copied from offset 0. For example, a 20-byte first fragment with
                // value[3] = 30 sets the index to 20 and waits for 35 bytes: 4 header, 30 data and
                // 1 BCC.
                WJVariables.BleCurrentRevLargeindex = len; //大包字节索引 重置
                // value[2] is kept as a signed byte, and the message ends when RxCount reaches it.
                // value[3] is masked so that lengths from 128 to 255 do not turn negative.
                WJVariables.BleCount = value[2];  //大包总数
                WJVariables.BleCurrentRevLargeLen = value[3] & 0x000000FF; //大包长度
                WJVariables.BleCurrentRevLargeNum = 0; // 大包序号 0

                for (int i = 0; i < len; i++) {
                    WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][i] = value[i]; //将数据从index 0 复制到TempLenData[0]大包序号
                }
                ActionUtils.showInfoLog("接收到首包帧头数据，共：" + WJVariables.BleCount + " 大包，头包数据长：" + WJVariables.BleCurrentRevLargeLen);

            }
        /*
         * 后续大包格式： [0x50, 0x00, 大包序号+1, 当前大包数据长度, 数据...]
         */
            //注意特殊问题：一个大包可能需要多次接收，所以接收的顺序是一个序号的大包连续接收多包后结束
            else if (len >= 4 && value[0] == (byte) 0x50 && value[1] == (byte) 0x00 && WJVariables.BleCurrentRevLargeindex == ProtocolUtils.BleLargePackDataLen + 5) { // 接收到大包
                // A following pack is accepted only when the previous pack ended at exactly
                // BleLargePackDataLen + 5 bytes, meaning it was full-size. value[2] is one-based,
                // so 2 selects slot 1. A sequence number or length out of range drops the message
                // and waits for a new header.
                int largeNum = value[2] - 1;
                if (largeNum < 0 || largeNum >= WJVariables.TempLenData.length
                        || len > WJVariables.TempLenData[largeNum].length) {
                    WJVariables.isFirstPake = true;
                    //大包序号或长度超出范围，不再继续解析
                    return;
                }
                // The new pack overwrites its slot from offset 0, and its index restarts at this
                // fragment's length.
                WJVariables.BleCurrentRevLargeindex = len; // 大包字节数量 index 重置
                WJVariables.BleCurrentRevLargeNum = value[2] - 1; // 大包序号
                WJVariables.BleCurrentRevLargeLen = value[3] & 0x000000FF; //大包长度

                for (int i = 0; i < len; i++) {
                    WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][i] = value[i]; //从index 0 复制到当前大包序号
                }
                ActionUtils.showInfoLog("当前接受第：" + WJVariables.BleCount + " 大包，当前包数据长：" + WJVariables.BleCurrentRevLargeLen);

            }
            else {
                // Any other fragment continues the open pack and is appended after the bytes
                // already stored. An index of 0 or less means no pack is open, so the fragment is
                // discarded.
                ActionUtils.showInfoLog("WJVariables.BleCurrentRevLargeindex:" + WJVariables.BleCurrentRevLargeindex);
                if (WJVariables.BleCurrentRevLargeindex <= 0) {
                    WJVariables.isFirstPake = true;
                    ActionUtils.showInfoLog("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    //无效数据，不再继续解析
                    return;
                } else {
                    // If the append would run past the slot, the whole message is abandoned.
                    // Continuing the example, a 15-byte fragment goes to positions 20–34 and the
                    // index becomes 35.
                    if (WJVariables.BleCurrentRevLargeindex + len > WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum].length) {
                        WJVariables.isFirstPake = true;
                        //累计长度超出缓冲区，不再继续解析
                        return;
                    }
                    for (int i = 0; i < len; i++) {
                        WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][WJVariables.BleCurrentRevLargeindex + i] = value[i]; //累计
                    }
                    WJVariables.BleCurrentRevLargeindex += len;
                }
            }

            // A pack is complete once the stored bytes cover header, data and BCC, which is data
            // length + 5. The test runs after every fragment, so a pack is judged as soon as its
            // last fragment arrives.
            if (WJVariables.BleCurrentRevLargeindex >= (WJVariables.BleCurrentRevLargeLen + 5)) { //包接收完整

                if (WJVariables.BleCurrentRevLargeLen + 4 > WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum].length) {
                    WJVariables.isFirstPake = true;
                    //大包长度超出缓冲区，不再继续解析
                    return;
                }
                // RxLen and RxCount are updated before the BCC test, so a pack that fails has
                // already been counted when the message is abandoned.
                WJVariables.RxLen += WJVariables.BleCurrentRevLargeLen + 5;
                WJVariables.RxCount++;
                ActionUtils.showInfoLog("BuleDoDataConstants.BleCurrentRevLargeLen=" + WJVariables.BleCurrentRevLargeLen);
                //Bcc 校验
                for (int i = 0; i < (WJVariables.BleCurrentRevLargeLen + 4); i++) {
                    BCC ^= WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][i];
                }
                // The XOR of header and data bytes is compared with the last stored byte, at index
                // − 1. In the example, bytes 0–33 are XORed and compared with byte 34, and a
                // mismatch discards the message.
                if (BCC != WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][WJVariables.BleCurrentRevLargeindex - 1]) {
                    ActionUtils.showInfoLog("BCC校验错误： " + BCC + " " + WJVariables.TempLenData[WJVariables.BleCurrentRevLargeNum][WJVariables.BleCurrentRevLargeindex - 1]);
                    WJVariables.isFirstPake = true;
                    //校验失败，丢弃整条报文，不再继续解析
                    return;
                } else {
                    ActionUtils.showInfoLog("Bcc校验Ok ：" + BCC + " 当接受总长度： " + WJVariables.RxLen);
                }
            }
        /*
         * 所有大包接收完毕后组合成报文并解析
         */
            if (WJVariables.RxCount == WJVariables.BleCount && WJVariables.BleCount != 0) {
                // Once every announced pack has arrived, isFirstPake is set before assembly, so
                // any early return below still leaves the parser waiting for a new header.
                WJVariables.isFirstPake = true;
                if (WJVariables.RxCount > WJVariables.TempLenData.length) {
                    //大包总数超出范围，不再继续解析
                    return;
                }
                //组合大包数据
                for (int i = 0; i < WJVariables.RxCount; i++) { //每个大包数据
                    // Each pack's length is read again from header byte 3, and only its data
                    // bytes, starting at offset 4, are copied.
                    int BleCurrentRevLargeLen = WJVariables.TempLenData[i][3] & 0x00FF;
                    // Pack i's data is written at i * BleLargePackDataLen in RxBuffer,
                    // without the 4-byte header or the BCC. For example, with a pack data length
                    // of 95, pack 2 starts at RxBuffer[190].
                    int offset = ProtocolUtils.BleLargePackDataLen * i;
                    if (BleCurrentRevLargeLen + 4 > WJVariables.TempLenData[i].length
                            || offset < 0 || offset + BleCurrentRevLargeLen > WJVariables.RxBuffer.length) {
                        //数据长度超出缓冲区，不再继续解析
                        return;
                    }
                    for (int j = 0; j < BleCurrentRevLargeLen; j++) {
                        WJVariables.RxBuffer[ProtocolUtils.BleLargePackDataLen * i + j] = WJVariables.TempLenData[i][j + 4];
                    }
                }
                ActionUtils.showInfoLog("共接收数据：" + WJVariables.RxCount + "包，长度：" + WJVariables.RxLen);
                // Bytes 4 and 5 of the assembled message are compared with fixed values. On a
                // match with listenerflag on, onPlungerUp goes to the wjOBU listener when it is
                // set, or else to the WJBleAPI listener, but never to both.
                if ((WJVariables.RxBuffer[4] & 0x00FF) == 0xC6 && (WJVariables.RxBuffer[5] & 0x00FF) == 0x02) {
                    ActionUtils.showErrorLog("监听到防拆弹起：" + WJVariables.listenerflag);
                    if (WJVariables.listenerflag) { //监听开关
                        if (wjOBU.obuActionListener != null) { //普通页面
                            wjOBU.obuActionListener.onPlungerUp();
                        }else if (WJBleAPI.obuActionListener !=null){
                            WJBleAPI.obuActionListener.onPlungerUp();
                        }
                    }
                }
                // ret 0 marks a fully assembled message, even when no listener fires.
                ret = 0;
            } else {
                //因RxCount!=BleCount而没有解析动作，接收数据不完整
                ret = 1;
            }


        // An incomplete message (ret 1) leaves gBleRecFlag unchanged.
        if (ret == 0) WJVariables.gBleRecFlag = true;
    }





    /**
     * Standard Client Characteristic Configuration descriptor. Writing it asks the peripheral to
     * start sending notifications or indications.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The service that enableService searches. It is static and not final, so reassigning it
     * changes what the next enableService call looks for.
     */
    public static UUID serviceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    /**
     * 确保蓝牙打开后扫描设备
     */
    public void scanBleDevice() {
        ActionUtils.showInfoLog("-->@BleConnectService/scanBleDevice()" + Thread.currentThread().getName());
        // The adapter is fetched lazily because resetBluetoothState sets it to null.
        if (BleCommonVariable.mBluetoothAdapter == null) {
            BleCommonVariable.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Enabling is asynchronous, so the calling thread blocks for 5 s before the scan starts.
        // Results then arrive in scanCallback.
        if (!BleCommonVariable.mBluetoothAdapter.isEnabled()) {
            ActionUtils.showInfoLog("connectDevice Enable mBluetoothAdapter");
            BleCommonVariable.mBluetoothAdapter.enable();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BleCommonVariable.mBluetoothAdapter.startLeScan(scanCallback);
        ActionUtils.showInfoLog("Runing :: Do scanLeDevice...");
    }

    /**
     * 蓝牙连接
     */
    public void connectDevice() {
        if (BleCommonVariable.mBluetoothAdapter == null) {
            BleCommonVariable.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Same enable-and-wait step as scanBleDevice, but with a 3 s pause.
        if (!BleCommonVariable.mBluetoothAdapter.isEnabled()) {
            BleCommonVariable.mBluetoothAdapter.enable();
            ActionUtils.showErrorLog("Runing::Enable BluetoothAdapter!");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Nothing is connected without the device stored by the scan and the context that
        // connectGatt needs.
        if (BleCommonVariable.mDevice == null || BleCommonVariable.mContext == null) {
            ActionUtils.showErrorLog("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
            return;
        }
        ActionUtils.showInfoLog("connecting....");

        //在新线程中建立gatt连接
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // connectGatt runs on a new thread with autoConnect false. The returned handle
                // goes to mBluetoothGatt, which the GATT callbacks and enableService read.
                BleCommonVariable.mBluetoothGatt = BleCommonVariable.mDevice.connectGatt(BleCommonVariable.mContext
                        , false, gattCallback);
            }
        };
        mThread.start();
    }

    /**
     * 启用通知
     */
    public int enableService() {
        // Returns 0 once a notify or indicate subscription has been written, -3 when the matching
        // service yields no usable characteristic, and -1 when no service has serviceUuid.
        // mBluetoothGatt must be non-null, with discovery already complete.
        ActionUtils.showInfoLog("Runing :: Do enableTXNotification() start!");
        List<BluetoothGattService> mServiceList = BleCommonVariable.mBluetoothGatt.getServices();
        int servicescount = mServiceList.size();

        for (BluetoothGattService mService : mServiceList) {
            String ServiceUUID = mService.getUuid().toString();//返回此BluetoothGattService的UUID。
            ActionUtils.showInfoLog("获取到的服务：" + ServiceUUID);
            // mReadCharacteristic is cleared for each service visited, so only the matching
            // service's characteristics can leave it set.
            BleCommonVariable.mReadCharacteristic = null;

            if (mService.getUuid().equals(serviceUuid)) {
                BleCommonVariable.mBluetoothGattService = mService;

                List<BluetoothGattCharacteristic> characteristics = mService.getCharacteristics();
                // count reaches 0 on the last characteristic, which is where a notify
                // characteristic is enabled. If several can notify, the last one in the list is
                // used.
                int count = characteristics.size();
                //寻找读特征
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    count--;
                    String CharacteristicUUID = characteristic.getUuid().toString();
                    ActionUtils.showInfoLog(count + "   获取到的特征：" + CharacteristicUUID);

                    //特征属性
                    int charaProp = characteristic.getProperties();
                    ActionUtils.showInfoLog("获取到特征的属性：" + charaProp);
                    // 0x10 通知，其它属性位不影响
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                        //给监听指定特征
                        BleCommonVariable.mReadCharacteristic = characteristic;
                    }
                    // 0x20 具有 指示 特征   查看是否支持指示
                    if (charaProp == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                        //给监听指定特征
                        BleCommonVariable.mReadCharacteristic = characteristic;

                        // 启动监听接收  读
                        BleCommonVariable.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                        // This branch matches only when INDICATE is the only property bit. It
                        // enables the indication at once and returns, ahead of any notify
                        // characteristic found before or after it.
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        BleCommonVariable.mBluetoothGatt.writeDescriptor(descriptor);

                        ActionUtils.showInfoLog("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;
                    }
                    //最后一个特征时启用通知
                    if (count == 0) {
                        // A subscription needs both the local setCharacteristicNotification call
                        // and the descriptor write to the device.
                        if (BleCommonVariable.mReadCharacteristic != null) {
                            // 启动监听接收  读
                            BleCommonVariable.mBluetoothGatt.setCharacteristicNotification(BleCommonVariable.mReadCharacteristic, true);
                            BluetoothGattDescriptor descriptor = BleCommonVariable.mReadCharacteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BleCommonVariable.mBluetoothGatt.writeDescriptor(descriptor);

                            ActionUtils.showInfoLog("Runing :: Do enableTXNotification() notify end of success!");
                            return 0;
                        }
                    }
                }

                //如果这个服务没有可用的读特征，返回失败
                if (BleCommonVariable.mReadCharacteristic == null) {
                    ActionUtils.showErrorLog("Runing :: Do enableTXNotification() end of fail!");
                    return -3;
                }

            } else {
                // servicescount goes down once for each non-matching service. Reaching 0 means
                // serviceUuid was not offered, which includes an empty service list.
                servicescount--;
            }

        }
        if (servicescount == 0) {
            ActionUtils.showErrorLog("不能发现指定服务： " + serviceUuid.toString());
            ActionUtils.showErrorLog("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
            return -1;
        }
        ActionUtils.showErrorLog("Runing :: Do enableTXNotification() end of fail!");
        return -2;
    }

    @Override
    public void onDestroy() {
        // Stops a running scan and releases the GATT connection before the service is torn down.
        if (BleCommonVariable.mBluetoothAdapter != null) {
            BleCommonVariable.mBluetoothAdapter.stopLeScan(scanCallback);
        }
        resetBluetoothState();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void resetBluetoothState() {

        // The GATT client is closed before its reference is dropped. The adapter is nulled too, so
        // the next scan or connect fetches the default adapter again. isconnecting and
        // mReadCharacteristic are left as they are.
        if (BleCommonVariable.mBluetoothGatt != null) {
            BleCommonVariable.mBluetoothGatt.close();
        }


        BleCommonVariable.mBluetoothGatt = null;
        BleCommonVariable.mBluetoothAdapter = null;
        BleCommonVariable.mDevice = null;
        BleCommonVariable.mService = null;
        BleCommonVariable.mBluetoothGattService = null;
        BleCommonVariable.mWriteCharacteristic = null;
    }


    public class LocalBinder extends Binder {

    }

}
