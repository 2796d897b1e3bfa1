/*
 * Holds one received frame's header bytes, its length and a 1024-byte payload.
 */
package com.aldaria.lw.etc.dataanalysis;

public class BleValidData {

    public byte frameType;
    public byte frameFlag;
    public int dataLength;
    public byte frameHead;
    public byte dataBuffer[] = new byte[1024];

}
