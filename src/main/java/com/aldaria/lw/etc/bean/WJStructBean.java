/*
 * Groups fixed-layout holders, one nested static class for each device or card exchange. Most keep
 * raw bytes in arrays whose lengths are fixed when the instance is created, and many carry cmdNum
 * and cmdLength ints beside a two-byte b_SW array. ObuRecord is the only one holding strings and
 * an int instead of bytes. Code that fills these must copy no more than each array's declared
 * length, because writing past it throws ArrayIndexOutOfBoundsException.
 */
package com.aldaria.lw.etc.bean;

public class WJStructBean {

    /**
     * rand holds four bytes and b_SW holds two; both start zero-filled because Java sets new byte
     * arrays to 0.
     */
    public static class GetRandome {
        public int cmdNum;
        public int cmdLength;
        public byte b_SW[] = new byte[2];

        public byte rand[] = new byte[4];

    }


    /**
     * The fields after the counters total 27 bytes (8+1+1+8+4+4+1) ahead of b_SW, and they cover
     * the same seven items ESAMSysInfo keeps as strings.
     */
    public static class PROG_GetESAMSysInfo {
        public int cmdNum;
        public int cmdLength;

        public byte[] contractProvider = new byte[8];  //发行商标识
        public byte contractType;                         //合同类型
        public byte contractVersion;                      //合同版本
        public byte[] contractSerialNumber = new byte[8]; //合同序列号
        public byte contractSignedDate[] = new byte[4];   //合同生效日期
        public byte contractExpiredDate[] = new byte[4];  //合同失效日期
        public byte tamperFlag;                           //安全应用模块的有效性标识
        public byte b_SW[] = new byte[2];

    }


    //Obu 历史记录
    public static class PROG_GetObuRecord {
        /**
         * The fields between b_SW and b_Check add up to 40 bytes (4+2+2+1+1+8+1+12+2+4+1+2).
         */
        public int cmdNum;
        public int cmdLength;
        public byte b_SW[] = new byte[2];
        public byte b_UnixTime[] = new byte[4];    //记录时间
        public byte b_RoadNet[] = new byte[2];     //收费路网编号
        public byte b_RoadStation[] = new byte[2]; //收费站编号
        /**
         * Single-byte fields are signed in Java, so a stored 0xC8 reads as -56 unless it is masked
         * with & 0xFF.
         */
        public byte b_RoadVane;                       //收费车道编号
        public byte b_CardType;                       //卡类型
        public byte b_CardNum[] = new byte[8];     //卡号
        public byte b_VechType;                       // 车辆类型
        public byte b_VechNum[] = new byte[12];    //车牌号
        public byte b_SpendMonney[] = new byte[2]; //本次消费金额
        public byte b_ObuMac[] = new byte[4];
        public byte b_Reserved;  //保留
        public byte b_Check[] = new byte[2];

    }

    public static class PROG_GetDeviceSN {
        public int cmdLength;
        public byte b_SN[] = new byte[16];

    }


    //透传密文指令
    public static class PROG_TransMiwenCommand {
        /**
         * There are fixed slots for ten commands of 512 bytes each, so one instance reserves 5,120
         * bytes of command data. b_apdulist counts the leading slots in use, and b_apdulen[i]
         * gives the length of slot i.
         */
        public int cmdLength;
        public byte b_apdulist = 0; //有多少条指令

        public byte b_apdulen[] = new byte[10]; //每个指令的长度

        public byte b_apdudata[][] = new byte[10][512]; //每个指令的内容
        public byte b_singed[] = new byte[64];   //签名

    }

    //透传明文指令 带验签和不带验签两种
    public static class PROG_TransMingwenCommand {
        public int cmdLength;
        public byte b_apdulist = 0; //有多少条指令

        public byte b_apdulen[] = new byte[10]; //每个指令的长度

        public byte b_apdudata[][] = new byte[10][512]; //每个指令的内容

        /**
         * Only this flag tells whether b_singed was filled; the 64-byte array exists either way
         * and stays all zeros when nothing is written to it.
         */
        public boolean b_singedflag = false; // 是否有签名
        public byte b_singed[] = new byte[64];   //签名

    }

    public static class PROG_TransCommand {
        public int cmdLength;
        public byte b_data[] = new byte[512];

    }

    /**
     * This holder has no counters, and its fields total 46 bytes (16+16+2+1+6+4+1), counting the
     * single-byte ones.
     */
    public static class PROG_GetDeviceInformation {
        public byte b_SN[] = new byte[16];
        public byte b_SE[] = new byte[16];
        public byte b_Version[] = new byte[2];
        public byte b_Battery;
        public byte b_BleMAC[] = new byte[6];
        public byte b_OBUMAC[] = new byte[4];
        public byte b_ObuStatus;    //OBU状态

    }


    public static class PROG_COSCommand {
        public int cmdLength;
        public byte b_data[] = new byte[256];
    }


