/*
 * Drives a Bluetooth LE OBU through a single shared instance whose methods connect, disconnect and
 * exchange command frames, each returning an int status code. Connection and protocol state live
 * in static fields of BleCommonVariable and WJVariables, which every method here reads and writes
 * along with the BleService and BleDataTransfer code they call. Callers connect with one of the
 * ContDev overloads, then issue commands. Each command builds a frame (a leading byte, a two-byte
 * little-endian length, then a command byte and its data) and sends it with
 * BleDataTransfer.sendLargePacket. It then polls WJVariables.gBleRecFlag until a reply arrives or
 * BleCommonVariable.mTimeOut milliseconds pass, and decodes the reply with
 * BleDataTransfer.parseReceivedFrame into WJVariables.gble_rec_valid_data, whose first data byte
 * is checked against the command byte.
 */
package com.aldaria.lw.etc.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constantUtils.WJVariables;
import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.dataprocess.BleDataTransfer;
import com.aldaria.lw.etc.dataprocess.BleService;
import com.aldaria.lw.etc.listener.OnObuActionListener;
import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.ActionUtils;
import com.aldaria.lw.etc.utils.MyParse;

import java.util.Map;

public class wjOBU {

    /**
     * Lazily created singleton, set only inside getInstance while it holds the class lock.
     */
    public static wjOBU instance;

    /**
     * Logs on every call, then under a lock creates the instance once and returns the same object
     * afterwards. The context is stored into BleCommonVariable.mContext only while that field is
     * still null, so a later call with a different context leaves the first one in place.
     */
    public static wjOBU getInstance(Context mContext) {
        ActionUtils.showInfoLog("此版本发布于：2020.08.05，version：V1.1.5.1");
        synchronized (WJBleAPI.class) {
            if (BleCommonVariable.mContext == null) BleCommonVariable.mContext = mContext;
            if (instance == null) {
                instance = new wjOBU();
            }
            return instance;
        }
    }


    /**
     * 日志打印初始化函数
     */
    public void isSaveLog(int ndays, Boolean isSaveLogI,Boolean isSaveLogW){
        BuleCommonConstants.isSaveLogI= isSaveLogI;
        BuleCommonConstants.isSaveLogW= isSaveLogW;
        ActionUtil.checkDeleteLogfile(ndays);
    }





  /**
   * Static holder for the listener given to startObuActionListener; it stays set after
   * stopObuActionListener, which only clears the flag.
   */
  static   public OnObuActionListener obuActionListener;

    /**
     *
     * 函数功能：数据变化监听接口
     *
     * @param obuActionListener
     *
     * @return Void
     */
    public void startObuActionListener(OnObuActionListener obuActionListener) {
        WJBleAPI.obuActionListener = null;
              this.obuActionListener = obuActionListener;
              WJVariables.listenerflag = true;
    }

    /**
     *
     * 函数功能：停止数据变化监听
     *
     * @return Void
     */

    public void stopObuActionListener () {
        // Only lowers the flag; the listener reference is kept, so a later start call replaces it.
        WJVariables.listenerflag = false;
    }






