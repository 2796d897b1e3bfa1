/*
 * Holds four int settings for the Bluetooth link: the size of each packet, the protocol type and
 * two format flags. Each setting has a getter and setter.
 */
package com.aldaria.lw.etc.bean;

public class ProtocolBean {
    /**
     * 每包数据包的大小
     */
    public int BleLargePackDataLen;

    /**
     * 蓝牙网关协议类型
     */
    public int protocolType;

    /**
     * 表示是否支持tlv / lvd
     */
    public int isTLV;

    /**
     * 表示是否使用TPDU格式
     */

    public int isTPDU;

    public int getBleLargePackDataLen() {
        return BleLargePackDataLen;
    }

    public void setBleLargePackDataLen(int bleLargePackDataLen) {
        BleLargePackDataLen = bleLargePackDataLen;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * isTLV and isTPDU are ints, not booleans, so any value can be stored, and nothing here limits
     * them to 0 or 1.
     */
    public int getIsTLV() {
        return isTLV;
    }

    public void setIsTLV(int isTLV) {
        this.isTLV = isTLV;
    }

    public int getIsTPDU() {
        return isTPDU;
    }

    public void setIsTPDU(int isTPDU) {
        this.isTPDU = isTPDU;
    }

    @Override
    public String toString() {
        // Unlike the other beans, this prints in brace form.
        return "ProtocolBean{" +
                "BleLargePackDataLen=" + BleLargePackDataLen +
                ", protocolType=" + protocolType +
                ", isTLV=" + isTLV +
                ", isTPDU=" + isTPDU +
                '}';
    }
}
