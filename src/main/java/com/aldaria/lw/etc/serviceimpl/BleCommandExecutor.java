/*
 * Sends one hex command to a Bluetooth LE device and decodes its reply, keeping all link and
 * receive state in static fields imported from BuleCommonConstants and BuleDoDataConstants rather
 * than in this object. transCommand optionally regroups TPDU records and wraps the bytes in a
 * channel header. It then resets the shared receive buffers, cuts the frame into packets shaped by
 * ProtocolUtils.getProtocolType() and hands each packet to BleDataTransfer.sendInChunks. Next it
 * spins until gBleRecFlag turns true or mTimeOut elapses, and bleServiceRxResData decodes RxBuffer
 * into gble_rec_valid_data; when both channel and sub-channel are given, check9000Status then
 * checks the reply. disconnectDevice requests a GATT disconnect, polls mState for up to one second
 * and closes the GATT on timeout, and both methods report through the same reused serviceStatus
 * object.
 */
package com.aldaria.lw.etc.serviceimpl;

import static com.aldaria.lw.etc.constants.BuleCommonConstants.UART_PROFILE_DISCONNECTED;
import static com.aldaria.lw.etc.constants.BuleCommonConstants.isconnecting;
import static com.aldaria.lw.etc.constants.BuleCommonConstants.mBleService;
import static com.aldaria.lw.etc.constants.BuleCommonConstants.mBluetoothAdapter;
import static com.aldaria.lw.etc.constants.BuleCommonConstants.mBluetoothGatt;
import static com.aldaria.lw.etc.constants.BuleCommonConstants.mState;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.BleCurrentRevLargeLen;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.BleCurrentRevLargeindex;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.RxBuffer;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.RxCount;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.RxLen;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.TempLenData;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.gBleRecFlag;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.gble_rec_valid_data;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.isFirstPake;
import static com.aldaria.lw.etc.constants.BuleDoDataConstants.mTimeOut;

import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.dataprocess.BleDataTransfer;
import com.aldaria.lw.etc.interfaces.BleService;
import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.CommonFunct;
import com.aldaria.lw.etc.utils.MyParse;
import com.aldaria.lw.etc.utils.ProtocolUtils;

/**
 * 传输数据类
 */
public class BleCommandExecutor {

    /**
     * Each call builds a new instance, so serviceStatus belongs to that instance. The connection
     * and receive state the methods use is static and shared by every instance.
     */
    public static BleCommandExecutor getInstance() {
        return new BleCommandExecutor();
    }

    /**
     * Created lazily by either method and then reused: each call overwrites and returns the same
     * object, so a result kept from an earlier call on this instance changes on the next call.
     */
    public ServiceStatus serviceStatus;

    /**
     * Returns code 0 with "disconnect success" once mState equals UART_PROFILE_DISCONNECTED or
     * mBluetoothGatt is null within 1000 ms. Otherwise it calls closeGatt and returns code 30001
     * with "disconnect timeout". The wait succeeds on its first check if the link already shows as
     * down.
     */
    public ServiceStatus disconnectDevice() {
        ActionUtil.showLogI("/***************************Runing::Do disconnectDevice() begin!*******************/");
        if (serviceStatus == null) {
            serviceStatus = new ServiceStatus();
        }

        // Ensured here so the timeout path below has a BleService to call closeGatt on.
        if (mBleService == null) {
            mBleService = new BleService();
        }
        try {
            // A disconnect is requested only when both adapter and GATT exist; with no GATT the
            // wait below succeeds on its first check.
            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                ActionUtil.showLogI("Runing :: Do disconnect()");
                mBluetoothGatt.disconnect();
            } else {
                ActionUtil.showLogI("Runing :: Do disconnect() return");
            }
        } catch (Exception e) {
            // A failing disconnect() is only printed; the method still waits and may fall through
            // to closeGatt.
            e.printStackTrace();
        }
        long lOldTM = System.currentTimeMillis();
        // Busy-wait with no sleep: it holds the calling thread for up to one second and ends early
        // only if mState or mBluetoothGatt already shows the link as down or changes while it
        // spins.
        while (System.currentTimeMillis() - lOldTM < 1000L) {// 超时时间1秒
            if (mState == UART_PROFILE_DISCONNECTED || mBluetoothGatt == null) {
                // isconnecting is cleared only on this success path; the timeout path leaves it as
                // it was.
                isconnecting = false;
                ActionUtil.showLogW("Runing::Do disconnectDevice() success!");
                serviceStatus.setServiceCode(0);
                serviceStatus.setServiceInfo("disconnect success");
                ActionUtil.showLogI("/*****************Runing::Do disconnectDevice() disconnectDevice success**********************/");
                return serviceStatus;
            }

        }
        serviceStatus.setServiceCode(30001);
        serviceStatus.setServiceInfo("disconnect timeout");
        ActionUtil.showLogW("Error:Do disconnectDevice() timeout!");
        if (null== mBleService)
            mBleService = new BleService();
        // Closing the GATT does not change the result: the caller still receives 30001.
        mBleService.closeGatt();