    //持卡人记录
    public static class PROG_ReadCardOwnerRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志
        /**
         * The record after b_SW is 55 bytes (1+1+20+32+1).
         */
        public byte b_ownerId;   //持卡人标识
        public byte b_staffId;   //工号
        public byte b_ownerName[] = new byte[20]; //持卡人姓名
        public byte b_ownerLicenseNumber[] = new byte[32];    //持卡人驾驶证号码
        public byte b_ownerLicenseType;    //驾驶证类型
    }

    //通行消费记录
    public static class PROG_ReadCardConsumeRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志
        /**
         * The fields from b_applicationId through b_reserve2 sum to 43 bytes and match the
         * fourteen string fields of CardConsumeRecord one for one, in the same order.
         */
        public byte b_applicationId;   //文件标识码
        public byte b_recordLength;  //记录长度
        public byte b_applicationLockFlag;//应用锁
        public byte b_tollRoadNetworkId[] = new byte[2];  //收费路网编号
        public byte b_tollStationId[] = new byte[2];   //收费站编号
        public byte b_tollLaneId;  //收费车道编号
        public byte b_timeUnix[] = new byte[4]; //通行或充值时间
        public byte b_vehicleModel;  //车型
        public byte b_passStatus;  //通行及充值后状态
        public byte b_reserve1[] = new byte[9];  //备用1
        public byte b_staffNo[] = new byte[3];   //工号
        public byte b_mtcSequenceNo;  //MTC交易流水号
        public byte b_vehicleNumber[] = new byte[12];   //车牌号码
        public byte b_reserve2[] = new byte[4];   //备用2

    }


    //读取卡交易记录
    public static class PROG_ReadCardTransactionRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志
        public byte b_onlineSn[] = new byte[2]; //联机交易计数器
        public byte b_overdrawLimit[] = new byte[3];
        public byte b_transAmount[] = new byte[4];
        public byte b_transType;
        public byte b_terminalNo[] = new byte[6];
        public byte b_transDate[] = new byte[4];
        public byte b_transTime[] = new byte[3];

    }


    public static class PROG_PIN {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志
    }

    //圈存写卡结构体
    public static class PROG_LoadCreditWriteCard {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志
        public byte[] b_tac = new byte[4];
    }


    //圈存获取MAC1结构体
    public static class PROG_LoadCreditGetMac1 {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];   //调用成功与否标志

        /**
         * The six arrays after b_SW total 28 bytes (10+4+4+4+4+2).
         */
        public byte[] b_cid = new byte[10];    // 用户卡编号
        public byte[] b_pt = new byte[4];      // 初始化后转入余额
        public byte[] b_rnd = new byte[4];
        public byte[] b_cbb = new byte[4];    //脱机余额
        public byte[] b_m1 = new byte[4];
        public byte[] b_on = new byte[2];

    }

    //卡片信息
    public static class PROG_GetCardInformation {
        public int cmdNum;
        /**
         * Two replies share this holder. cmdNum, cmdLength1, the 45 bytes of card fields and b_SW1
         * belong to the first; cmdNum2, cmdLength2, b_Balance and b_SW2 belong to the second.
         */
        public int cmdLength1;
        public byte b_cardIssuerID[] = new byte[8];
        public byte b_cardType;
        public byte b_cardVersion;
        public byte b_roadswebID[] = new byte[2];
        public byte b_cardNo[] = new byte[10];
        public byte b_SignedDate[] = new byte[4];
        public byte b_ExpiredDate[] = new byte[4];

        public byte b_bindedPlate[] = new byte[12];
        public byte b_userType;
        public byte b_PlateColor;
        public byte b_VehicleMode;

        public byte b_SW1[] = new byte[2];

        public int cmdNum2;
        public int cmdLength2;
        public byte b_Balance[] = new byte[4];
        public byte b_SW2[] = new byte[2];


    }

    public static class PROG_Enter_Dir {
        public int cmdNum;
        public int cmdLength;
        public byte b_SW[] = new byte[2];   //调用成功与否标志
    }

    public static class BLE_REC_VALID_DATA {
        //Frame part
        public byte FrameType;    // COD
        public byte ErrorCode;    //RetCode

        //Data Part
        public byte DataType;
        /**
         * Content is fixed at 1,400 bytes whatever Length holds, so any index at or beyond 1,400
         * throws.
         */
        public int Length;
        public byte Content[] = new byte[1400]; //Data
    }

    /**
     * Carries the items of PROG_GetObuRecord except b_SW and b_Check, as strings, apart from
     * SpendMonney, which is an int.
     */
    public static class ObuRecord {
        public String UnixTime;       //记录时间
        public String RoadNet;     //收费路网编号
        public String RoadStation; //收费站编号
        public String RoadVane;    //收费车道编号
        public String CardType;   //卡类型
        public String CardNum;     //卡号
        public String VechType;    // 车辆类型
        public String VechNum;    //车牌号
        public int SpendMonney; //本次消费金额
        public String ObuMac;
        public String Reserved;  //保留

    }
}
