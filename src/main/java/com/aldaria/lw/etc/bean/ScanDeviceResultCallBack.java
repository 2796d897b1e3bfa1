package com.aldaria.lw.etc.bean;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * onScanResult passes the devices found so far during a scan. onIsEnable reports whether Bluetooth
 * can be used.
 */
public interface ScanDeviceResultCallBack {
    /**
     * 正在扫描蓝牙设备回调
     * 返回已经搜索到的蓝牙设备
     * @param deviceList 蓝牙列表
     */
    void onScanResult(ArrayList<BluetoothDevice> deviceList);

    /**
     * 是否获取到蓝牙权限回调
     * @param result 设备蓝牙功能是否可用的结果
     */
    void onIsEnable(Result result);

}
