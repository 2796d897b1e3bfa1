/*
 * Hex and integer conversions for byte frames: bytes rendered as uppercase hex through the digits
 * table, hex text parsed back into bytes, and a four-byte big-endian read returned as decimal
 * text. The two parsers both rely on Char2Byte for each character.
 */
package com.aldaria.lw.etc.utils;

public class MyParse {

    /**
     * Big-endian into an int, so the result is signed: 80 00 00 00 gives "-2147483648".
     */
    public static  String bytesToInt2(byte[] src,int offset) {
        int value;
        value = ((src[offset] & 0xFF)<<24
                |(src[offset+1] & 0xFF)<<16
                |(src[offset+2] & 0xFF)<<8
                |(src[offset+3] & 0xFF)<<0);
        return   value+"";
    }

    public final static char[] digits = {
            '0' , '1' , '2' , '3' , '4' , '5' ,
            '6' , '7' , '8' , '9' , 'A' , 'B' ,
            'C' , 'D' , 'E' , 'F' };
    //    转hex数据
    public static String Frame2String(byte a[]) {
        String tmpString = "";
        for (int i = 0; i < a.length; ++i){
            // Masking after the shift keeps the high nibble in 0 to 15 even for negative bytes;
            // e.g. 0xA5 gives "A5".
            tmpString += String.valueOf(digits[(a[i] >> 4) & 0x0F]) + String.valueOf(digits[a[i] & 0x0F]);
        }
        return tmpString;
    }
    /**
     * Only the low 8 bits of n are printed, so 0x1FF gives "FF".
     */
    public static String toHex(int n) {
        return String.valueOf(digits[((byte)n >> 4) & 0x0F]) + String.valueOf(digits[(byte)n & 0x0F]);
    }

    /**
     * Each pair of characters becomes one byte, high digit first; the string must have even
     * length, or the read of tempArray[j + 1] runs past the end.
     */
    public static byte[] Parse(String string) {
        char[] tempArray = string.toCharArray();
        byte[] array = new byte[tempArray.length / 2];
        int i = 0 ;
        for (int j = 0; j < tempArray.length; j += 2){
            array[i ++] = (byte)(Char2Byte(tempArray[j]) * 16 + Char2Byte(tempArray[j + 1]));
        }
        return array;
    }
    public static byte[] str2bytes(String string) {
        char[] tempArray = string.toCharArray();
        byte[] array = new byte[tempArray.length / 2];
        int i = 0 ;
        for (int j = 0; j < tempArray.length; j += 2){
            array[i ++] = (byte)(Char2Byte(tempArray[j]) * 16 + Char2Byte(tempArray[j + 1]));
        }
        return array;
    }
    /**
     * Accepts either letter case; any other character maps to -1, which the parsers fold into the
     * byte unchecked.
     */
    public static byte Char2Byte(char ch) {
        byte result;
        switch (ch){
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                result = (byte)Integer.parseInt(ch + "");
                break;
            case 'A':
            case 'a':
                result = 10;
                break;
            case 'B':
            case 'b':
                result = 11;
                break;
            case 'C':
            case 'c':
                result = 12;
                break;
            case 'D':
            case 'd':
                result = 13;
                break;
            case 'E':
            case 'e':
                result = 14;
                break;
            case 'F':
            case 'f':
                result = 15;
                break;
            default:
                result = (byte)-1;
                break;
        }
        return result;
    }


}