        return serviceStatus;
    }


    /**
     * ServiceCode results: -1 when ActionUtil.getCheck() fails, -2 for any parameter or send
     * error, -3 when no reply arrives within mTimeOut ms, -4 when the reply cannot be parsed and
     * -5 when check9000Status rejects it. On success the code is 0 and ServiceInfo holds the
     * reply's hex. channel and subChannel are compared with equals, so neither may be null.
     */
    public ServiceStatus transCommand(String cmd, String channel, String subChannel) {
        ActionUtil.showLogI("/************************Runing::Do transCommand() begin!*****************************/");
        byte[] tempData = null;
        // Cleared before sending so that a flag left true by an earlier reply cannot end the wait
        // below before this command's reply.
        gBleRecFlag = false;

        if (serviceStatus == null) {
            serviceStatus = new ServiceStatus();
        }

        String data = cmd;
        if (!ActionUtil.getCheck()) {
            serviceStatus.ServiceCode = -1;
            serviceStatus.ServiceInfo = "蓝牙状态getCheck() fail";
            ActionUtil.showLogW("Error::Do ActionUtil.getCheck() return false!");
            return serviceStatus;
        }
        // Taken before framing and sending, so mTimeOut bounds the whole exchange, not just the
        // wait for the reply.
        long lOldTM = System.currentTimeMillis();
      /*
       * 	TPDU处理方式------------------------
      */

        if (!ProtocolUtils.isTPDU()) {
            // When isTPDU() is false, the hex is read as records of a type byte (1 to 5), a length
            // byte and that many data bytes. Each record lands in slot type-1, and a repeated type
            // overwrites its slot. The rebuild writes the last type seen, then slots 1 up to that
            // type in order. Example: 01 02 AA BB 02 01 CC becomes 02 02 AA BB 01 CC. A type
            // outside 1 to 5, or a length from 21 to 127, throws ArrayIndexOutOfBoundsException.
            byte cmdTPDU_type = 0;
            byte cmdTPDU_LEN[] = new byte[5];
            byte cmdTPDU_DATA[][] = new byte[5][20];
            int cmdTPDU_count = 0;
            byte[] cmd_byte = MyParse.str2bytes(data);
            int dataLen = cmd_byte.length;
            // Holds the type byte and five records of a length byte and up to 20 bytes.
            byte[] cmdTPDU_TMP = new byte[1 + 5 * 21];
            byte[] cmdTPDU = null;
            String cmdTPDU_Str = "";

            for (int i = 0; i < dataLen;) {
                cmdTPDU_type = cmd_byte[i++];
                // The length byte is signed, so a value above 0x7F is negative: no data bytes are
                // read for that record and the next byte is taken as a type.
                cmdTPDU_LEN[cmdTPDU_type - 1] = cmd_byte[i++];
                for (int j = 0; j < cmdTPDU_LEN[cmdTPDU_type - 1]; j++) {
                    cmdTPDU_DATA[cmdTPDU_type - 1][j] = cmd_byte[i++];
                }
            }
            cmdTPDU_TMP[cmdTPDU_count++] = cmdTPDU_type;
            // Every slot from 1 up to the last type is written, so a type that never appeared is
            // emitted with a 00 length, while a record whose type is above the last one seen is
            // dropped. Example: 02 01 CC 01 01 DD gives 01 01 DD.
            for (int t = 0; t < cmdTPDU_type; t++) {
                cmdTPDU_TMP[cmdTPDU_count++] = cmdTPDU_LEN[t];
                for (int k = 0; k < cmdTPDU_LEN[t]; k++) {
                    cmdTPDU_TMP[cmdTPDU_count++] = cmdTPDU_DATA[t][k];
                }
            }
            cmdTPDU = new byte[cmdTPDU_count];
            System.arraycopy(cmdTPDU_TMP, 0, cmdTPDU, 0, cmdTPDU_count);
            cmdTPDU_Str = MyParse.Frame2String(cmdTPDU);
            data = cmdTPDU_Str;
            ActionUtil.showLogI("cmdTPDU_Str = " + cmdTPDU_Str);
        }

        int status = 0;

        // 1、数据校验
        if (data.equals("") || data.length() % 2 != 0) {
            // Each byte needs two hex digits, so empty or odd-length data fails with -1, which the
            // caller sees as ServiceCode -2.
            status = -1;
            ActionUtil.showLogW("ERROR :: parameter is error!");
        } else {
            // 2、数据封装
            if (channel.equals("") && subChannel.equals("")) {
                // With no channel and no sub-channel the bytes are sent as they are, without a
                // header.
                tempData = MyParse.str2bytes(data);
            } else if (!channel.equals("") && subChannel.equals("")) {
                // Header: the channel byte, then the payload length as two bytes, low byte first.
                // Example: a 5-byte payload on 84 gives 84 05 00 followed by the payload. The
                // length-prefixed frame is built only when isTLV() is false; otherwise the hex is
                // taken as already formatted.
                if (channel.equals("84") || channel.equals("A6")) {
                    // 把数据修改为TLV的格式
                    byte[] TLVData;
                    if (!ProtocolUtils.isTLV()) {
                        TLVData = BleDataTransfer.buildLengthPrefixedFrame(data);
                    } else {
                        TLVData = MyParse.str2bytes(data);
                    }
                    int DataLen = TLVData.length;
                    byte[] DataType = MyParse.str2bytes(channel);

                    tempData = new byte[DataLen + 3];
                    tempData[0] = DataType[0];
                    tempData[1] = (byte) (DataLen & 0xFF);
                    tempData[2] = (byte) ((DataLen >> 8) & 0xFF);
                    System.arraycopy(TLVData, 0, tempData, 3, DataLen);
                    ActionUtil.showLogI("ETC_CMD=" + MyParse.Frame2String(tempData));
                } else if (channel.equals("A1")) {
                    // 把数据修改为TLV的格式
                    byte[] TLVData;
                    if (!ProtocolUtils.isTLV()) {
                        TLVData = BleDataTransfer.buildLengthPrefixedFrame(data);
                    } else {
                        TLVData = MyParse.str2bytes(data);
                    }

                    int DataLen = TLVData.length;
                    byte[] DataType = MyParse.str2bytes(channel);

                    // Six-byte header: A1, the low byte of the length plus 3, the high byte of the
                    // length, 80 81, then the low byte of the length. Example: 10 payload bytes
                    // give A1 0D 00 80 81 0A; the +3 matches the three bytes 80 81 0A that precede
                    // the payload.
                    tempData = new byte[DataLen + 6];
                    tempData[0] = DataType[0];
                    tempData[1] = (byte) ((DataLen + 3) & 0xFF);
                    tempData[2] = (byte) ((DataLen >> 8) & 0xFF);

                    tempData[3] = (byte) 0x80;
                    tempData[4] = (byte) 0x81;

                    tempData[5] = (byte) (DataLen & 0xFF);
                    System.arraycopy(TLVData, 0, tempData, 6, DataLen);
                    ActionUtil.showLogI("ETC_CMD=" + MyParse.Frame2String(tempData));
                } else {
                    // Any other single channel is rejected with -2, which is reported as
                    // ServiceCode -2 as well.
                    status = -2;
                    ActionUtil.showLogW("ERROR :: the channel of parameter is undiscovered");
                }
            } else {
                // Unlike the one-channel branches, the length-prefixed payload is built here when
                // isTLV() is true. A sub-channel without a channel matches none of the channels.
                if (channel.equals("82") || channel.equals("C2") || channel.equals("A3") || channel.equals("A0") || channel.equals("A4")
                        || channel.equals("AC") || channel.equals("AE") || channel.equals("A8")) {
                    byte[] TLVData;
                    if (ProtocolUtils.isTLV()) {
                        TLVData = BleDataTransfer.buildLengthPrefixedFrame(data);
                    } else {
                        TLVData = MyParse.str2bytes(data);
                    }
                    int DataLen = TLVData.length;
                    byte[] DataType = MyParse.str2bytes(channel);
                    byte[] DataSubType = MyParse.str2bytes(subChannel);

                    // Four-byte header: channel, sub-channel, then the payload length, low byte
                    // first. Example: 300 payload bytes (0x012C) on 82 give 82, the sub-channel
                    // byte, then 2C 01. Only the first byte of each channel string is used.
                    tempData = new byte[DataLen + 4];
                    tempData[0] = DataType[0];
                    tempData[1] = DataSubType[0];
                    tempData[2] = (byte) (DataLen & 0xFF);
                    tempData[3] = (byte) ((DataLen >> 8) & 0xFF);
                    System.arraycopy(TLVData, 0, tempData, 4, DataLen);
                    ActionUtil.showLogI("ETC_CMD=" + MyParse.Frame2String(tempData));
                } else {
                    status = -3;
                    ActionUtil.showLogW("ERROR :: the channel of parameter is undiscovered");
                }
            }

            if (status == 0) {
                // Only an empty tempData can reach the -4 branch here.
                int DataLen = tempData.length;
                if (DataLen <= 0) {
                    status = -4;
                    ActionUtil.showLogW("ERROR :: tempData.length is <= 0");
                } else {
                    // 3、初始化变量
                    BuleDoDataConstants.BleCount = 0;// 蓝牙收包计数
                    // The shared receive counters and flags, BleCount on the line above included,
                    // are reset here, before the first packet of this command is sent.
                    RxCount = 0;
                    BleCurrentRevLargeindex = 0;
                    BleCurrentRevLargeLen = 0;

                    isFirstPake = true;

                    // Fills 16 rows of getBleLargePackDataLen() + 20 bytes with 0xFF; TempLenData
                    // must be at least that large or this throws.
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j < ProtocolUtils.getBleLargePackDataLen() + 20; j++) {
                            TempLenData[i][j] = (byte) 0xFF;
                        }
                    }

                    // RxBuffer and gble_rec_valid_data.Content are pre-filled with 0xFF for 1400
                    // bytes. Any part of Content that a parse branch does not copy therefore still
                    // reads as 0xFF afterwards.
                    for (int i = 0; i < 1400; i++) {
                        RxBuffer[i] = (byte) 0xFF;
                        gble_rec_valid_data.Content[i] = (byte) 0xFF;
                    }


                    // 蓝牙发送数据
                    switch (ProtocolUtils.getProtocolType()) {
                        // Protocol 0 packet: 50, two frame-number bytes, a data length, up to
                        // getBleLargePackDataLen() data bytes, then an XOR of every byte before
                        // it. The first packet carries 80 and the packet count; later packets
                        // carry the packet number big-endian. Example with a pack length of 100
                        // and 250 bytes: three packets of 100, 100 and 50 bytes, numbered 80 03,
                        // 00 02 and 00 03.
                        case 0: {
                            int SendCount = 1;
                            int index = 0;
                            // Sized for STX, two frame-number bytes, the length byte, a full data
                            // chunk and the XOR byte.
                            byte[] ble_send_buff = new byte[ProtocolUtils.getBleLargePackDataLen() + 5];
                            // Ceiling division; DataLen is positive here, so at least one packet
                            // is sent.
                            int BlePackageCount = DataLen / ProtocolUtils.getBleLargePackDataLen();
                            if (DataLen % ProtocolUtils.getBleLargePackDataLen() != 0)
                                BlePackageCount++;

                            while (BlePackageCount >= SendCount) {
                                int ble_send_len = 0;
                                // 下面开始处理 BufferArray 拿去发送
                                byte ble_crc = 0;
                                ble_send_buff[ble_send_len++] = 0x50;//STX
                                if (SendCount == 1)//帧号
                                {
                                    ble_send_buff[ble_send_len++] = (byte) 0x80;
                                    ble_send_buff[ble_send_len++] = (byte) BlePackageCount;
                                } else {
                                    ble_send_buff[ble_send_len++] = (byte) (SendCount >> 8);
                                    ble_send_buff[ble_send_len++] = (byte) (SendCount & 0x00FF);
                                }
                                // 填充数据包长度
                                if (DataLen < (index + ProtocolUtils.getBleLargePackDataLen())) {
                                    // Only the tail is shorter than a full chunk. When DataLen is
                                    // an exact multiple, the last packet goes through the else
                                    // branch with a full length.
                                    ble_send_buff[ble_send_len++] = (byte) (DataLen - index);// 数据域长度 tlen
                                    System.arraycopy(tempData, index, ble_send_buff, ble_send_len, (DataLen - index));
                                    ble_send_len += (DataLen - index);// 数据包总长度(5+数据包数据域长度)
                                } else {
                                    ble_send_buff[ble_send_len++] = (byte) ProtocolUtils.getBleLargePackDataLen();// tlen
                                    System.arraycopy(tempData, index, ble_send_buff, ble_send_len, ProtocolUtils.getBleLargePackDataLen());
                                    ble_send_len += ProtocolUtils.getBleLargePackDataLen();// 数据包总长度(5+数据包数据域长度)
                                }
                                // 填充校验位
                                for (int i = 0; i < ble_send_len; i++)
                                    ble_crc ^= ble_send_buff[i];
                                // Here the XOR starts at index 0 and so covers the 50 start byte,
                                // unlike the default framing.
                                ble_send_buff[ble_send_len++] = ble_crc;//CRC校验
                                // A non-zero result stops the remaining packets; it is reported as
                                // a send failure after the switch.
                                status = BleDataTransfer.sendInChunks(ble_send_buff, ble_send_len);// 每一次发送数据包
                                if (status != 0) {
                                    break;
                                }
                                // index steps by a full chunk even after the short tail; the loop
                                // ends on the packet count, not on index.
                                index += ProtocolUtils.getBleLargePackDataLen();
                                SendCount++;
                            }
                            break;
                        }

                        // Other protocol types: an inner frame of 33, a version byte 01 (left out
                        // for protocol 2), one frame-number byte, the data length, the data, then
                        // an XOR that skips the 33. Each inner frame is then wrapped in its own
                        // outer frame.
                        default: {
                            /*
                             * 大数据发送
                             */
                            int SendCount = 1;
                            int index = 0;
                            // Exactly fits 33, version, frame number, length, a full chunk and the
                            // XOR; with protocol 2 one byte stays unused.
                            byte[] ble_send_buff = new byte[ProtocolUtils.getBleLargePackDataLen() + 5];
                            int BlePackageCount = DataLen / ProtocolUtils.getBleLargePackDataLen();
                            if (DataLen % ProtocolUtils.getBleLargePackDataLen() != 0)
                                BlePackageCount++;

                            while (BlePackageCount >= SendCount) {
                                int ble_send_len = 0;
                                // 下面开始处理 BufferArray 拿去发送
                                byte ble_crc = 0;
                                ble_send_buff[ble_send_len++] = 0x33;//STX
                                if (ProtocolUtils.getProtocolType() != 2) {
                                    ble_send_buff[ble_send_len++] = 0x01;//Version
                                }
                                if (SendCount == 1)//帧号
                                {
                                    // Frame numbers count down. With three packets they are 82
                                    // (0x80 marks the first, plus 2 still to come), then 01, then
                                    // 00. Above 128 packets, 128 + count - 1 no longer fits in a
                                    // byte and wraps.
                                    ble_send_buff[ble_send_len++] = (byte) (128 + BlePackageCount - 1);
                                } else {
                                    ble_send_buff[ble_send_len++] = (byte) (BlePackageCount - 1 - (SendCount - 1));
                                }
                                // 填充数据包长度
                                if (DataLen < (index + ProtocolUtils.getBleLargePackDataLen())) {
                                    ble_send_buff[ble_send_len++] = (byte) (DataLen - index);// 数据域长度 tlen
                                    System.arraycopy(tempData, index, ble_send_buff, ble_send_len, (DataLen - index));
                                    ble_send_len += (DataLen - index);
                                } else {
                                    ble_send_buff[ble_send_len++] = (byte) ProtocolUtils.getBleLargePackDataLen();// tlen
                                    System.arraycopy(tempData, index, ble_send_buff, ble_send_len, ProtocolUtils.getBleLargePackDataLen());
                                    ble_send_len += ProtocolUtils.getBleLargePackDataLen();
                                }
                                // 填充校验位
                                for (int i = 1; i < ble_send_len; i++)
                                    ble_crc ^= ble_send_buff[i];
                                // The XOR covers everything after 33: from the version byte (or
                                // the frame number for protocol 2) to the last data byte.
                                ble_send_buff[ble_send_len++] = ble_crc;//CRC校验

                                // 外层帧：固定头 13 字节 + Lc(1 或 2 字节) + 数据
                                int headerLen = 13 + ((ble_send_len > 0x7F) ? 2 : 1);
                                // Outer frame: FE, 01, the total length big-endian, seven
                                // parameter bytes, Lc in one or two bytes, the inner frame, then
                                // two Le bytes. The 13 is the eleven leading bytes plus the two Le
                                // bytes. Example: a 50-byte inner frame gives 13 + 1 + 50 = 64
                                // bytes.
                                byte[] sendBuff = new byte[(headerLen + ble_send_len)];

                                // headerLen is reused from here on as the write position into
                                // sendBuff.
                                headerLen = 0;

                                sendBuff[headerLen++] = (byte) 0xFE;
                                sendBuff[headerLen++] = (byte) 1; // class = 1

                                // 帧总长度
                                sendBuff[headerLen++] = (byte) ((sendBuff.length >> 8) & 0xFF);
                                // The total length counts the whole buffer, FE and Le included;
                                // for the 64-byte example these two bytes are 00 40.
                                sendBuff[headerLen++] = (byte) sendBuff.length;

                                sendBuff[headerLen++] = 'u'; // para1
                                sendBuff[headerLen++] = 0x31; // para2
                                sendBuff[headerLen++] = 0x00; // para3
                                // para4 carries SendCount, counting up from 1, unlike the inner
                                // frame number, which counts down.
                                sendBuff[headerLen++] = (byte) SendCount; // para4 包序号
                                sendBuff[headerLen++] = 0x0A; // para5
                                sendBuff[headerLen++] = 0x00; // para6
                                sendBuff[headerLen++] = 0x12; // para7

                                // Lc
                                if (ble_send_len > 0x7F) {
                                    // Two-byte Lc: the low seven bits plus 0x80, then the length
                                    // divided by 128. Example: 200 gives C8 01, and the frame is
                                    // 13 + 2 + 200 = 215 bytes.
                                    sendBuff[headerLen++] = (byte) (0x80 + (ble_send_len % 0x80));
                                    sendBuff[headerLen++] = (byte) (ble_send_len / 0x80);
                                } else {
                                    sendBuff[headerLen++] = (byte) ble_send_len;
                                }
                                // Data
                                System.arraycopy(ble_send_buff, 0, sendBuff, headerLen, ble_send_len);
                                headerLen += ble_send_len;

                                // Le
                                sendBuff[headerLen++] = 0x18;
                                // The Le pair 18 00 fills the last two bytes, so headerLen ends
                                // equal to sendBuff.length.
                                sendBuff[headerLen++] = 0;

                                // The whole outer frame goes to sendInChunks; a non-zero status
                                // stops the loop as in protocol 0.
                                status = BleDataTransfer.sendInChunks(sendBuff, sendBuff.length);// 每一次发送数据包
                                if (status != 0) {
                                    break;
                                }
                                // tlen is the data length of the packet just sent. It is taken
                                // before index moves and is used only in the log line.
                                int tlen = Math.min(DataLen - index, ProtocolUtils.getBleLargePackDataLen());
                                index += ProtocolUtils.getBleLargePackDataLen();
                                SendCount++;
                                ActionUtil.showLogI("当前发送第" + (SendCount - 1) + "大包，长度" + tlen + "...." + status);
                            }
                            break;
                        }

                    }
                }
            }
        }

        // Parameter errors -1 to -4 and send errors all surface as ServiceCode -2; the numeric
        // cause appears only in the log.
        if (status != 0) {
            serviceStatus.ServiceCode = -2;
            serviceStatus.ServiceInfo = "发送send fail";
            ActionUtil.showLogW("Error::Do send data fail: " + status);
            return serviceStatus;
        }

        // 4、等待数据返回
        do {
            // Spins without sleeping until gBleRecFlag turns true. The timeout is checked first on
            // each pass, so a reply flagged after mTimeOut milliseconds still yields -3.
            if (System.currentTimeMillis() - lOldTM >= mTimeOut) {
                serviceStatus.ServiceCode = -3;
                serviceStatus.ServiceInfo = "设备响应response timeout fail!";
                ActionUtil.showLogW("Error::response timeout fail!");
                return serviceStatus;
            }
        } while (!gBleRecFlag);
        // Cleared again so the flag is false once a reply has been taken.
        gBleRecFlag = false;

        // Fills gble_rec_valid_data from RxBuffer and may write the frame's error code into
        // serviceStatus.ServiceInfo.
        status = bleServiceRxResData(serviceStatus);
        if (status != 0) {
            serviceStatus.ServiceCode = -4;
            // ServiceInfo is used as found. For a protocol 1 error it holds the frame type and
            // error code; otherwise it holds whatever text the object already held from before.
            serviceStatus.ServiceInfo = "设备回复analysis fail!" + serviceStatus.ServiceInfo;
            ActionUtil.showLogW("Error::analysis fail: " + status);
            return serviceStatus;
        }


        // The status check runs only when both channel and sub-channel are given. Without TPDU
        // mode the reply first goes through tpdu2apdu, while the reply's original length is still
        // passed.
        if (!channel.equals("") && !subChannel.equals("")) {
            if (!ProtocolUtils.isTPDU()) {
                status = BleDataTransfer.check9000Status(ActionUtil.tpdu2apdu(gble_rec_valid_data.Content, gble_rec_valid_data.Length), gble_rec_valid_data.Length, serviceStatus);
            } else {
                status = BleDataTransfer.check9000Status(gble_rec_valid_data.Content, gble_rec_valid_data.Length, serviceStatus);
            }
            if (status != 0) {
                serviceStatus.ServiceCode = -5;
                serviceStatus.ServiceInfo = "设备回复decode_IS9000() fail!:" + serviceStatus.ServiceInfo;
                ActionUtil.showLogW("Error::decode_IS9000() fail: " + status);
                return serviceStatus;
            }
        }

        // On success, ServiceInfo holds the first Length bytes of gble_rec_valid_data.Content as
        // hex.
        serviceStatus.ServiceInfo = CommonFunct.byte_to_hexstring(gble_rec_valid_data.Content, gble_rec_valid_data.Length);
        serviceStatus.ServiceCode = 0;
        ActionUtil.showLogI("/**********************************Runing::Do transCommand() end!*******************/");
        return serviceStatus;

    }

    /**
     * 解析设备回复数据，结果存入 gble_rec_valid_data
     */
    private int bleServiceRxResData(ServiceStatus status) {
        // Returns 0 on success, -1 for fewer than 7 received bytes, -2 for an unknown frame type,
        // -3 for a non-zero error byte, and -4 for a length out of range or one that does not fit
        // Content. Only RxLen is checked against 7; later fields are read from RxBuffer at fixed
        // positions.
        if (RxLen < 7) {
            ActionUtil.showLogW("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");
            return -1;
        }
        // Byte 0 is the frame type and byte 1 the error code in every protocol.
        gble_rec_valid_data.FrameType = (byte) (RxBuffer[0] & 0xff);
        gble_rec_valid_data.ErrorCode = (byte) (RxBuffer[1] & 0xff);

        // Protocol 0: frames 90, 91 and 94 have a two-byte length at 2..3, low byte first, with
        // data from 4. Frame 92 adds a data type at 2, so its length sits at 3..4 and its data
        // starts at 5.
        if (ProtocolUtils.getProtocolType() == 0) {
            if (RxBuffer[1] != 0) {
                ActionUtil.showLogW("CODE " + gble_rec_valid_data.FrameType + " is error!");
                return -3;
            }
            switch (gble_rec_valid_data.FrameType) {
                case (byte) 0x90:
                case (byte) 0x91:
                case (byte) 0x94: {
                    // Example: 90 00 05 00 gives a length of 5 and copies RxBuffer[4..8].
                    int len = ((RxBuffer[3] & 0xff) << 8) + (RxBuffer[2] & 0xff);
                    gble_rec_valid_data.Length = len;
                    if (len > 1400 || len < 0) {
                        return -4;
                    }
                    if (!fitsContent(4, len)) {
                        return -4;
                    }
                    System.arraycopy(RxBuffer, 4, gble_rec_valid_data.Content, 0, len);
                    break;
                }
                case (byte) 0x92: {
                    gble_rec_valid_data.DataType = RxBuffer[2];
                    int len = ((RxBuffer[4] & 0xff) << 8) + (RxBuffer[3] & 0xff);
                    gble_rec_valid_data.Length = len;
                    if (len > 1400 || len < 0) {
                        return -4;
                    }
                    // With TLV on, copyTlvData replaces the header length with the inner TLV
                    // length. If byte 5 is not 0x81, nothing is copied and Length keeps the header
                    // value.
                    if (ProtocolUtils.isTLV()) {
                        copyTlvData();
                        if (gble_rec_valid_data.Length < 0) {
                            return -4;
                        }
                        break;
                    }
                    gble_rec_valid_data.Length = len;
                    if (!fitsContent(5, len)) {
                        return -4;
                    }
                    System.arraycopy(RxBuffer, 5, gble_rec_valid_data.Content, 0, gble_rec_valid_data.Length);
                    break;
                }
                default:
                    ActionUtil.showLogW("未找到 " + gble_rec_valid_data.FrameType + " 类型");
                    return -2;
            }
        } else if (ProtocolUtils.getProtocolType() == 1) {
            // Protocol 1: a non-zero error byte is fatal unless it is F9 on frame B1.
            if (RxBuffer[1] != 0) {
                if ((RxBuffer[1] & 0xff) != 0xF9) {
                    ActionUtil.showLogW("CODE " + gble_rec_valid_data.FrameType + " is error!");
                    byte[] code = new byte[2];
                    code[0] = gble_rec_valid_data.FrameType;
                    code[1] = gble_rec_valid_data.ErrorCode;
                    // ServiceInfo gets the frame type and error code as hex, which transCommand
                    // keeps after its own message.
                    status.ServiceInfo = MyParse.Frame2String(code);
                    return -3;
                }
                if (gble_rec_valid_data.FrameType != (byte) 0xB1) {
                    ActionUtil.showLogW("大数据测试未找到 " + gble_rec_valid_data.FrameType + " 类型");
                    return -2;
                }
                // Here RxBuffer[1] is always F9, so len is 249 and bytes 2 to 250 are copied.
                int len = RxBuffer[1] & 0xff;
                gble_rec_valid_data.Length = len;
                System.arraycopy(RxBuffer, 2, gble_rec_valid_data.Content, 0, len);
            } else {
                switch (gble_rec_valid_data.FrameType) {
                    case (byte) 0xB2:
                    case (byte) 0xB5:
                    case (byte) 0xBE: {
                        // One-byte length at 2 and data from 3, so at most 255 bytes.
                        int len = RxBuffer[2] & 0xff;
                        gble_rec_valid_data.Length = len;
                        System.arraycopy(RxBuffer, 3, gble_rec_valid_data.Content, 0, len);
                        break;
                    }
                    case (byte) 0xB0:
                    case (byte) 0xB3:
                    case (byte) 0xB4:
                    case (byte) 0xB6:
                    case (byte) 0xB8:
                    case (byte) 0xBC: {
                        // Data type at 2 and a header length at 3..4; copyTlvData runs whatever
                        // isTLV() returns.
                        gble_rec_valid_data.DataType = RxBuffer[2];
                        int len = ((RxBuffer[4] & 0xff) << 8) + (RxBuffer[3] & 0xff);
                        gble_rec_valid_data.Length = len;
                        if (len > 1400 || len < 0) {
                            return -4;
                        }
                        copyTlvData();
                        if (gble_rec_valid_data.Length < 0) {
                            return -4;
                        }
                        break;
                    }
                    default:
                        ActionUtil.showLogW("未找到 " + gble_rec_valid_data.FrameType + " 类型");
                        return -2;
                }
            }
        } else if (ProtocolUtils.getProtocolType() == 2) {
            // Protocol 2: same error-byte rule as protocol 0, with frames B0, B2 and B5.
            if (RxBuffer[1] != 0) {
                ActionUtil.showLogW("CODE " + gble_rec_valid_data.FrameType + " is error!");
                return -3;
            }
            switch (gble_rec_valid_data.FrameType) {
                case (byte) 0xB0:
                    // B0 has no length field: bytes 2 to 73 are copied and Length is set to 73.
                    gble_rec_valid_data.Length = 73;
                    System.arraycopy(RxBuffer, 2, gble_rec_valid_data.Content, 0, 72);
                    break;
                case (byte) 0xB2: {
                    // Same layout as copyTlvData, written inline. In the last branch RxBuffer[6]
                    // is read signed, so a value of 0x80 or above gives a negative length and -4.
                    int offset = 7;
                    gble_rec_valid_data.DataType = RxBuffer[2];
                    int len = ((RxBuffer[4] & 0xff) << 8) + (RxBuffer[3] & 0xff);
                    gble_rec_valid_data.Length = len;
                    if (len > 1400 || len < 0) {
                        return -4;
                    }
                    // When byte 5 is not 0x81, nothing is copied: Content keeps its 0xFF fill and
                    // Length stays the header value.
                    if ((RxBuffer[5] & 0xff) == 0x81) {
                        if ((RxBuffer[6] & 0xff) == 0x81) {
                            gble_rec_valid_data.Length = RxBuffer[7] & 0xff;
                            offset = 8;
                        } else if ((RxBuffer[6] & 0xff) == 0x82) {
                            gble_rec_valid_data.Length = (RxBuffer[7] & 0xff) << 8;
                            gble_rec_valid_data.Length += RxBuffer[8] & 0xff;
                            offset = 9;
                        } else {
                            gble_rec_valid_data.Length = RxBuffer[6];
                        }
                        if (!fitsContent(offset, gble_rec_valid_data.Length)) {
                            return -4;
                        }
                        System.arraycopy(RxBuffer, offset, gble_rec_valid_data.Content, 0, gble_rec_valid_data.Length);
                    }
                    break;
                }
                case (byte) 0xB5: {
                    int offset = 6;
                    // B5 has no data-type byte, so every position is one lower than in B2: length
                    // at 2..3, marker at 4, form byte at 5. Example: 81 81 10 gives 16 bytes from
                    // offset 7.
                    int len = ((RxBuffer[3] & 0xff) << 8) + (RxBuffer[2] & 0xff);
                    gble_rec_valid_data.Length = len;
                    if (len > 1400 || len < 0) {
                        return -4;
                    }
                    if ((RxBuffer[4] & 0xff) == 0x81) {
                        if ((RxBuffer[5] & 0xff) == 0x81) {
                            gble_rec_valid_data.Length = RxBuffer[6] & 0xff;
                            offset = 7;
                        } else if ((RxBuffer[5] & 0xff) == 0x82) {
                            gble_rec_valid_data.Length = (RxBuffer[6] & 0xff) << 8;
                            gble_rec_valid_data.Length += RxBuffer[7] & 0xff;
                            offset = 8;
                        } else {
                            // Here byte 5 itself is the length, and the data starts at offset 6.
                            gble_rec_valid_data.Length = RxBuffer[5] & 0xff;
                        }
                        if (!fitsContent(offset, gble_rec_valid_data.Length)) {
                            return -4;
                        }
                        System.arraycopy(RxBuffer, offset, gble_rec_valid_data.Content, 0, gble_rec_valid_data.Length);
                    }
                    break;
                }
                default:
                    ActionUtil.showLogW("未找到 " + gble_rec_valid_data.FrameType + " 类型");
                    return -2;
            }
        }
        ActionUtil.showLogI("完成当前  " + gble_rec_valid_data.FrameType + " 通道数据处理,总长：" + gble_rec_valid_data.Length);
        return 0;
    }

    /**
     * RxBuffer[5] 为 0x81 时按 TLV 长度格式取出数据
     */
    private static void copyTlvData() {
        // The marker 81 at byte 5 selects a length form from byte 6. 81 takes one length byte at 7
        // with data from 8; 82 takes two bytes at 7..8, high byte first, with data from 9; any
        // other value is itself the length, with data from 7. Example: 81 82 01 2C gives 300 bytes
        // from offset 9.
        int offset = 7;
        if ((RxBuffer[5] & 0xff) == 0x81) {
            if ((RxBuffer[6] & 0xff) == 0x81) {
                gble_rec_valid_data.Length = RxBuffer[7] & 0xff;
                offset = 8;
            } else if ((RxBuffer[6] & 0xff) == 0x82) {
                gble_rec_valid_data.Length = (RxBuffer[7] & 0xff) << 8;
                gble_rec_valid_data.Length += RxBuffer[8] & 0xff;
                offset = 9;
            } else {
                gble_rec_valid_data.Length = RxBuffer[6] & 0xff;
            }
            if (!fitsContent(offset, gble_rec_valid_data.Length)) {
                // Being void, the method signals failure by setting Length to -1, which its
                // callers test for.
                gble_rec_valid_data.Length = -1;
                return;
            }
            System.arraycopy(RxBuffer, offset, gble_rec_valid_data.Content, 0, gble_rec_valid_data.Length);
        }
    }

    /**
     * True only when the length is non-negative, no larger than Content and ends within RxBuffer;
     * RxLen is not consulted.
     */
    private static boolean fitsContent(int offset, int length) {
        return length >= 0 && length <= gble_rec_valid_data.Content.length
                && offset + length <= RxBuffer.length;
    }


}
