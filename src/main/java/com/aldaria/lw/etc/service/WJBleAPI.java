/*
 * Wraps a Bluetooth LE device behind a small API for scanning, connecting, disconnecting, passing
 * commands through and reading device information. Most calls go through one static
 * BleCommandExecutor and read or write shared static state in BuleCommonConstants (context,
 * device, adapter, service, conflag, mState, isconnecting) and BuleDoDataConstants (the last
 * decoded reply in gble_rec_valid_data and the parsed gDeviceInformation). Device queries send an
 * instruction with transCommand and then decode gble_rec_valid_data, so the decoding depends on
 * that send having just filled the buffer. The constructor has to run first so the executor and
 * context exist, and connectDevice has to succeed before commands reach the device. Results come
 * back through callbacks or a returned ServiceStatus, where ServiceCode 0 means success.
 */
package com.aldaria.lw.etc.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.aldaria.lw.etc.bean.DataResult;
import com.aldaria.lw.etc.bean.DeviceInformation;
import com.aldaria.lw.etc.bean.Result;
import com.aldaria.lw.etc.bean.ScanDeviceResultCallBack;
import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.bean.callBack;
import com.aldaria.lw.etc.bean.callback;
import com.aldaria.lw.etc.bean.listenStatus;
import com.aldaria.lw.etc.bean.success;
import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.interfaces.BleService;
import com.aldaria.lw.etc.listener.OnObuActionListener;
import com.aldaria.lw.etc.serviceimpl.BleCommandExecutor;
import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.BluetoothUtil;
import com.aldaria.lw.etc.utils.CommonFunct;
import com.aldaria.lw.etc.utils.ProtocolUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Apart from status, all state is static, so every instance shares the same executor, listener
 * thread and context.
 */
public class WJBleAPI {
    public static WJBleAPI wjBleDataAPI;
    /**
     * Shared executor that carries the command traffic and the serviceStatus object that many
     * methods update in place; the first constructor call sets it.
     */
    public static BleCommandExecutor wjbleAPIServiceImpl;
    public static OnObuActionListener obuActionListener;
    public static String Version = "ACME_BLESDK_ANDROID_GZ_QZ_V1.0.1_20240509";

    /**
     * Written only by disconnectDeviceBluetooth, which keeps the executor's last disconnect result
     * here.
     */
    public ServiceStatus status;
    /** The thread that reports the link to the last connectDevice caller's listener. */
    private static Thread listenThread;

    /**
     * Returns the stored instance when there is one; otherwise it builds a new one, and that
     * constructor fills the shared executor and context only if they are still null.
     */
    public static WJBleAPI getInstance(Context mContext) {
        if (wjBleDataAPI == null) {
            return new WJBleAPI(mContext);
        } else {
            return wjBleDataAPI;
        }
    }

    /**
     * The first context passed in is kept, and contexts from later constructions are ignored
     * because mContext is set only while it is null.
     */
    public WJBleAPI(Context mContext) {
        ActionUtil.showLogI("此版本：" + Version);
        if (wjbleAPIServiceImpl == null) {
            wjbleAPIServiceImpl = BleCommandExecutor.getInstance();
        }
        if (BuleCommonConstants.mContext == null) {
            BuleCommonConstants.mContext = mContext;
        }
    }

    /**
     * Prefixes the hex command with "01" and a byte count printed as lowercase hex. Example:
     * "00A40000" has 8 characters, so n = 4 and the result is "010400A40000". An odd-length string
     * loses the half byte in the count, and a count over 255 prints as three or more hex digits,
     * because %02x sets only a minimum width.
     */
    private String processCmd(String cmd) {
        int n = cmd.length() / 2;
        String nByte = String.format("%02x", n);
        String command = "01" + nByte + cmd;
        ActionUtil.showLogI("转换指令：" + command);
        return command;
    }

