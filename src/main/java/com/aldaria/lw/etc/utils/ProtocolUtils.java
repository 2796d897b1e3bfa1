/*
 * Fixed protocol settings: the TLV and TPDU checks both report true, and the protocol type is 1.
 */
package com.aldaria.lw.etc.utils;

/*
*说明：协议编码分类
 */
public class ProtocolUtils
{
    static public int BleLargePackDataLen = 95;

    /**
     * 是否是TLV格式
     *
     * @return true TLV格式
     */
    public static boolean isTLV()
    {
        return true;
    }

    /**
     * Returns a fixed 205 and does not read BleLargePackDataLen.
     */
    public static int getBleLargePackDataLen()
    {
        return 205 ;
    }

    /**
     * @return 协议类型，固定为1
     */
    public static int getProtocolType()
    {
        return 1;
    }

    public static boolean isTPDU()
    {
        return true;
    }
}