    /**
     *
     * 函数功能：1.连接蓝牙设备，根据给出的蓝牙设备名连接设备，成功后，获取蓝牙地址和蓝牙名称，
     *          2.若给入的设备名称为空则返回设备名不符合要求 -1；
     *          3.若蓝牙已经连接，则直接返回设备已经连接
     *          4.若蓝牙未开启则开启蓝牙
     *          5.连接后，使能服务失败的错误为 -2错误码
     *          6.连接后，使能服务成功，返回 0（成功）
     *
     * @param mDevname  设备蓝牙名称设备名
     * @param map	    输出参数，用户为空即可；
     *
     * @return int
     * 	0:	 设备连接成功
     *  -1:  设备名不符合要求
     *  -2： 设备使能服务失败
     *  -3:  扫描不到指定名称设备
     *
     */
    public int ContDev(String mDevname,Map<String, String>map){
        // Connects to the device named mDevname. Status codes: -1 empty name, 0 already connected
        // or connected, -2 enable failed, -3 scan timed out. On success map gets "mac", "blename"
        // and "bleid", with "mac" and "bleid" both holding BleCommonVariable.BleAddress.
        ActionUtils.showInfoLog("/**********Runing::Do ContDev(String devname, Map<String, String> bleinfo) start!**************/");
        // The device list is emptied before the name check, so even a rejected call clears it.
        WJVariables.BleListDevice.clear();
        if(mDevname == null || mDevname.isEmpty()) {
            return -1;
        }
        // isAssignDevice 1 marks a scan for a named device, unlike the other ContDev overload,
        // which sets it to 0. The name is stored before the conflag check, so it is updated even
        // when the method returns early.
        BleCommonVariable.isAssignDevice = 1;
        BleCommonVariable.mDevname = mDevname;
        // conflag means connected with the service enabled. Returning here leaves map untouched.
        if(BleCommonVariable.conflag ){
            ActionUtils.showInfoLog("设备已连接");
            return 0;
        }


        if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();


        // 20：已连接
        if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_CONNECTED){
            ActionUtils.showErrorLog("设备已连接，未使能服务");
            if(BleCommonVariable.mService.enableService() == 0){
                BleCommonVariable.conflag = true;

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                map.put("mac",BleCommonVariable.BleAddress);
                map.put("blename",BleCommonVariable.BleName);
                map.put("bleid",BleCommonVariable.BleAddress);
                ActionUtils.showInfoLog("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                return 0;
            }
            else{
                BleCommonVariable.conflag = false;
                ActionUtils.showErrorLog("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
                return -2;
            }
        }


        if(BleCommonVariable.mBluetoothAdapter == null) BleCommonVariable.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // If the adapter is off, it is switched on and the caller blocks for a fixed three
        // seconds; enable() is not awaited any other way.
        if (!BleCommonVariable.mBluetoothAdapter.isEnabled()) {
            ActionUtils.showInfoLog("connectDevice Enable mBluetoothAdapter");
            BleCommonVariable.mBluetoothAdapter.enable();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }




        if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();


        // Resets the connection state before scanning, so the wait loop below can only end early
        // once mState is set to UART_PROFILE_CONNECTED again after the scan starts.
        BleCommonVariable.conflag = false;
        // 21：扫描中
        BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_DISCONNECTED;
        BleCommonVariable.isconnecting = false;

        ActionUtils.showInfoLog("Runing::Do scanBleDevice() start!");
        BleCommonVariable.mService.scanBleDevice();

        long startTime = System.currentTimeMillis();

        // Busy-waits without sleeping. Once mTimeOut ms pass with no connection, it stops the LE
        // scan using the service's scanCallback, pauses one second and returns -3.
        while(true) {
            if ((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut) {
                try {
                    BleCommonVariable.mBluetoothAdapter.stopLeScan(BleCommonVariable.mService.scanCallback);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BleCommonVariable.isconnecting = false;
                ActionUtils.showErrorLog("Error::扫描设备超时");
                return -3;
            }
            if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_CONNECTED){
                break;
            }
        }
        ActionUtils.showInfoLog("连接到万集设备");
        // enableService returning 0 means success; any other value leads to -2.
        int ret = BleCommonVariable.mService.enableService();
        ActionUtils.showErrorLog("ret: "+ret);
        if(ret ==0)
        {
            BleCommonVariable.conflag = true;
            map.put("mac",BleCommonVariable.BleAddress);
            map.put("blename",BleCommonVariable.BleName);
            map.put("bleid",BleCommonVariable.BleAddress);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // After a successful enable, a four-byte frame with command byte 0xC0 and length 1 is
            // sent. Its result is not checked and no reply is awaited; only a 200 ms pause follows
            // before returning 0.
            byte[] sdapdu = new byte[4];
            sdapdu[0] = (byte)0x81;
            sdapdu[1] = (byte)0x01;
            sdapdu[2] = (byte)0x00;
            sdapdu[3] = (byte)0xC0;
            BleDataTransfer.sendLargePacket(sdapdu, sdapdu.length);


            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            ActionUtils.showInfoLog("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
            return 0;
        }
        else {
            BleCommonVariable.conflag = false;
            ActionUtils.showErrorLog("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
            return -2;
        }
    }


    /**
     *
     * 函数功能：1.扫描并连接蓝牙设备，成功后，获取OBU信息，
     *          2.若蓝牙已经连接，则直接返回设备已经连接
     *          3.若蓝牙未开启则开启蓝牙
     *          4.已连接但使能服务失败的错误为 -2错误码
     *          5.连接后，使能服务失败返回-5，获取ObuInfo失败，返回-4，成功返回0
     *
     * @param obuinfo	    输出参数，用户为空即可；
     *
     * @return int
     * 	0:	 设备连接成功
     *  -2： 设备使能服务失败
     *  -3:  扫描不到设备
     *  -4:	 GETOBUINFO失败
     *  -5:  连接后设备使能服务失败
     *
     */
    public int ContDev(Map<String, String>obuinfo){
        // Scans for any device (isAssignDevice 0) and, once connected and enabled, reads the OBU
        // information into obuinfo. Status codes: 0 success, -2 enable failed on an already open
        // link, -3 scan timeout, -4 GetObuInfo failed, -5 enable failed after scanning.
        BleCommonVariable.isAssignDevice = 0;
        ActionUtils.showInfoLog("/**********Runing::Do ContDev(String devname, Map<String, String> bleinfo) start!**************/");
        WJVariables.BleListDevice.clear();
        // Returns 0 without touching obuinfo when already connected.
        if(BleCommonVariable.conflag) {
            ActionUtils.showInfoLog("设备已连接");
            return 0;
        }
        if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();

        // On an open but not yet enabled link, only enableService runs. On success it returns 0
        // without calling GetObuInfo, so obuinfo stays empty on that path.
        if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_CONNECTED){
            ActionUtils.showErrorLog("设备已连接，未使能服务");
            if(BleCommonVariable.mService.enableService() == 0){
                BleCommonVariable.conflag = true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ActionUtils.showInfoLog("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                return 0;
            }
            else{
                BleCommonVariable.conflag = false;
                ActionUtils.showErrorLog("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
                return -2;
            }
        }

        if(BleCommonVariable.mBluetoothAdapter == null)  BleCommonVariable.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Same adapter power-up and three-second wait as the named-device overload.
        if (!BleCommonVariable.mBluetoothAdapter.isEnabled()) {
            ActionUtils.showErrorLog("connectDevice Enable mBluetoothAdapter");
            BleCommonVariable.mBluetoothAdapter.enable();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();


        // Clears the state so the loop below waits for a fresh UART_PROFILE_CONNECTED after the
        // scan starts.
        BleCommonVariable.conflag = false;
        BleCommonVariable.mState = BleCommonVariable.UART_PROFILE_DISCONNECTED;
        BleCommonVariable.isconnecting = false;

        ActionUtils.showInfoLog("Runing::Do scanBleDevice() start!");
        BleCommonVariable.mService.scanBleDevice();

        long startTime = System.currentTimeMillis();
        // Polls until connected or until mTimeOut ms pass; a timeout stops the scan and returns
        // -3.
        while(true) {
            if ((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut) {
                try {
                    BleCommonVariable.mBluetoothAdapter.stopLeScan(BleCommonVariable.mService.scanCallback);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BleCommonVariable.isconnecting = false;
                ActionUtils.showErrorLog("Error::扫描设备超时");
                return -3;
            }
            if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_CONNECTED){
                break;
            }
        }
        ActionUtils.showInfoLog("连接到万集设备");
        int ret = BleCommonVariable.mService.enableService();
        ActionUtils.showErrorLog("ret: "+ret);
        if(ret ==0)
        {
            BleCommonVariable.conflag = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The one-second pause above comes before this first command on the new link. Any
            // non-zero GetObuInfo result is collapsed to -4, though conflag stays true, so the
            // link counts as connected.
            int ret2 = GetObuInfo(obuinfo);
            if(ret2!= 0){
                ActionUtils.showInfoLog("/********************RUNNing DO :: ContDev(Map<String, String> obuinfo) GetObuInfo  fail end  ************************/");
                return -4;
            }

            ActionUtils.showInfoLog("/********************RUNNing DO :: ContDev(Map<String, String> obuinfo) conenalbe  and  GetObuInfo success ************************/");
            return ret2;
        }
        else{
            BleCommonVariable.conflag = false;
            ActionUtils.showErrorLog("/********************RUNNing DO :: ContDev(Map<String, String> obuinfo) enable  fail end ************************/");
            return -5;
        }
    }



    /**
     *
     * 函数功能：关闭断开已经连接的OBU设备
     *
     * @return int
     *
     * 	0:	关闭成功
     *  -1:	关闭失败
     */
    public int CloseDev(){
        // Disconnects the GATT link and waits up to one second for the state to show it closed.
        // Returns 0 once mState is UART_PROFILE_DISCONNECTED or mBluetoothGatt is null, and -1 on
        // timeout after resetting the Bluetooth state through BleService.
        ActionUtils.showInfoLog("/***********************Runing::Do CloseDev begin************************/");

        if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();
        if( BleCommonVariable.mService != null){
            // disconnect() is called only when both the adapter and the GATT object exist;
            // otherwise it logs and still enters the wait loop, which ends at once if the GATT is
            // null.
            if(BleCommonVariable.mBluetoothAdapter != null && BleCommonVariable.mBluetoothGatt !=null ) {
                BleCommonVariable.mBluetoothGatt.disconnect();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                ActionUtils.showErrorLog("disconnect BleCommonVariable.mBluetoothGatt == null");
            }


            // The one-second budget starts after the 500 ms pause, so a disconnect can take about
            // 1.5 s in total before -1 is returned.
            long startTime = System.currentTimeMillis();
            while(true){
                if ((System.currentTimeMillis() - startTime) >= 1000) {
                    ActionUtils.showErrorLog("Error:Do disconnectDevice() timeout!");
                    if(BleCommonVariable.mService == null)  BleCommonVariable.mService = new BleService();
                    BleCommonVariable.mService.resetBluetoothState();
                    return -1;
                }

                // Either condition counts as closed; it is a busy loop with no sleep.
                if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_DISCONNECTED || BleCommonVariable.mBluetoothGatt == null)
                    break;
            }

            BleCommonVariable.isconnecting =false;
            ActionUtils.showErrorLog("/***************Runing::Do CloseDev() success!****************/");
            return 0;
        }

        throw null;
    }

    /**
     * 函数功能：获OBU的信息
     *
     * @param obuinfo
     * 			成功时候的返回参数：
     *		   "ver":此字段反馈 OBU 软件版本信息，"V1.1.2"表示主版本号是 1 次版本号是 1 修改版本号是 2；
     *	   	   "batlev"：此字段反馈电池状态：为0时“电量低”，否则“电量正常”
     *	   	   "obuid"：此字段反馈 8 个字节的 OBU 设备号；
     *	   	   "obusn"：此字段反馈 4 个字节的 OBU 流水号；
     *	   	   "newactstate"：此字段反馈 1 个字节的 OBU 管道状态
     *
     * @return  int
     * 			0：返回成功
     *			-1:检查蓝牙没开启
     * 			-3:发送数据失败
     * 			-4:response timeout fail
     * 			-5:解析数据失败
     * 			-6:返回命令帧，数据帧构成不正确
     */
    public int GetObuInfo(Map<String, String> obuinfo){
        // Sends command 0xCC and unpacks the reply into obuinfo under the keys "ver", "batlev",
        // "obuid", "obusn" and "newactstate". Returns 0, or the documented negative codes for
        // Bluetooth off, send failure, timeout, parse failure or a reply of the wrong shape.
        ActionUtils.showInfoLog("/*****************start GetObuInfo(Map<String, String> obuinfo)*****************************/");

        // Clears the receive flag first so a flag left set by an earlier reply cannot end the wait
        // loop before this command's reply arrives.
        WJVariables.gBleRecFlag = false;

        long startTime;
        byte [] ver     =  new byte[2];
        byte  [] batlev =  new byte[1];
        byte[] obuid    =  new byte[8];
        byte[] obusn    =  new byte[4];
        byte[] newactstate =  new byte[1];


        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }


        // Frame: 0x81, then length 1 as the little-endian pair 0x01 0x00, which counts the single
        // command byte 0xCC. Only 4 of the 256 bytes are sent.
        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x81;
        sdapdu[1] = (byte)0x01;
        sdapdu[2] = (byte)0x00;
        sdapdu[3] = (byte)0xCC;
        // The timer starts before sending, so send time counts against mTimeOut.
        startTime = System.currentTimeMillis();



        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, 4)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        // Busy-waits until gBleRecFlag becomes true or mTimeOut ms pass.
        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }



        // The flag is lowered before parsing so the next command starts from a cleared state even
        // if parsing fails.
        WJVariables.gBleRecFlag=false;
        if((ret = BleDataTransfer.parseReceivedFrame())!= 0){
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        // A valid reply is 16 or 17 data bytes starting with 0xCC: bytes 1-2 version, 3 battery,
        // 4-11 obuid, 12-15 serial, and byte 16 the pipe state only when 17 bytes long. Any other
        // length or leading byte gives -6.
        if(((WJVariables.gble_rec_valid_data.dataLength == 16) || (WJVariables.gble_rec_valid_data.dataLength == 17)) && (WJVariables.gble_rec_valid_data.dataBuffer[0] == (byte)0xCC))
        {

            int i;
            for(i=0;i<2;i++)
            {
                ver[i]=WJVariables.gble_rec_valid_data.dataBuffer[1+i];
            }

            for(i=0;i<1;i++)
            {
                batlev[i]=WJVariables.gble_rec_valid_data.dataBuffer[3+i];
            }

            for(i=0;i<8;i++)
            {
                obuid[i]=WJVariables.gble_rec_valid_data.dataBuffer[4+i];
            }

            for(i=0;i<4;i++)
            {
                obusn[i]=WJVariables.gble_rec_valid_data.dataBuffer[12+i];
            }

            if(WJVariables.gble_rec_valid_data.dataLength == 17) {
                for (i = 0; i < 1; i++) {
                    newactstate[i] = WJVariables.gble_rec_valid_data.dataBuffer[16 + i];
                }
            }

            // The major number is the low nibble of ver[0]; minor and revision are the high and
            // low nibbles of ver[1]. For example, bytes 0x01 0x12 give "V1.1.2", and 0xFF 0x34
            // give "V15.3.4".
            obuinfo.put("ver", ("V"+(ver[0]&0x0F)+"."+((ver[1]&0xFF)>>4)+"."+(ver[1]&0x0F)));
            // Only a zero battery byte maps to the low-battery text; every other value maps to the
            // normal text.
            obuinfo.put("batlev", (batlev[0] == 0)?"电量低":"电量正常");
            obuinfo.put("obuid", MyParse.Frame2String(obuid));
            obuinfo.put("obusn", MyParse.Frame2String(obusn));
            // A 16-byte reply stores an empty string rather than leaving the key out, so the key
            // is always present on success.
            if(WJVariables.gble_rec_valid_data.dataLength == 17)obuinfo.put("newactstate",""+newactstate[0]);
            else obuinfo.put("newactstate","");
            ActionUtils.showInfoLog("/*****************end GetObuInfo(Map<String, String> obuinfo)*****************************/");
            return 0;
        }

        return -6;
    }


    /**
     * 函数功能：透传接口，您自己发APDU，然后返回响应数据。
     *
     * @param   I_type ：0 或 1，其他值无效
     **@param  hexrvapdu   透传指令体</br>
     *@param  map :
     * 返回参数：
     *		                "rvapdu"：响应数据，
     *		                "sw"：应答码
     * 返回值：int：
     *		      0：成功解析 ，
     *		      -1 :检测蓝牙是否开启失败
     *		      -2:输入参数无效
     * 			  -3:发送APDU失败
     * 			  -4:response timeout fail
     * 			  -5:解析数据帧失败
     */
    public int SendApdu(int I_type, String hexrvapdu, Map<String, String> map){
        // Wraps a caller-supplied hex APDU in a pass-through frame and splits the reply into
        // "rvapdu" (all but the last two bytes) and "sw" (the last two bytes), both as strings
        // from MyParse.Frame2String. I_type 0 selects command byte 0x10 and 1 selects 0x20; any
        // other value returns -2 after the Bluetooth check.
        ActionUtils.showInfoLog("/*****************start SendApdu(int type, String sdapdu, Map<String, String> receive)*****************************/");

        WJVariables.gBleRecFlag = false;

        long startTime;

        byte [] rvapdu ;
        byte [] sw     ;



        // The hex string is parsed before the Bluetooth check, so parse behaviour on bad input
        // applies even when -1 would follow.
        byte[] rsdapdu = MyParse.Parse(hexrvapdu);

        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }

        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x82;

        if(I_type == 0) sdapdu[1] = (byte)0x10;
        else if(I_type == 1) sdapdu[1] = (byte)0x20;
        else return -2;

        // Little-endian length of the payload. For example, a 300-byte APDU gives 44 then 1 (44 +
        // 1*256 = 300).
        sdapdu[2] = (byte)(rsdapdu.length % 256);
        sdapdu[3] = (byte)(rsdapdu.length / 256);


        // The payload starts at index 4, so the parsed APDU must be at most 252 bytes to fit the
        // 256-byte frame buffer.
        for(int j =0;j<rsdapdu.length;j++)
        {
            sdapdu[4+j] = rsdapdu[j];
        }

        int length = 4+rsdapdu.length;


        startTime = System.currentTimeMillis();


        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, length)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }


        WJVariables.gBleRecFlag=false;
        if ((ret = BleDataTransfer.parseReceivedFrame()) != 0) {
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        // Rejects replies too short to hold the two status bytes, or whose stated length exceeds
        // the buffer, returning -5 before any copy.
        if (WJVariables.gble_rec_valid_data.dataLength < 2
                || WJVariables.gble_rec_valid_data.dataBuffer == null
                || WJVariables.gble_rec_valid_data.dataLength > WJVariables.gble_rec_valid_data.dataBuffer.length) {
            ActionUtils.showErrorLog("Error::analysis fail: invalid data length " + WJVariables.gble_rec_valid_data.dataLength);
            return -5;
        }

        // A reply of n data bytes gives rvapdu of n-2 bytes and sw of bytes n-2 and n-1. For
        // example, a 4-byte reply 0x01 0x02 0x90 0x00 gives rvapdu 0102 and sw 9000. A 2-byte
        // reply gives an empty rvapdu.
        rvapdu = new byte[WJVariables.gble_rec_valid_data.dataLength-2];
        sw     = new byte[2];

        System.arraycopy(WJVariables.gble_rec_valid_data.dataBuffer, 0, rvapdu, 0, WJVariables.gble_rec_valid_data.dataLength-2);
        System.arraycopy(WJVariables.gble_rec_valid_data.dataBuffer, WJVariables.gble_rec_valid_data.dataLength-2, sw, 0, 2);

        String rvapdustr = MyParse.Frame2String(rvapdu);
        String swstr = MyParse.Frame2String(sw);

        map.put("rvapdu",rvapdustr);
        map.put("sw",swstr);
        ActionUtils.showInfoLog("/*****************end SendApdu(int type, String sdapdu, Map<String, String> receive)*****************************/");
        return 0;
    }





    /**
     * 函数功能：蓝牙认证接口：将源数据和4个字节的MAC传到OBU，OBU返回数据检查。
     *
     *@param hexsrcobuid   源数据（十六进制字符串）
     *@param inlength     源数据十六进制字符串的长度
     *@param hexsrcdata   4个字节的MAC（十六进制字符串）
     *
     * 返回值：int：
     *		    0：成功解析 ，
     *		    -1:检测蓝牙是否开启失败
     *		    -2:源数据长度与inlength/2不符
     *		    -3:发送数据失败
     *		    -4:response timeout fail
     *		    -5:解析数据失败
     *		    -6:返回数据帧构造不对
     */
    public int IntAuthObu(String hexsrcobuid, int inlength, String hexsrcdata){
        // Sends command 0xC5 carrying the source bytes followed by four MAC bytes. Success needs
        // only the reply's first data byte to be 0xC5; no other reply content is examined.
        ActionUtils.showInfoLog("/*****************start IntAuthObu(String src, int len, String mac)*****************************/");

        WJVariables.gBleRecFlag = false;

        long startTime;
        int length;

        // inlength counts hex characters, so it is halved to get bytes. The length field covers
        // the command byte, the sub-length byte, the data and the 4 MAC bytes. For example,
        // inlength 16 gives datalen 8, length field 14 and sub-length 12.
        int datalen = inlength/2;
        length = datalen+2+4;

        byte[] srcobuid = MyParse.Parse(hexsrcobuid);
        byte[] srcdata = MyParse.Parse(hexsrcdata);

        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }

        // Only the source data length is checked. hexsrcdata must decode to at least 4 bytes,
        // since exactly 4 are copied from it.
        if(srcobuid.length != datalen){
            return -2;
        }


        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x84;
        sdapdu[1] = (byte)length;
        sdapdu[2] = (byte)(length >> 8);
        sdapdu[3] = (byte)0xC5;
        // Inner length byte: the source data plus the 4 MAC bytes.
        sdapdu[4] = (byte)(datalen+4);

        for(int j =0;j<datalen;j++)
        {
            sdapdu[5+j] = srcobuid[j];
        }

        for(int j =0;j<4;j++)
        {
            sdapdu[5+datalen+j] = srcdata[j];
        }
        // Recomputed as the total bytes to send, the header included. With datalen 8 this is 17;
        // datalen must stay at or below 247 to fit the 256-byte buffer.
        length = 5+datalen+4;
        startTime = System.currentTimeMillis();

        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, length)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }


        WJVariables.gBleRecFlag=false;
        if ((ret = BleDataTransfer.parseReceivedFrame()) != 0) {
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        if(WJVariables.gble_rec_valid_data.dataBuffer[0] != (byte)0xC5)
        {
            return -6;
        }
        ActionUtils.showInfoLog("/*****************end IntAuthObu(String src, int len, String mac)*****************************/");
        return 0;
    }


    /**
     * 函数功能：获取OBU 当前管道信息
     *
     * @return   ：int
     *                  0 或 1: 当前管道的状态
     *                  -1: 检测蓝牙模块没开启
     * 			        -3: 发送数据失败
     * 			        -4: response timeout fail
     * 			        -5: 解析数据失败
     *                  -6: 返回数据帧构造不对
     */
    public  int GetActState(){
        // Sends command 0xC6 and returns the pipe state, 0 or 1, taken from the reply's second
        // data byte. A reply not starting with 0xC6, or with any other state value, gives -6.
        ActionUtils.showInfoLog("/*****************start GetActState()*****************************/");

        WJVariables.gBleRecFlag = false;

        int length = 0;
        long startTime;

        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }

        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x81;
        sdapdu[1] = (byte)0x01;
        sdapdu[2] = (byte)0x00;
        // Four-byte frame with length 1, covering only the command byte.
        sdapdu[3] = (byte)0xC6;

