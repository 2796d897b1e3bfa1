/*
 * Static helpers that decode fields from raw byte buffers into display text. They handle
 * big-endian integers and timestamps, hex strings, GB2312 plate numbers, money amounts scaled by
 * 100, and one-byte codes mapped to fixed Chinese labels. Other helpers read the system clock, or
 * format second-based timestamps with SimpleDateFormat. The methods keep no state between calls:
 * each takes the buffer and the offsets it should read, and only the ranged hex formatter calls
 * another member, the one-byte formatter. Code lookups never throw on unknown values; they fall
 * back to a catch-all label.
 */
package com.aldaria.lw.etc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonFunct
{
    public static ByteBuffer buffer = ByteBuffer.allocate(8);

    /**
     * app当前版本信息
     *
     * @param context
     */
    public static void getAppVersion(Context context)
    {
        try
        {
            // Flag 0 asks for the basic package record only. The version name, version code and
            // package name go to the log under tag "123", and nothing is returned.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            Log.i("123", pi.versionName);
            int versionCode = pi.versionCode;
            Log.i("123", "versionCode : " + String.valueOf(versionCode));
            String packageNames = pi.packageName;
            Log.i("123", "packageNames : " + String.valueOf(packageNames));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package is only printed, so the method just logs less.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前日期，格式为 yyyyMMdd 的整数
     *
     * @return
     */
    public static int getDate()
    {
        int datevalue = 0;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 below.
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Packs the date as decimal digits yyyyMMdd: year*10000 + month*100 + day, so month index
        // 2 and day 5 add 305 after the year part.
        datevalue = (currentYear * 10000) + ((currentMonth + 1) * 100) + (currentDay);
        return datevalue;
    }

    /**
     * 获取星期
     *
     * @return
     */
    public static String getCurrentDayOfWeek()
    {
        // The pattern ends in two spaces that separate the date from the weekday name appended
        // below; it uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  ");
        Date date = new Date();
        String Date = format.format(date);
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). After subtracting 1, Monday to
        // Saturday are 1 to 6, and Sunday's 0 falls to the default branch.
        switch (calendar.get(Calendar.DAY_OF_WEEK) - 1)
        {
            case 1:
                Date = Date + "星期一";
                break;
            case 2:
                Date = Date + "星期二";
                break;
            case 3:
                Date = Date + "星期三";
                break;
            case 4:
                Date = Date + "星期四";
                break;
            case 5:
                Date = Date + "星期五";
                break;
            case 6:
                Date = Date + "星期六";
                break;
            default:
                Date = Date + "星期日";
                break;
        }

        return Date;
    }

    public static String byte_To_strTime(byte[] bytAryBuffer, int size, int nBegin, int nEnd)
    {
        // Reads four bytes from nBegin as a big-endian unsigned count of seconds and multiplies by
        // 1000 to get epoch milliseconds; e.g. bytes 00 00 00 3C give 60000 ms.
        long time = 1000 * ((long) (bytAryBuffer[nBegin + 0] & 0xff) << 24 | (long) (bytAryBuffer[nBegin + 1] & 0xff) << 16 | (long) (bytAryBuffer[nBegin + 2] & 0xff) << 8 | ((long) (bytAryBuffer[nBegin + 3] & 0xff)));
        // %tF prints yyyy-MM-dd, and %<tT reuses the same argument for HH:mm:ss, in the default
        // time zone.
        return String.format("%tF %<tT", time);
    }

    public static String toLocalTime(String timestamp)
    {
        // The string holds epoch seconds, and the product is in milliseconds; Long.parseLong
        // throws NumberFormatException on non-numeric text.
        Long timestampnum = Long.parseLong(timestamp) * 1*1000;
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new java.util.Date(timestampnum));
        return date;
    }

    /**
     * Only conversionCode 0 produces text, with underscores between every field; any other code
     * returns an empty string.
     */
    public static String toLocalTime(String timestamp, int conversionCode)
    {
        Long timestampnum = Long.parseLong(timestamp) * 1*1000;
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = "";
        switch (conversionCode)
        {
            case 0:
                formatter = new java.text.SimpleDateFormat(
                        "yyyy_MM_dd_HH_mm_ss");
                date = formatter.format(new java.util.Date(timestampnum));
                break;
        }

        return date;
    }

    /**
     * 在出入状态中
     *
     * @param cInOutStatus
     * @return
     */
    public static String Get0012FileInfo_InOutStatus(byte cInOutStatus)
    {
        String strTemp = "";
        // Codes 1 to 6 map to lane types; anything else, including 0 and negative bytes, gets the
        // catch-all label.
        switch (cInOutStatus)
        {
            case 1:
                strTemp = "封闭MTC入口";
                break;
            case 2:
                strTemp = "封闭MTC出口";
                break;
            case 3:
                strTemp = "封闭ETC入口";
                break;
            case 4:
                strTemp = "封闭ETC出口";
                break;
            case 5:
                strTemp = "MTC开放式";
                break;
            case 6:
                strTemp = "ETC开放式";
                break;
            default:
                strTemp = "其它类型";
                break;
        }
        return strTemp;
    }

    /**
     * 车型
     *
     * @param cVehCode
     * @return
     */
    public static String Get0012FileInfo_VehType(byte cVehCode)
    {
        String strTemp = "";
        // The low nibble selects from the first table below and the high nibble from the second.
        byte bVehCode1 = (byte) (cVehCode & 0x0f);
        // >> on a byte sign-extends, so a code with the top bit set gives a negative high nibble
        // and lands on the second table's default label.
        byte bVehCode2 = (byte) (cVehCode >> 4);
        // A nonzero high nibble takes priority and the low nibble is then ignored; e.g. 0x21 reads
        // high 2 and uses the second table's case 2, while 0x0B reads low 11.
        if (bVehCode2 == 0)
        {
            switch (bVehCode1)
            {
                case 1:
                    strTemp = "客1";
                    break;
                case 2:
                    strTemp = "客2";
                    break;
                case 3:
                    strTemp = "客3";
                    break;
                case 4:
                    strTemp = "客4";
                    break;
                case 5:
                    strTemp = "集1";
                    break;
                case 6:
                    strTemp = "集2";
                    break;
                case 10:
                    strTemp = "货车";
                    break;
                case 11:
                    strTemp = "货1";
                    break;
                case 12:
                    strTemp = "货2";
                    break;
                case 13:
                    strTemp = "货3";
                    break;
                case 14:
                    strTemp = "货4";
                    break;
                case 15:
                    strTemp = "货5";
                    break;
                default:
                    strTemp = "其它类型";
                    break;
            }
        }
        else
        {
            switch (bVehCode2)
            {
                case 1:
                    strTemp = "联合收割";
                    break;
                case 2:
                    strTemp = "防汛";
                    break;
                case 3:
                    strTemp = "防火";
                    break;
                case 4:
                    strTemp = "救灾";
                    break;
                case 5:
                    strTemp = "临时免费";
                    break;
                case 7:
                    strTemp = "电煤";
                    break;
                default:
                    strTemp = "其它类型";
                    break;
            }
        }
        return strTemp;
    }

    /**
     * GetObuVehInfo 获取车牌颜色
     *
     * @param
     * @return
     */
    public static String GetObuVehInfo_VehPlateColor(byte[] bytAryBuffer, int nBegin)
    {
        String cPlateColor = "";
//          0x00	蓝色
//          0x01	黄色
//          0x02	黑色
//          0x03	白色
//          0x04	出厂默认
        for (int i = 0; i < 2; i++)
        {
            // Integer.toString(b, 16) neither zero-pads nor drops the sign. Bytes 00 03 give "03",
            // bytes 00 10 give "010", and a negative byte adds "-", so only a zero first byte
            // followed by 0 to 4 matches a color below.
            cPlateColor = cPlateColor + Integer.toString(bytAryBuffer[nBegin + i], 16);
        }
        if (cPlateColor.equals("00"))
        {
            cPlateColor = "蓝色";
        }
        else if (cPlateColor.equals("01"))
        {
            cPlateColor = "黄色";
        }
        else if (cPlateColor.equals("02"))
        {
            cPlateColor = "黑色";
        }
        else if (cPlateColor.equals("03"))
        {
            cPlateColor = "白色";
        }
        else if (cPlateColor.equals("04"))
        {
            cPlateColor = "出厂默认";
        }
        else
        {
            cPlateColor = "非法";
        }
        return cPlateColor;
    }

    /**
     * GetObuVehInfo_VehUserType  获得用户类型
     *
     * @param cUserType
     * @return
     */
    public static String GetObuVehInfo_VehUserType(byte cUserType)
    {
        String strUserType = "";
        switch (cUserType)
        {
            // The cast is needed because a byte switch cannot use the int literal 0xff; it matches
            // the byte -1.
            case (byte) 0xff:
                strUserType = "出厂默认";
                break;
            case 0:
                strUserType = "公务车车卡绑定用户";
                break;
            case 1:
                strUserType = "商业运营车辆车卡绑定用户";
                break;
            default:
                strUserType = "非法";
                break;
        }
        return strUserType;
    }

    /**
     * GetObuVehInfo_VehClass   车辆类型
     *
     * @param cVehicleType
     * @return
     */
    public static String GetObuVehInfo_VehClass(byte cVehicleType)
    {
        String strVehicleType = "";
        switch (cVehicleType)
        {
            case 1:
                strVehicleType = "一类车";
                break;
            case 2:
                strVehicleType = "二类车";
                break;
            case 3:
                strVehicleType = "三类车";
                break;
            case 4:
                strVehicleType = "四类车";
                break;
            case 5:
                strVehicleType = "五类车";
                break;
            case 6:
                strVehicleType = "六类车";
                break;
            case 7:
                strVehicleType = "七类车";
                break;
            case 8:
                strVehicleType = "八类车";
                break;
            case 9:
                strVehicleType = "九类车";
                break;
            case 10:
                strVehicleType = "十类车";
                break;
            case 11:
                strVehicleType = "十一类车";
                break;
            case 12:
                strVehicleType = "十二类车";
                break;
            case 13:
                strVehicleType = "十三类车";
                break;
            // (byte) 0xff is -1; the values 0 and 14 to 127, and every other negative byte, fall
            // to the invalid label.
            case (byte) 0xff:
                strVehicleType = "出厂默认";
                break;
            default:
                strVehicleType = "非法";
                break;
        }
        return strVehicleType;
    }

    /**
     * GetObuSysInfo_TamperFlag  防拆标志位
     *
     * @param cTamperFlag
     * @return
     */
    public static String GetObuSysInfo_TamperFlag(byte cTamperFlag)
    {
        String strTamperFlag = "";
        // Only exactly 0x01 gets the first label; every other value, including 0xFF, gets the
        // second.
        if (cTamperFlag == 0x01)
        {
            strTamperFlag = "已激活";
        }
        else
        {
            strTamperFlag = "未激活或已拆卸";
        }
        return strTamperFlag;
    }

    /**
     * GetObuSysInfo_PlateNum 车牌号码
     *
     * @param bytAryBuffer
     * @param bufferSize
     * @param nBegin
     * @param nEnd
     * @return
     */
    public static String GetObuSysInfo_PlateNum(byte[] bytAryBuffer, int bufferSize, int nBegin, int nEnd)
    {
        String PlateNum = "";
        // The range is half-open, so bytes nBegin to nEnd-1 are copied and nEnd must not exceed
        // the array length. An nEnd below nBegin makes new byte[] throw
        // NegativeArraySizeException.
        int iLength = nEnd - nBegin;
        byte[] PlateNumInfo = new byte[iLength];
        for (int i = 0; i < iLength; i++)
        {
            PlateNumInfo[i] = bytAryBuffer[nBegin + i];
        }
        try
        {
            // GB2312 decodes two-byte Chinese characters; if the runtime lacks the charset, the
            // exception is printed and the empty string is returned.
            PlateNum = new String(PlateNumInfo, "GB2312");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return PlateNum;
    }



    public static String GetObuSysInfo_PlateNum_2(byte[] bytAryBuffer, int bufferSize, int nBegin, int nEnd)
    {
        String PlateNum = "";
        // Same as the method above, except the last four bytes of the range are left out; a range
        // shorter than four bytes gives a negative length and throws.
        int iLength = nEnd - nBegin - 4;
        byte[] PlateNumInfo = new byte[iLength];
        for (int i = 0; i < iLength; i++)
        {
            PlateNumInfo[i] = bytAryBuffer[nBegin + i];
        }
        try
        {
            PlateNum = new String(PlateNumInfo, "GB2312");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return PlateNum;
    }

    /**
     * GetObuSysInfo_ICCUserType 用户类型
     *
     * @param ICCUserType
     * @return
     */
    public static String GetObuSysInfo_ICCUserType(byte ICCUserType)
    {
        String strICCUserType = "";
        // Only 0, 6 and 7 have labels; other values get the catch-all label.
        switch (ICCUserType)
        {
            case 0:
                strICCUserType = "普通用户";
                break;
            case 6:
                strICCUserType = "鲁通C卡全免用户";
                break;
            case 7:
                strICCUserType = "鲁通C卡区间用户";
                break;
            default:
                strICCUserType = "其它类型";
                break;
        }
        return strICCUserType;
    }

    /**
     * .GetObuSysInfo_CardType 卡类型
     *
     * @param cardType
     * @return
     */
    public static String GetObuSysInfo_CardType(byte cardType)
    {
        String strCardType = "";
        // Codes fall in the groups 0 to 5, 21 to 26 and 51 to 55; gaps and unlisted values get the
        // catch-all label.
        switch (cardType)
        {
            case 0:
                strCardType = "正常通行卡";
                break;
            case 1:
                strCardType = "测试通行卡";
                break;
            case 2:
                strCardType = "预编码通行卡";
                break;
            case 3:
                strCardType = "公务卡";
                break;
            case 4:
                strCardType = "预付卡";
                break;
            case 5:
                strCardType = "ETC电子标签";
                break;
            case 21:
                strCardType = "年／月票卡";
                break;
            case 22:
                strCardType = "ETC储值卡";
                break;
            case 23:
                strCardType = "ETC记账卡";
                break;
            case 24:
                strCardType = "PSAM卡";
                break;
            case 25:
                strCardType = "ISAM卡";
                break;
            case 26:
                strCardType = "ETC公务卡";
                break;
            case 51:
                strCardType = "收费员工作卡";
                break;
            case 52:
                strCardType = "值班员工作卡";
                break;
            case 53:
                strCardType = "维修员工作卡";
                break;
            case 54:
                strCardType = "维护员工作卡";
                break;
            case 55:
                strCardType = "高级维护员卡";
                break;
            default:
                strCardType = "其它类型";
                break;
        }
        return strCardType;
    }

    /**
     * Reads the first iByteNumber bytes from index 0 as a big-endian unsigned number and divides
     * by 100; e.g. 00 00 27 10 is 10000 and returns 100.0.
     */
    public static float GetObuSysInfo_Money(byte[] bytAryBuffer, int iByteNumber)
    {
        float moneyF = 0f;
        for (int i = 0; i < iByteNumber; i++)
        {
            // Adding 256 turns a negative byte into its unsigned value, 128 to 255, before
            // shifting.
            if (bytAryBuffer[i] < 0)
            {
                // The shift is done on an int before adding to the float, so byte 0 of a four-byte
                // amount moves left by 24 bits.
                moneyF += (bytAryBuffer[i] + 256) << ((iByteNumber - 1) * 8 - (i * 8));
            }
            else
            {
                moneyF += (bytAryBuffer[i]) << ((iByteNumber - 1) * 8 - (i * 8));
            }
        }
        return (float) (moneyF / 100.0);
    }

    /**
     * Same big-endian sum as GetObuSysInfo_Money but without dividing by 100, so 00 00 27 10
     * returns 10000.
     */
    public static int GetObuSysInfo_Moneyfen(byte[] bytAryBuffer, int iByteNumber)
    {
        float moneyF = 0f;
        for (int i = 0; i < iByteNumber; i++)
        {
            if (bytAryBuffer[i] < 0)
            {
                moneyF += (bytAryBuffer[i] + 256) << ((iByteNumber - 1) * 8 - (i * 8));
            }
            else
            {
                moneyF += (bytAryBuffer[i]) << ((iByteNumber - 1) * 8 - (i * 8));
            }
        }
        return (int) moneyF;
    }

    /**
     * 16进制转换成字符串
     */
    public static String byte_to_hexstring(byte[] data, int Length)
    {
        String strTemp1 = "";
        int iTemp1 = 0;

        // Each byte becomes two lowercase hex digits with no separator; Length, not data.length,
        // bounds the loop.
        for (int i = 0; i < Length; i++)
        {
            iTemp1 = data[i];
            // Negative bytes become 128 to 255 and always print two digits, so only non-negative
            // values below 16 need the leading zero; e.g. -1 gives "ff" and 5 gives "05".
            if (iTemp1 < 0)
            {
                iTemp1 += 256;
            }
            else if (iTemp1 < 16)
            {
                strTemp1 = strTemp1 + "0";
            }
            strTemp1 = strTemp1 + Integer.toString(iTemp1, 16);
        }
        return strTemp1;
    }

    /**
     * 16进制转换成字符串
     */
    public static String byte_to_hexstring(byte[] data, int Length, int nBegin, int nEnd, String strSpace)
    {
        String strTemp1 = "";
        // Negative arguments and an inverted or out-of-range span are only logged, and the empty
        // string is returned.
        if ((nBegin < 0) || (nEnd < 0) || (Length < 0))
        {
            Log.i("打印信息", "(nBegin < 0) ||(nEnd < 0) ||(Length < 0)");
        }
        else
        {
            // Length is the caller's bound, so data must hold at least nEnd bytes; nEnd is
            // exclusive, so nBegin equal to nEnd gives an empty string.
            if ((nBegin <= nEnd) && (nBegin <= Length) && (nEnd <= Length))
            {
                for (int i = nBegin; i < nEnd; i++)
                {
                    // The separator goes only between bytes, so bytes 0A 1B with " " give "0a 1b".
                    if (i != nBegin)
                    {
                        strTemp1 = strTemp1 + strSpace;
                    }
                    strTemp1 = strTemp1 + byte_to_hexstring(data[i]);
                }
            }
            else
            {
                Log.i("打印信息", "(nBegin > nEnd) ||(nBegin > Length) ||(nEnd > Length)");
            }
        }
        return strTemp1;
    }

    /**
     * Returns two lowercase hex digits for one byte, with the same sign handling as the array
     * version.
     */
    public static String byte_to_hexstring(byte data)
    {
        String strTemp1 = "";
        int iTemp1 = data;
        if (iTemp1 < 0)
        {
            iTemp1 += 256;
        }
        else if (iTemp1 < 16)
        {
            strTemp1 = strTemp1 + "0";
        }
        strTemp1 += Integer.toString(iTemp1, 16);
        return strTemp1;
    }

    /**
     * 时间戳 ---->  字符串
     *
     * @param s
     * @param format
     * @return
     */
    public static String TimeStamp2Date(String s, String format)
    {
        // TextUtils.isEmpty is true for null or "", and both fall back to the default pattern.
        if (TextUtils.isEmpty(format))
        {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        long at = Long.parseLong(s) * 1*1000;
        // Locale.CHINA fixes the locale for text fields such as month or weekday names, while the
        // time zone stays the device default; java.sql.Date is formatted as an ordinary Date
        // holding the millisecond value.
        return new SimpleDateFormat(format, Locale.CHINA).format(new java.sql.Date(at));
    }

    // 截取byte[]数组中第一个0或-1之前的数据，没有可截取的数据时返回null
    public static byte[] remove_zero_bytes(byte[] bytes)
    {
        // Starting at the full length keeps the whole array when no separator is found.
        int count = bytes.length;
        for (int i = 0; i < bytes.length; i++)
        {
            // 判断是否为分割符
            if (bytes[i] == (byte) 255 || bytes[i] == 0 || bytes[i] == -1)
            {
                // count then equals the number of bytes before the separator.
                count = i;
                break;
            }
        }

        // Null is returned when the first byte is a separator or the array is empty. With no
        // separator, the whole array is kept.
        if (count > 0)
        {
            byte[] bs = new byte[count];
            System.arraycopy(bytes, 0, bs, 0, bs.length);

            return bs;
        }
        else
        {
            return null;
        }
    }

    public static int hexByte2Int(byte[] ret)
    {
        int value = 0;

        // Anything but exactly four bytes returns -1, which is also the result for bytes FF FF FF
        // FF, so callers cannot tell the two apart by value.
        if (ret == null || ret.length != 4)
        {
            return -1;
        }
        // Big-endian; a top byte of 0x80 or more gives a negative int.
        value = ((ret[0] & 0xff) << 24) + ((ret[1] & 0xff) << 16) + ((ret[2] & 0xff) << 8) + ((ret[3] & 0xff));

        return value;
    }

    /**
     * Combines two ASCII hex digit characters into one byte, src0 as the high nibble and src1 as
     * the low, so '3' and 'A' give 0x3A. Byte.decode throws NumberFormatException on a non-hex
     * character.
     */
    public static byte uniteBytes(byte src0, byte src1)
    {
        byte _b0;
        _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        // A high digit of 8 or more shifts into the sign bit; e.g. '8' becomes (byte) 0x80, which
        // the cast keeps.
        _b0 = (byte) (_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        // XOR acts as OR here, since the low nibble of _b0 is zero and _b1 fits in 0 to 15.
        byte ret = (byte) (_b0 ^ _b1);
        return ret;
    }

    public static String bytesToInt2(byte[] src, int offset)
    {
        long value = 0;
        // Four bytes from offset are combined big-endian in a long, so the decimal text is
        // unsigned: FF FF FF FF gives "4294967295", where MyParse.bytesToInt2 gives "-1".
        value = 0 + (src[offset] & 0xFF) * (long) Math.pow(2, 24);
        value = value + (src[offset + 1] & 0xFF) * (long) Math.pow(2, 16);
        value = value + (src[offset + 2] & 0xFF) * (long) Math.pow(2, 8);
        value = value | (src[offset + 3] & 0xFF);
        return value + "";
    }

}
