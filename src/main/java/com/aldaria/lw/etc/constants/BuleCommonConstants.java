/*
 * A second set of shared static Bluetooth LE connection fields. It uses the interface-typed
 * BleService and a ProtocolBean, and adds device id and name matching flags and log flags. Unlike
 * BleCommonVariable, isconnecting starts as true and the connection timeout is 30000.
 */
package com.aldaria.lw.etc.constants;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.lw.etc.bean.ProtocolBean;
import com.aldaria.lw.etc.interfaces.BleService;

import java.util.List;

/**
 * 公共参数类
 */
@SuppressWarnings("ALL")
public class BuleCommonConstants {

    public static BluetoothAdapter mBluetoothAdapter; //获取本地蓝牙适配器
    public static BluetoothDevice mDevice;
    public static boolean conflag = false;
    public static BluetoothGatt mBluetoothGatt;
    public static BleService mBleService;
    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * volatile and initialised to UART_PROFILE_DISCONNECTED (21), so reads on other threads see
     * the latest state.
     */
    public static volatile int mState = UART_PROFILE_DISCONNECTED;
    /**
     * Left null here, unlike the list in WJVariables, so it must be assigned before use.
     */
    public static List<BluetoothDevice> BleListDevice;
    public static String BleName = "";
    public static Context mContext;
    public static boolean isconnecting = true;
    public static BluetoothGattService mBluetoothGattService;
    public static BluetoothGattCharacteristic mWriteCharacteristic;
    public static BluetoothGattCharacteristic mReadCharacteristic;
    public static long conTimeOut = 30000;
    public static ProtocolBean mProtocolBean;
    public static String mDeviceId = "";
    //是否只扫描指定id的设备
    public static boolean isTheConId = false;
    public static String mDeviceName = "";
    public static boolean isTheConName = false;
    public static Boolean isSaveLogI = false;
    public static Boolean isSaveLogW = false;
}