        length = 4;

        startTime = System.currentTimeMillis();


        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, length)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }


        WJVariables.gBleRecFlag=false;
        if ((ret = BleDataTransfer.parseReceivedFrame()) != 0) {
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        if((WJVariables.gble_rec_valid_data.dataBuffer[0] == (byte)0xC6) && ((WJVariables.gble_rec_valid_data.dataBuffer[1] == 0) || (WJVariables.gble_rec_valid_data.dataBuffer[1] == 1)))
        {
            // Masked to an unsigned value; the check above already limits it to 0 or 1, so the
            // result cannot be confused with the negative error codes.
            ret = WJVariables.gble_rec_valid_data.dataBuffer[1]&0xFF;
            ActionUtils.showInfoLog("/*****************end UpNewPipe(int I_state)*****************************/");
            return ret;
        }

        return -6;
    }


    /**
     * 函数功能：灯控命令接口
     *
     * @param I_type 0 或 1
     * @param I_lightnum 控制的灯
     *@return   int
     *                  0: 成功
     * 			        -3: 发送数据失败
     * 			        -4: response timeout fail
     * 			        -5: 解析数据失败
     *                  -6: 返回报文不对
     *                  -1:其他错误
     *
     */
    public  int LightAct(int I_type,int I_lightnum){
        // Sends a light-control command for light I_lightnum. An invalid type or a negative light
        // number returns -1, the same code as Bluetooth being off.
        ActionUtils.showInfoLog("/*****************start LightAct(int I_type, int I_lightnum)*****************************/");

        WJVariables.gBleRecFlag = false;

        int length = 0;
        long startTime;

        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }

        if((I_type == 1) || (I_type == 0)){
        }
        else
            return -1;

        if(I_lightnum < 0) return -1;

        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x87;
        sdapdu[1] = (byte)0x02;
        sdapdu[2] = (byte)0x00;
        // I_type picks the command byte: 0 gives 0xC1 and 1 gives 0xC2.
        sdapdu[3] = (byte)(0xC1+I_type);
        // Only the low 8 bits are sent, so 256 is sent as 0 and 257 as 1.
        sdapdu[4] = (byte)I_lightnum;


        length = 5;

        startTime = System.currentTimeMillis();


        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, length)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }


        WJVariables.gBleRecFlag=false;
        if ((ret = BleDataTransfer.parseReceivedFrame()) != 0) {
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        // Either light reply byte is accepted, whichever command was sent.
        if((WJVariables.gble_rec_valid_data.dataBuffer[0] == (byte)0xC1) || (WJVariables.gble_rec_valid_data.dataBuffer[0] == (byte)0xC2))
        {
            ActionUtils.showInfoLog("/*****************end LightAct(int I_type, int I_lightnum)*****************************/");
            return 0;
        }

        return -6;
    }


    /**
     * 函数功能：新管道的打开和关闭
     * @param I_state
     * @return：Int       0:功能正确执行
     *                  -1: 检测蓝牙模块没开启
     *                  -3: 发送数据失败
     *                  -4: response timeout fail
     *                  -5: 解析数据失败
     *                  -6: 返回数据帧构造不对
     */
    public int UpNewPipe(int I_state){
        // Sends command 0xC7 with I_state as its single data byte and returns 0 when the reply
        // starts with 0xC7. I_state is not range-checked; only its low 8 bits are sent.
        ActionUtils.showInfoLog("/*****************start UpNewPipe(int I_state)*****************************/");

        WJVariables.gBleRecFlag = false;

        int length = 0;
        long startTime;

        //检查蓝牙是否开启
        if(!ActionUtils.getcheck()){
            return -1;
        }

        byte sdapdu[] = new byte[256];
        sdapdu[0] = (byte)0x81;
        sdapdu[1] = (byte)0x02;
        sdapdu[2] = (byte)0x00;
        sdapdu[3] = (byte)0xC7;
        // Length field 2 covers the command byte and this state byte.
        sdapdu[4] = (byte)I_state;

        length = 5;

        startTime = System.currentTimeMillis();


        //发送数据
        int ret ;
        if((ret = BleDataTransfer.sendLargePacket(sdapdu, length)) !=0 )
        {
            ActionUtils.showErrorLog("Error::Do send data fail: " + ret);
            return -3;
        }

        while(true)
        {
            if((System.currentTimeMillis() - startTime) >= BleCommonVariable.mTimeOut){
                ActionUtils.showErrorLog("Error::response timeout fail!");
                return -4;
            }

            if(WJVariables.gBleRecFlag)
            {
                break;
            }
        }


        WJVariables.gBleRecFlag=false;
        if ((ret = BleDataTransfer.parseReceivedFrame()) != 0) {
            ActionUtils.showErrorLog("Error::analysis fail: " + ret);
            return -5;
        }

        // Only the echoed command byte is checked; the state the device reports back is not
        // compared with I_state.
        if(WJVariables.gble_rec_valid_data.dataBuffer[0] == (byte)0xC7)
        {
            ActionUtils.showInfoLog("/*****************end UpNewPipe(int I_state)*****************************/");
            return 0;
        }

        return -6;
    }

}
