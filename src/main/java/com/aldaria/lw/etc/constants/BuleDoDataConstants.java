/*
 * Holds the static buffers, counters and flags for receiving BLE frames, plus one preallocated
 * WJStructBean object for each command result type. Every field is static and mutable, so all code
 * using this class shares the same values. Values left by one exchange remain for the next unless
 * other code resets them.
 */
package com.aldaria.lw.etc.constants;

import com.aldaria.lw.etc.bean.WJStructBean;
import com.aldaria.lw.etc.utils.ProtocolUtils;

public class BuleDoDataConstants {
    public static long mTimeOut = 10000;
    /**
     * volatile so that updates to the flag are seen across threads.
     */
    public static volatile boolean gBleRecFlag = false;
    public static int BleCount = 0;
    public static int RxCount = 0;
    public static int BleDataLen = 20;
    /**
     * Each row is ProtocolUtils.getBleLargePackDataLen() plus 20 bytes wide, and there are 16
     * rows. The width is computed once, when the class is initialised.
     */
    public static byte TempLenData[][] = new byte[16][ProtocolUtils.getBleLargePackDataLen() + 20];
    /**
     * Fixed at 1400 bytes, which is larger than the 1024-byte buffers in WJVariables.
     */
    public static byte RxBuffer[] = new byte[1400];
    public static int BleCurrentRevLargeindex = 0;
    /**
     * Starts as true here, while the matching flag in WJVariables starts as false.
     */
    public static boolean isFirstPake = true;
    public static int BleCurrentRevLargeNum = 0;
    public static int BleCurrentRevLargeLen = 0;
    public static int RxLen = 0;
    public static boolean isWX255 = false;

    /**
     * Each object below is created once and reused, so all callers share and overwrite the same
     * instance.
     */
    public static WJStructBean.BLE_REC_VALID_DATA gble_rec_valid_data = new WJStructBean.BLE_REC_VALID_DATA();
    public static WJStructBean.PROG_Enter_Dir gEnter_Dir = new WJStructBean.PROG_Enter_Dir();
    public static WJStructBean.PROG_GetCardInformation gCardInformation = new WJStructBean.PROG_GetCardInformation();
    public static WJStructBean.PROG_LoadCreditGetMac1 gCreditGetMac1 = new WJStructBean.PROG_LoadCreditGetMac1();
    public static WJStructBean.PROG_LoadCreditWriteCard gCreditWriteCard = new WJStructBean.PROG_LoadCreditWriteCard();
    public static WJStructBean.PROG_PIN gPIN = new WJStructBean.PROG_PIN();
    public static WJStructBean.PROG_ReadCardTransactionRecord gCardTransactionRecord = new WJStructBean.PROG_ReadCardTransactionRecord();
    public static WJStructBean.PROG_ReadCardConsumeRecord gCardConsumeRecord = new WJStructBean.PROG_ReadCardConsumeRecord();
    public static WJStructBean.PROG_ReadCardOwnerRecord gCardOwnerRecord = new WJStructBean.PROG_ReadCardOwnerRecord();
    public static WJStructBean.PROG_COSCommand gCOSCommand = new WJStructBean.PROG_COSCommand();
    public static WJStructBean.PROG_GetDeviceInformation gDeviceInformation = new WJStructBean.PROG_GetDeviceInformation();
    public static WJStructBean.PROG_TransCommand gTransCommand = new WJStructBean.PROG_TransCommand();
    public static WJStructBean.PROG_TransMingwenCommand gTransMingwenCommand = new WJStructBean.PROG_TransMingwenCommand();
    public static WJStructBean.PROG_TransMiwenCommand gTransMiwenCommand = new WJStructBean.PROG_TransMiwenCommand();
    public static WJStructBean.PROG_GetDeviceSN gDeviceSN = new WJStructBean.PROG_GetDeviceSN();
    public static WJStructBean.PROG_GetObuRecord gObuRecord = new WJStructBean.PROG_GetObuRecord();
    public static WJStructBean.PROG_GetESAMSysInfo gGetEsamSysInfo = new WJStructBean.PROG_GetESAMSysInfo();
    public static WJStructBean.GetRandome gGetRandom = new WJStructBean.GetRandome();


}
