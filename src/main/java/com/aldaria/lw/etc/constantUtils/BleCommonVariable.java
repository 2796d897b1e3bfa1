/*
 * Holds process-wide Bluetooth LE connection state as public static fields: the manager, adapter,
 * GATT link, device, service, context, the write and read characteristics, timeouts and flags. Any
 * code can read or replace these fields directly, so every caller shares one connection.
 */
package com.aldaria.lw.etc.constantUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.aldaria.lw.etc.dataprocess.BleService;

public class BleCommonVariable {

    public static BluetoothManager mBluetoothManager;
    public static BluetoothAdapter mBluetoothAdapter; //获取本地蓝牙适配器
    public static BluetoothGatt mBluetoothGatt;
    public static BluetoothDevice mDevice;
    /**
     * Separate from mBluetoothAdapter above, and starts as null.
     */
    public static BluetoothAdapter mBtAdapter = null;
    public static BleService mService = null;
    public static Context mContext;

    public static String mDeviceId;

    public static boolean conflag = false;
    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;
    public static String BleName = "";

    /**
     * Starts at UART_PROFILE_DISCONNECTED (21). It is volatile so that a write from one thread is
     * seen by reads on other threads.
     */
    public static volatile int mState = UART_PROFILE_DISCONNECTED;

    public static long mTimeOut = 5000;
    public static long mBleTimeOut = 10000;
    public static boolean isconnecting = false;
    public static int isAssignDevice = 1;
    public static BluetoothGattService mBluetoothGattService;
    public static BluetoothGattCharacteristic mWriteCharacteristic;
    public static BluetoothGattCharacteristic mReadCharacteristic;

    public static String mDevname = "";
    public static String BleAddress = "";


}
