/*
 * Checks the static helpers applied to OBU replies, using fixed inputs: code-to-label lookups,
 * money read from four bytes, hex conversions, cutting at a zero byte, numbering TPDU items as
 * APDU records, and the length prefix of outgoing frames. No device or SDK state is involved.
 */
package com.aldaria.lw.etc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.aldaria.lw.etc.dataprocess.BleDataTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The helpers a caller applies to the OBU's replies. */
@RunWith(RobolectricTestRunner.class)
public class DecodingHelpersTest {
    /**
     * Lets tests write values above 0x7F without a cast on each one.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void labelsFollowTheCodes() {
        assertEquals("一类车", CommonFunct.GetObuVehInfo_VehClass((byte) 1));
        // 0xFF and the out-of-range 14 get labels of their own instead of failing.
        assertEquals("出厂默认", CommonFunct.GetObuVehInfo_VehClass((byte) 0xFF));
        assertEquals("非法", CommonFunct.GetObuVehInfo_VehClass((byte) 14));
        assertEquals("货1", CommonFunct.Get0012FileInfo_VehType((byte) 0x0B));
        assertEquals("防汛", CommonFunct.Get0012FileInfo_VehType((byte) 0x23));
        assertEquals("其它类型", CommonFunct.Get0012FileInfo_VehType((byte) 0x83));
        assertEquals("ETC储值卡", CommonFunct.GetObuSysInfo_CardType((byte) 22));
        assertEquals("ETC记账卡", CommonFunct.GetObuSysInfo_CardType((byte) 23));
        assertEquals("其它类型", CommonFunct.GetObuSysInfo_CardType((byte) 99));
        assertEquals("黄色", CommonFunct.GetObuVehInfo_VehPlateColor(bytes(9, 9, 0, 1), 2));
    }

    @Test
    public void moneyIsReadBigEndianUnsigned() {
        // Read big-endian and divided by 100: 0x2710 = 10000 gives 100.0 and 0xFFFF = 65535 gives
        // 655.35, while the fen variant returns the undivided 65535.
        assertEquals(100.0f, CommonFunct.GetObuSysInfo_Money(bytes(0x00, 0x00, 0x27, 0x10), 4), 0.001f);
        assertEquals(655.35f, CommonFunct.GetObuSysInfo_Money(bytes(0x00, 0x00, 0xFF, 0xFF), 4), 0.001f);
        assertEquals(65535, CommonFunct.GetObuSysInfo_Moneyfen(bytes(0x00, 0x00, 0xFF, 0xFF), 4));
    }

    @Test
    public void hexGoesBothWays() {
        // Frame2String gives upper case and byte_to_hexstring lower case; str2bytes accepts lower
        // case.
        assertEquals("0AFF", MyParse.Frame2String(bytes(0x0A, 0xFF)));
        assertArrayEquals(bytes(0x0A, 0xFF), MyParse.str2bytes("0aff"));
        assertEquals("0aff", CommonFunct.byte_to_hexstring(bytes(0x0A, 0xFF), 2));
        // The five-argument form takes indexes 1 up to 3 with the separator between bytes; a range
        // of 0 to 2 on a one-byte array gives an empty string.
        assertEquals("ff 01", CommonFunct.byte_to_hexstring(bytes(0x0A, 0xFF, 0x01), 3, 1, 3, " "));
        assertEquals("", CommonFunct.byte_to_hexstring(bytes(0x0A), 1, 0, 2, " "));
        // Four bytes read unsigned, so FF FF FF FF gives 4294967295, returned as a string.
        assertEquals("4294967295", CommonFunct.bytesToInt2(bytes(0xFF, 0xFF, 0xFF, 0xFF), 0));
    }

    @Test
    public void removeZeroBytesCutsAtTheFirstSeparatorOrKeepsAll() {
        assertArrayEquals(bytes(0x31, 0x32), CommonFunct.remove_zero_bytes(bytes(0x31, 0x32, 0x00, 0x33)));
        assertArrayEquals(bytes(0x31, 0x32, 0x33), CommonFunct.remove_zero_bytes(bytes(0x31, 0x32, 0x33)));
    }

    @Test
    public void tpduItemsBecomeNumberedApduRecords() {
        // The input is a count (02), then length-prefixed items 02 A1 A2 and 01 B1, 6 bytes in
        // all; the output numbers each item from 1 and keeps its length: 01 02 A1 A2 then 02 01
        // B1.
        assertArrayEquals(bytes(0x01, 0x02, 0xA1, 0xA2, 0x02, 0x01, 0xB1),
                ActionUtil.tpdu2apdu(bytes(0x02, 0x02, 0xA1, 0xA2, 0x01, 0xB1), 6));
    }

    @Test
    public void lengthPrefixTakesTheShortOrLongForm() {
        // Each frame is 80, then the data length, then the data: one byte for 2 bytes of data, 81
        // plus one byte for 200, 82 plus two big-endian bytes (01 2C) for 300, so 200 bytes give
        // 203 in all and 300 give 304.
        assertArrayEquals(bytes(0x80, 0x02, 0x01, 0x02), BleDataTransfer.buildLengthPrefixedFrame("0102"));
        byte[] medium = BleDataTransfer.buildLengthPrefixedFrame("00".repeat(200));
        assertArrayEquals(bytes(0x80, 0x81, 200), Arrays.copyOf(medium, 3));
        assertEquals(203, medium.length);
        byte[] large = BleDataTransfer.buildLengthPrefixedFrame("00".repeat(300));
        assertArrayEquals(bytes(0x80, 0x82, 0x01, 0x2C), Arrays.copyOf(large, 4));
        assertEquals(304, large.length);
    }
}