    /**
     * 扫描蓝牙设备
     */
    public void scanBle(final int timeOut, final ScanDeviceResultCallBack callBack) {

        // A new BluetoothUtil is built on each call from the context stored by the constructor.
        BluetoothUtil bluetooth = new BluetoothUtil(BuleCommonConstants.mContext);
        // The wrapper passes both the scan list and the enable result straight to the caller's
        // callback, unchanged.
        bluetooth.scanBle(timeOut, new ScanDeviceResultCallBack() {

            @Override
            public void onScanResult(ArrayList<BluetoothDevice> list) {
                callBack.onScanResult(list);

            }

            @Override
            public void onIsEnable(Result result) {
                callBack.onIsEnable(result);
            }
        });
    }

    //关闭蓝牙
    public void closBluetooth(callback callBack) {

        // The underlying call is stopScan, whose result is passed on to the caller unchanged.
        BluetoothUtil bluetooth = new BluetoothUtil(BuleCommonConstants.mContext);
        bluetooth.stopScan(new callback() {

            @Override
            public void onCallback(Result result) {
                callBack.onCallback(result);
            }
        });
    }

    //连接设备，并使能服务
    public void connectDevice(BluetoothDevice device, success success, listenStatus listenStatus) {
        if (null != wjbleAPIServiceImpl) {
            ActionUtil.showLogI("/**********Runing::Do connectDevice() start!**************/");
            // Created lazily so that every branch below has a shared status object whose code and
            // info it can set.
            if (wjbleAPIServiceImpl.serviceStatus == null) {
                wjbleAPIServiceImpl.serviceStatus = new ServiceStatus();
            }
            // Every branch assigns this to the executor's shared serviceStatus, so it is the same
            // object that later calls change.
            ServiceStatus status;
            // A null device stops at once with code 20001, and no Bluetooth state is touched.
            if (device == null) {
                ActionUtil.showLogW("device is null");
                wjbleAPIServiceImpl.serviceStatus.setServiceCode(20001);
                wjbleAPIServiceImpl.serviceStatus.setServiceInfo("device is null");
                status = wjbleAPIServiceImpl.serviceStatus;
            } else {
                // The device is stored globally before the state checks; the full connect path
                // later checks mDevice before it scans.
                BuleCommonConstants.mDevice = device;
                // conflag true means the link is up and notifications are already enabled, so code
                // 0 is returned and nothing is sent.
                if (BuleCommonConstants.conflag) {
                    ActionUtil.showLogI("设备已连接");
                    wjbleAPIServiceImpl.serviceStatus.setServiceCode(0);
                    wjbleAPIServiceImpl.serviceStatus.setServiceInfo("Is Connected");
                    status = wjbleAPIServiceImpl.serviceStatus;
                } else if (BuleCommonConstants.mState == BuleCommonConstants.UART_PROFILE_CONNECTED) {
                    // 已连接但服务未使能，只使能服务
                    ActionUtil.showLogW("设备已连接，未使能服务");
                    // enableTXNotification returning 0 counts as success, and conflag follows that
                    // result, so isConnected reports true only from here on.
                    if (BuleCommonConstants.mBleService.enableTXNotification() == 0) {
                        BuleCommonConstants.conflag = true;
                        wjbleAPIServiceImpl.serviceStatus.ServiceCode = 0;
                        wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "connectDevice success!";
                        ActionUtil.showLogW("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                        status = wjbleAPIServiceImpl.serviceStatus;
                    } else {
                        BuleCommonConstants.conflag = false;
                        wjbleAPIServiceImpl.serviceStatus.ServiceCode = -1;
                        wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "connectDevice fail!";
                        ActionUtil.showLogW("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
                        status = wjbleAPIServiceImpl.serviceStatus;
                    }
                } else {
                    // Full connect path: make sure the adapter is on, reset the link flags, scan
                    // for the device and wait for the link.
                    if (BuleCommonConstants.mBluetoothAdapter == null) {
                        BuleCommonConstants.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // BluetoothAdapter.enable() returns before the radio is on, so the fixed 5 s
                    // sleep gives the adapter time to start before scanning.
                    if (!BuleCommonConstants.mBluetoothAdapter.isEnabled()) {
                        ActionUtil.showLogW("connectDevice() Enable mBluetoothAdapter");
                        BuleCommonConstants.mBluetoothAdapter.enable();
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resetting mState means the wait loop below ends only when another thread
                    // sets UART_PROFILE_CONNECTED during this attempt.
                    BuleCommonConstants.conflag = false;
                    BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;
                    ActionUtil.showLogI("Runing::Do scanBleDevice() start!");
                    // isconnecting is the flag the listener thread polls, so clearing it here
                    // starts this attempt as disconnected.
                    BuleCommonConstants.isconnecting = false;
                    if (BuleCommonConstants.mBleService == null) {
                        BuleCommonConstants.mBleService = new BleService();
                    }
                    if (BuleCommonConstants.mDevice != null) {
                        BuleCommonConstants.mBleService.scanBleDevice();
                        // 等待连接状态，超时则停止扫描
                        long startTime = System.currentTimeMillis();
                        boolean timeout = false;
                        // Spins without sleeping until mState becomes connected or conTimeOut
                        // milliseconds have passed since the scan started. The timeout is tested
                        // before the state, so reaching the limit wins even if the state changes
                        // on that same pass.
                        do {
                            if (System.currentTimeMillis() - startTime >= BuleCommonConstants.conTimeOut) {
                                timeout = true;
                                break;
                            }
                        } while (BuleCommonConstants.mState != BuleCommonConstants.UART_PROFILE_CONNECTED);
                        // On timeout the LE scan is stopped with the service's own scanCallback,
                        // followed by a 1 s pause, and code 10003 is reported.
                        if (timeout) {
                            try {
                                BuleCommonConstants.mBluetoothAdapter.stopLeScan(BuleCommonConstants.mBleService.scanCallback);
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BuleCommonConstants.isconnecting = false;
                            wjbleAPIServiceImpl.serviceStatus.setServiceCode(10003);
                            wjbleAPIServiceImpl.serviceStatus.setServiceInfo("Error::扫描设备超时");
                            ActionUtil.showLogW("Error::扫描设备超时");
                            status = wjbleAPIServiceImpl.serviceStatus;
                        } else {
                            ActionUtil.showLogI("连接到Acme设备");
                            // Same notification step and status values as the branch for an
                            // already connected link that lacked notifications.
                            if (BuleCommonConstants.mBleService.enableTXNotification() == 0) {
                                BuleCommonConstants.conflag = true;
                                wjbleAPIServiceImpl.serviceStatus.ServiceCode = 0;
                                wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "connectDevice success!";
                                ActionUtil.showLogI("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                                status = wjbleAPIServiceImpl.serviceStatus;
                            } else {
                                BuleCommonConstants.conflag = false;
                                wjbleAPIServiceImpl.serviceStatus.ServiceCode = -1;
                                wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "connectDevice fail!";
                                ActionUtil.showLogW("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
                                status = wjbleAPIServiceImpl.serviceStatus;
                            }
                        }
                    } else {
                        // Reached only if mDevice has been cleared since it was stored above; it
                        // reports 20002.
                        ActionUtil.showLogW("device or BuleCommonConstants.mDevice is null");
                        wjbleAPIServiceImpl.serviceStatus.setServiceCode(20002);
                        wjbleAPIServiceImpl.serviceStatus.setServiceInfo("device is null");
                        status = wjbleAPIServiceImpl.serviceStatus;
                    }
                }
            }

            // The success callback runs on the caller's thread on every path, failures included,
            // with the code and info of the shared status.
            success.onSuccess(new Result(status.ServiceCode, status.getServiceInfo()));

            // 监听连接状态：连接后通知一次，断开后通知并结束。上一次调用的监听线程先停止
            if (listenThread != null) {
                listenThread.interrupt();
            }
            // A one-element array lets the anonymous Runnable change the flag, because a captured
            // local must be effectively final.
            final boolean[] keepRunning = {true};
            listenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts connected reports so that a link which stays up is reported only
                    // once.
                    int count = 0;
                    // Polls isconnecting every 100 ms. It reports "connected" once, the first time
                    // the flag is seen true. It reports "disconnected" once, the first time the
                    // flag is seen false, and then ends. If the flag is already false at the first
                    // poll, as after a failed connect, the disconnect is reported at once. An
                    // interrupt from a later connectDevice ends it without a report while the link
                    // stays up.
                    while (keepRunning[0]) {
                        // After an interrupt the current pass still finishes, so a false
                        // isconnecting at that moment still sends the disconnected report before
                        // the thread ends.
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            keepRunning[0] = false;
                        }
                        if (BuleCommonConstants.isconnecting) {
                            if (count == 0) {
                                count++;
                                try {
                                    // onListenStatus is declared to throw InterruptedException;
                                    // wrapping it in a RuntimeException ends the listener thread.
                                    listenStatus.onListenStatus(new Result(0, "已连接"));
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            continue;
                        }
                        try {
                            listenStatus.onListenStatus(new Result(-1, "已断开"));
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        keepRunning[0] = false;
                    }
                }
            });
            listenThread.start();
        } else {
            // With no executor, throw null raises a NullPointerException to the caller.
            throw null;
        }
    }

    //断开设备连接
    public void disconnectDevice(callback callBack) {
        if (null != wjbleAPIServiceImpl) {
            ActionUtil.showLogI("/*******************************Runing::Do getDeviceInformation() begin!*****************************/");

            if (wjbleAPIServiceImpl.serviceStatus == null) {
                wjbleAPIServiceImpl.serviceStatus = new ServiceStatus();
            }
            ServiceStatus status = null;
            // The AE command and trailing 01 are framed three ways depending on
            // ProtocolUtils.getProtocolType(): 0, 1, or anything else.
            String instruction;
            if (ProtocolUtils.getProtocolType() == 0) {
                instruction = "AE" + "0100" + "01";
            }
            else if (ProtocolUtils.getProtocolType() == 1) {
                instruction = "AE" + "01" + "01";
            }
            //其他
            else {
                instruction = "AE" + "0400" + "8002" + "01" + "00";
            }

            // transCommand replaces the shared serviceStatus, so the fields set below change that
            // returned object.
            wjbleAPIServiceImpl.serviceStatus = wjbleAPIServiceImpl.transCommand(instruction, "", "");
            // Any non-zero code from transCommand is replaced by 14001, so the caller never sees
            // the executor's own code.
            if (wjbleAPIServiceImpl.serviceStatus.ServiceCode != 0) {
                wjbleAPIServiceImpl.serviceStatus.ServiceCode = 14001;
                wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "transCommand() fail";
                ActionUtil.showLogW("Error::Do transCommand() fail：" + wjbleAPIServiceImpl.serviceStatus.ServiceCode);
                status = wjbleAPIServiceImpl.serviceStatus;
            } else {
                // 解析协议
                status = wjbleAPIServiceImpl.serviceStatus;
                int result;
                // The first byte of the decoded reply decides the outcome: 1 accepts the logical
                // disconnect, and any other value gives 14002.
                if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == 1) {
                    result = 0;
                } else {
                    result = -2;
                }
                if (0 != result) {
                    wjbleAPIServiceImpl.serviceStatus.ServiceCode = 14002;
                    wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "解析逻辑断开指令失败!";
                    ActionUtil.showLogW("Error::Do decode_DisconnectDevice() fail: " + result);
                    status = wjbleAPIServiceImpl.serviceStatus;
                } else {
                    ActionUtil.showLogI("/*******************************Runing::Do disconnectDevice() end!****************************/");
                    status = wjbleAPIServiceImpl.serviceStatus;
                    // status and serviceStatus are the same object here, so these writes also
                    // change the executor's shared status.
                    status.ServiceCode = 0;
                    status.ServiceInfo = "success!";
                }
            }

            // The executor's disconnectDevice runs only after a successful logical disconnect, and
            // its status replaces the earlier one.
            if (status.ServiceCode == 0) {
                status = wjbleAPIServiceImpl.disconnectDevice();
            }


            // Success reports a fixed disconnected text instead of the status info; failures pass
            // on the executor's info.
            if (status.ServiceCode == 0) {
                callBack.onCallback(new Result(status.ServiceCode, "已断连"));
            } else {
                callBack.onCallback(new Result(status.ServiceCode, status.getServiceInfo()));
            }
        } else {
            throw null;
        }
    }

    //断开蓝牙连接
    public void disconnectDeviceBluetooth(callback callBack) {
        // Skips the logical disconnect command and calls the executor's disconnectDevice directly;
        // unlike the other entry points it does no null check on the executor.
        this.status = wjbleAPIServiceImpl.disconnectDevice();
        if (status.ServiceCode == 0) {
            callBack.onCallback(new Result(status.ServiceCode, "已断开"));
        } else {
            callBack.onCallback(new Result(status.ServiceCode, status.getServiceInfo()));
        }
    }

    //透传指令
    public void transCmd(String[] cmds, String type, callBack callBack) {

        String[] results;

        // "10" maps to "A3" and "20" maps to "AC". Any other value, null included, goes to
        // transCommand unchanged, since Objects.equals accepts null.
        if (Objects.equals(type, "10")) {
            type = "A3";
        } else if (Objects.equals(type, "20")) {
            type = "AC";
        }
        // One result slot per command. An empty array sends nothing and reports code 0 with the
        // success text.
        results = new String[cmds.length];
        int code = 0;
        String info = "";

        for (int i = 0; i < cmds.length; i++) {

            // Each command is framed by processCmd and sent with the mapped type and "00", one at
            // a time in array order.
            String cmd = processCmd(cmds[i]);
            ServiceStatus status = wjbleAPIServiceImpl.transCommand(cmd, type, "00");
            // The first four characters of each reply's ServiceInfo are dropped. A ServiceInfo
            // shorter than four characters makes substring throw StringIndexOutOfBoundsException.
            results[i] = status.getServiceInfo().substring(4);

            // Every command is sent even after one fails. A later failure overwrites an earlier
            // one, so code and info describe the last failing command.
            if (status.getServiceCode() != 0) {
                code = status.getServiceCode();
                info = status.getServiceInfo();
            }
        }
        // info keeps the failure text unless every command returned 0.
        if (code == 0)
            info = "执行成功";

        //打印结果字符串
        StringBuilder dataresult = new StringBuilder();
        // The joined string is built only for the log line; the callback gets the array itself.
        for (int i = 0; i < results.length; i++) {
            dataresult.append(results[i]);
            if (i < results.length - 1) {
                dataresult.append(", ");
            }
        }

        ActionUtil.showLogI("结果：" + code + ";数据：" + dataresult);

        // The callback gets the last failure code (or 0), the per-command results in order, and
        // the info text.
        callBack.onCallBack(new DataResult(code, results, info));
    }

    //获取设备信息
    public ServiceStatus getDeviceInfo() {
        // info gathers the decoded fields, but only its Sn value reaches the caller, as
        // ServiceInfo on success.
        DeviceInformation info = new DeviceInformation();
        if (null != wjbleAPIServiceImpl) {
            ActionUtil.showLogI("/*******************************Runing::Do getDeviceInformation() begin!*****************************/");

            if (wjbleAPIServiceImpl.serviceStatus == null) {
                wjbleAPIServiceImpl.serviceStatus = new ServiceStatus();
            }
            ServiceStatus status = null;
            // 获取设备相关信息
            String instruction;
            // The C0 query is framed by protocol type in the same three ways as the disconnect
            // instruction.
            if (ProtocolUtils.getProtocolType() == 0) {
                instruction = "A5" + "0100" + "C0";
            }
            else if (ProtocolUtils.getProtocolType() == 1) {
                instruction = "A5" + "01" + "C0";
            }
            //其他
            else {
                instruction = "A5" + "0400" + "8002" + "C0" + "00";
            }

            wjbleAPIServiceImpl.serviceStatus = wjbleAPIServiceImpl.transCommand(instruction, "", "");
            // As in disconnectDevice, a failed send is reported as 14001 and nothing is decoded.
            if (wjbleAPIServiceImpl.serviceStatus.ServiceCode != 0) {
                wjbleAPIServiceImpl.serviceStatus.ServiceCode = 14001;
                wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "transCommand() fail";
                ActionUtil.showLogW("Error::Do transCommand() fail：" + wjbleAPIServiceImpl.serviceStatus.ServiceCode);
                status = wjbleAPIServiceImpl.serviceStatus;
            } else {
                // 解析协议
                int a;
                // The first reply byte picks the layout. For 0xCC with Length 18: bytes 1–2 are
                // b_Version, byte 3 is b_Battery, bytes 4–11 are b_SN and bytes 12–17 are
                // b_BleMAC. Any other Length under 0xCC gives -1.
                if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xCC) {
                    if (BuleDoDataConstants.gble_rec_valid_data.Length == 18) {
                        int nOffset = 1;
                        int nReadLen = 2;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_Version[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }
                        BuleDoDataConstants.gDeviceInformation.b_Battery = BuleDoDataConstants.gble_rec_valid_data.Content[3];

                        nOffset = 4;
                        nReadLen = 8;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_SN[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }

                        nOffset = 12;
                        nReadLen = 6;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_BleMAC[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }

                        // The name comes from BuleCommonConstants.BleName, not from the reply.
                        info.setDevName(BuleCommonConstants.BleName);
                        info.setDevAddress(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_BleMAC, 6, 0, 6, ""));
                        info.setVersion(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Version, 2, 0, 2, ""));
                        info.setBattery(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Battery));
                        info.setSn(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_SN, 8, 0, 8, ""));

                        // a is reset because the copy loops leave it at their last count, and the
                        // check below treats any non-zero value as a decode failure.
                        a = 0;
                    }
                    else if (BuleDoDataConstants.gble_rec_valid_data.Length == 22) {
                        int nOffset = 1;
                        int nReadLen = 2;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_Version[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }
                        BuleDoDataConstants.gDeviceInformation.b_Battery = BuleDoDataConstants.gble_rec_valid_data.Content[3];

                        nOffset = 4;
                        nReadLen = 8;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_SN[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }

                        nOffset = 12;
                        nReadLen = 6;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_BleMAC[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }

                        nOffset = 18;
                        nReadLen = 4;
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_OBUMAC[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }
                        info.setOBUMAC(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_OBUMAC, 4, 0, 4, ""));

                        info.setDevName(BuleCommonConstants.BleName);
                        info.setDevAddress(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_BleMAC, 6, 0, 6, ""));
                        info.setVersion(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Version, 2, 0, 2, ""));
                        info.setBattery(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Battery));
                        info.setSn(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_SN, 8, 0, 8, ""));
                        a = 0;
                    } else {
                        a = -1;
                    }
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC0) {
                    // Sixteen bytes after the marker are read into b_SN, so b_SN must hold at
                    // least 16 bytes. They are decoded as GBK, and the 16-byte hex string is the
                    // fallback if that charset is unsupported.
                    int nOffset = 1;
                    int nReadLen = 16;
                    for (a = 0; a < nReadLen; a++) {
                        BuleDoDataConstants.gDeviceInformation.b_SN[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                    }
                    try {
                        info.setSn(new String(BuleDoDataConstants.gDeviceInformation.b_SN, "GBK"));
                    } catch (UnsupportedEncodingException e) {
                        info.setSn(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_SN, 16, 0, 16, ""));
                        e.printStackTrace();
                    }
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC1) {

                    // The 2-byte version is put into the Sn slot because only Sn is returned to
                    // the caller.
                    int nOffset = 1;
                    int nReadLen = 2;
                    for (a = 0; a < nReadLen; a++) {
                        BuleDoDataConstants.gDeviceInformation.b_Version[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                    }
                    info.setSn(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Version, 2, 0, 2, ""));
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC2) {
                    BuleDoDataConstants.gDeviceInformation.b_Battery = BuleDoDataConstants.gble_rec_valid_data.Content[1];
                    info.setBattery(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Battery));
                    // The battery level is stored in Obusn too, as only Obusn is returned. Replies
                    // 0xC3 and 0xC4 do not set Obusn, so ServiceInfo gets whatever an unset Obusn
                    // holds.
                    info.setSn(info.getBattery());
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC3) {
                    // 0xC3 and 0xC4 are accepted as success without reading any data.
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC4) {
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == (byte) 0xC5) {
                    // The 6-byte BLE MAC is returned through the Sn slot as 12 hex characters.
                    int nOffset = 1;
                    int nReadLen = 6;
                    for (a = 0; a < nReadLen; a++) {
                        BuleDoDataConstants.gDeviceInformation.b_BleMAC[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                    }
                    info.setSn(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_BleMAC, 6, 0, 6, ""));
                    a = 0;
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == 2) {
                    int nOffset = 2;
                    int nReadLen = BuleDoDataConstants.gble_rec_valid_data.Content[1] & 0xFF;
                    // A count larger than b_SN, or one that runs past the end of Content, fails
                    // with -1 before any copying.
                    if (nReadLen > BuleDoDataConstants.gDeviceInformation.b_SN.length
                            || nOffset + nReadLen > BuleDoDataConstants.gble_rec_valid_data.Content.length) {
                        a = -1;
                    } else {
                        for (a = 0; a < nReadLen; a++) {
                            BuleDoDataConstants.gDeviceInformation.b_SN[a] = BuleDoDataConstants.gble_rec_valid_data.Content[nOffset + a];
                        }
                        // Only the first nReadLen bytes are decoded, with the platform default
                        // charset, so bytes left in b_SN from earlier replies are not included.
                        info.setSn(new String(BuleDoDataConstants.gDeviceInformation.b_SN, 0, nReadLen));
                        a = 0;
                    }
                } else if (BuleDoDataConstants.gble_rec_valid_data.Content[0] == 3) {
                    // In this layout the battery byte is at offset 2, and it is returned through
                    // Sn as hex.
                    BuleDoDataConstants.gDeviceInformation.b_Battery = BuleDoDataConstants.gble_rec_valid_data.Content[2];
                    info.setBattery(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gDeviceInformation.b_Battery));
                    info.setSn(info.getBattery());
                    a = 0;
                } else {
                    // An unrecognised first byte gives -2 and ends as code 14002.
                    a = -2;
                }

                // Any non-zero decode result becomes 14002. The specific -1 or -2 value appears
                // only in the log.
                if (0 != a) {
                    wjbleAPIServiceImpl.serviceStatus.ServiceCode = 14002;
                    wjbleAPIServiceImpl.serviceStatus.ServiceInfo = "decode_GetDeviceInfo() fail!";
                    ActionUtil.showLogW("Error::Do decode_GetDeviceInfo() fail: " + a);
                    status = wjbleAPIServiceImpl.serviceStatus;
                } else {
                    ActionUtil.showLogI("/*******************************Runing::Do getDeviceInformation() end!****************************/");
                    status = wjbleAPIServiceImpl.serviceStatus;
                    status.ServiceCode = 0;
                    status.ServiceInfo = "success!";


                }
            }

            // On success the "success!" text set above is replaced by the decoded Sn value, so
            // ServiceInfo carries the device data.
            if (status.getServiceCode() == 0) {
                status.setServiceInfo(info.getSn());
            }
            return status;
        } else {
            // Same NullPointerException as the other entry points when no executor exists.
            throw null;
        }

    }

    //判断蓝牙是否连接
    public boolean isConnected() {
        // conflag is set true in connectDevice only after enableTXNotification returns 0, so a
        // link in the connected state without notifications reads as false.
        return BuleCommonConstants.conflag;
    }
}
