/*
 * Holds shared static buffers, counters and decoded-data objects for receiving and sending BLE
 * frames, together with semaphores for handing work between threads. Every field keeps its value
 * between calls, so values left by one receive sequence are still present for the next reader.
 * Nothing in this class resets them.
 */
package com.aldaria.lw.etc.constantUtils;

import android.bluetooth.BluetoothDevice;

import com.aldaria.lw.etc.dataanalysis.BleValidData;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock0;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock10;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock11;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock12;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock14;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock15;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock1;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock2;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock3;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock4;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock5;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock6;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock7;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock8;
import com.aldaria.lw.etc.dataanalysis.ProgApduBlock9;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class WJVariables {
    public static boolean isFirstPake = false;
    public static int RxLen = 0;
    public static int BleCurrentRevLargeindex = 0;
    public static int BleCurrentRevLargeLen = 0;
    public static int BleCurrentRevLargeNum = 0;
    public static int BleCount = 0;
    public static int RxCount = 0;
    public static int BleDataLen = 15;
    /**
     * 30 rows of 100 bytes each. An index past either bound throws ArrayIndexOutOfBoundsException.
     */
    public static byte TempLenData[][] = new byte[30][100];
    /**
     * Both buffers are fixed at 1024 bytes. Writing a frame longer than that throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte RxBuffer[] = new byte[1024];
    public static byte TxBuffer[] = new byte[1024];
    /**
     * volatile so that a flag set on one thread is visible to another thread polling it.
     */
    public static volatile boolean gBleRecFlag = false;


    /**
     * A plain ArrayList with no synchronization, shared by all callers.
     */
    public static List<BluetoothDevice> BleListDevice = new ArrayList<BluetoothDevice>();

    public static final int SUCCESS = 0;
    public static BleValidData gble_rec_valid_data = new BleValidData();

    public static ProgApduBlock0 g_prog_apdu_b0 = new ProgApduBlock0();
    public static ProgApduBlock1 g_prog_apdu_b1 = new ProgApduBlock1();
    public static ProgApduBlock2 g_prog_apdu_b2 = new ProgApduBlock2();
    public static ProgApduBlock3 g_prog_apdu_b3 = new ProgApduBlock3();
    public static ProgApduBlock4 g_prog_apdu_b4 = new ProgApduBlock4();
    public static ProgApduBlock5 g_prog_apdu_b5 = new ProgApduBlock5();
    public static ProgApduBlock6 g_prog_apdu_b6 = new ProgApduBlock6();
    public static ProgApduBlock7 g_prog_apdu_b7 = new ProgApduBlock7();
    public static ProgApduBlock8 g_prog_apdu_b8 = new ProgApduBlock8();
    public static ProgApduBlock9 g_prog_apdu_b9 = new ProgApduBlock9();
    public static ProgApduBlock10 g_prog_apdu_b10 = new ProgApduBlock10();
    public static ProgApduBlock11 g_prog_apdu_b11 = new ProgApduBlock11();
    public static ProgApduBlock12 g_prog_apdu_b12 = new ProgApduBlock12();
    public static ProgApduBlock14 g_prog_apdu_b14 = new ProgApduBlock14();
    public static ProgApduBlock15 g_prog_apdu_b15 = new ProgApduBlock15();


    /**
     * Both semaphores start with zero permits, so any acquire blocks until other code calls
     * release.
     */
    public static Semaphore semWait = new Semaphore(0);
    public static Semaphore PlungerSem = new Semaphore(0);
    public static boolean listenerflag = true;

    public static int connectType = 0;



}
