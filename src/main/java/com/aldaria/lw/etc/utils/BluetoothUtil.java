/*
 * Runs classic Bluetooth discovery and reports nearby devices whose name starts with "ETC-".
 * scanBle checks the adapter, registers mReceiver for found and discovery-finished broadcasts,
 * starts discovery and posts a stop after the given duration on the main looper. mReceiver
 * collects matching devices into foundDevices as they arrive. When discovery finishes, it
 * unregisters itself and passes the filtered list to the stored callback. scanBle, the timeout and
 * both stopScan methods share isScanning to tell whether discovery is still running.
 */
package com.aldaria.lw.etc.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.aldaria.lw.etc.bean.Result;
import com.aldaria.lw.etc.bean.ScanDeviceResultCallBack;
import com.aldaria.lw.etc.bean.callback;

import java.util.ArrayList;

public class BluetoothUtil {

    public Context context;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Nothing in this class clears this list, so results build up over repeated scans on the same
     * instance.
     */
    public ArrayList<BluetoothDevice> foundDevices;
    public ScanDeviceResultCallBack callback;
    public boolean isScanning = false;

    public BluetoothUtil(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.foundDevices = new ArrayList<>();
    }

    /**
     * @param duration      扫描的时长，单位ms
     * @param callBackCheck 回调检查蓝牙状态
     */
    public void scanBle(int duration, ScanDeviceResultCallBack callBackCheck) {
        // If a callback from an earlier scan is still stored, it first gets a copy of the devices
        // found so far. Discovery is then stopped before the new callback takes over.
        if (this.callback != null) {
            this.callback.onScanResult(new ArrayList<>(foundDevices));
            stopScan();
        }
        this.callback = callBackCheck;
        // A missing or disabled adapter reports code -1 and starts nothing.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (callBackCheck != null) {
                callBackCheck.onIsEnable(new Result(-1, "蓝牙状态异常"));
            }
            return;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered on every call and unregisters itself on the
        // discovery-finished broadcast.
        context.registerReceiver(mReceiver, filter);

        // If discovery is already running, it is left alone and isScanning keeps its value, so the
        // timeout only stops a scan this flag marks as running.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
            isScanning = true;
        }

        // 设置扫描超时处理
        Handler handler = new Handler(context.getMainLooper());
        // After duration ms, this stops discovery if it is still running. stopScan checks
        // isScanning again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanning) {
                    stopScan();
                }
            }
        }, duration);
        // Code 0 is reported once discovery is set up, before any device has arrived.
        if (callBackCheck != null) {
            callBackCheck.onIsEnable(new Result(0, "蓝牙状态正常"));
        }
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        String deviceName = device.getName();
                        ActionUtil.showLogI("扫描到设备："+deviceName+",MAC："+device.getAddress());
                        // Null names are skipped, only names starting with ETC- are kept, and
                        // contains() keeps each device out of the list twice.
                        if (deviceName != null && deviceName.startsWith("ETC-")) {
                            synchronized (foundDevices) {
                                if (!foundDevices.contains(device)) {
                                    foundDevices.add(device);
                                }
                            }
                        }
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    isScanning = false;
                    context.unregisterReceiver(mReceiver); // 注销广播接收器

                    if (callback != null) {
                        // 过滤名称以 "ETC-" 开头的设备
                        ArrayList<BluetoothDevice> filteredDevices = new ArrayList<>();
                        for (BluetoothDevice foundDevice : foundDevices) {
                            String foundDeviceName = foundDevice.getName();
                            // Re-filters the collected list, though every entry already passed the
                            // same prefix check when it was added.
                            if (foundDeviceName.startsWith("ETC-")) {
                                filteredDevices.add(foundDevice);
                            }
                        }
                        ActionUtil.showLogI("扫描到设备数量："+filteredDevices.size());
                        callback.onScanResult(filteredDevices);
                    }
                    break;
            }
        }
    };

    /**
     * Cancels discovery only when this instance has marked a scan as running. Otherwise it does
     * nothing.
     */
    public void stopScan() {
        if (isScanning) {
            bluetoothAdapter.cancelDiscovery();
            isScanning = false;
            ActionUtil.showLogI("停止扫描！");
        }
    }

    /**
     * Cancels discovery without checking isScanning and always reports code 0 to the given
     * callback.
     */
    public void stopScan(callback callback) {
        bluetoothAdapter.cancelDiscovery();
        isScanning = false;
        ActionUtil.showLogI("蓝牙搜索已停止！");
        Result result = new Result(0, "蓝牙搜索已停止");
        callback.onCallback(result);
    }
}
