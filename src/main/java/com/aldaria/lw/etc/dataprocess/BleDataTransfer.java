/*
 * Frames outgoing data for a BLE peripheral, sends it as GATT writes, and parses and checks the
 * peripheral's replies. State is shared through static fields in WJVariables and
 * BleCommonVariable. sendLargePacket clears the receive state with resetBleBuffers, then splits
 * the payload into numbered packets with an XOR check byte and passes each one to smallPackSend.
 * smallPackSend cuts each packet into writes of at most 20 bytes, with a pause before each write
 * and up to three attempts per write. parseReceivedFrame reads a reply that is already in
 * WJVariables.RxBuffer and RxLen into gble_rec_valid_data. check9000Status,
 * buildLengthPrefixedFrame and sendInChunks are standalone helpers for status records, length
 * headers and block writes through the BLE service object.
 */
package com.aldaria.lw.etc.dataprocess;

import android.bluetooth.BluetoothGattCharacteristic;

import com.aldaria.lw.etc.bean.ServiceStatus;
import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constantUtils.WJVariables;
import com.aldaria.lw.etc.constants.BuleCommonConstants;
import com.aldaria.lw.etc.constants.BuleDoDataConstants;
import com.aldaria.lw.etc.utils.ActionUtil;
import com.aldaria.lw.etc.utils.ActionUtils;
import com.aldaria.lw.etc.utils.CommonFunct;
import com.aldaria.lw.etc.utils.MyParse;
import com.aldaria.lw.etc.utils.ProtocolUtils;

import java.util.Iterator;
import java.util.List;

public class BleDataTransfer {
	/**
	 * Sends each packet as 0x50, two index bytes, a length byte, the payload and an XOR byte.
	 * Returns -1 on the first failed smallPackSend and 0 otherwise.
	 */
	public static int sendLargePacket(byte src_buffer[], int src_total_len) {

		int ret = 0;
		byte PackBuffer[] = new byte[256];
		byte WriteBuffer[];
		byte PackCheck;
		int CurTotalNum = 0, CurNum = 0, Pos = 0, i = 0, PackLen = 0;

		// Clears the receive counters and buffers before anything is written, so the peripheral's
		// reply is collected into empty state.
		resetBleBuffers();

		CurNum = 0;
		Pos = 0;

		// number of large packets needed for the payload
		CurTotalNum = src_total_len / ProtocolUtils.BleLargePackDataLen;
		if (src_total_len % ProtocolUtils.BleLargePackDataLen != 0) {
			CurTotalNum++;
		}

		// the counter is compared first and advanced before the body runs
		while (CurNum++ <= CurTotalNum) {
			// frame head
			PackBuffer[0] = 0x50;
			// the first packet carries the total count with the high bit set
			if (Pos == 0) {
				// For example, 3 packets give the header bytes 0x80 0x03, and 300 packets give
				// 0x81 0x2C.
				PackBuffer[1] = (byte) ((CurTotalNum >> 8) + 0x80);
				PackBuffer[2] = (byte) (CurTotalNum & 0xFF);
			} else {
				// Because CurNum is already advanced, the second packet carries index 2, so packet
				// 1 is always the count header.
				PackBuffer[1] = (byte) (CurNum >> 8);
				PackBuffer[2] = (byte) (CurNum & 0xFF);
			}
			// the last packet only carries what is left
			if (Pos + ProtocolUtils.BleLargePackDataLen > src_total_len) {
				PackLen = src_total_len - Pos;
			} else {
				PackLen = ProtocolUtils.BleLargePackDataLen;
			}

			// The length must fit in one byte, and PackLen + 5 must not exceed the 256-byte
			// PackBuffer, which bounds ProtocolUtils.BleLargePackDataLen.
			PackBuffer[3] = (byte) PackLen;
			System.arraycopy(src_buffer, Pos, PackBuffer, 4, PackLen);
			// XOR check byte over header and payload
			PackCheck = 0;
			// Covers bytes 0 to PackLen+3, so the header and the length byte are checked along
			// with the payload.
			for (i = 0; i < PackLen + 4; i++) {
				PackCheck = (byte) (PackCheck ^ PackBuffer[i]);
			}
			PackBuffer[PackLen + 4] = PackCheck;
			// Trims the fixed 256-byte work buffer to the real frame size before it is sent.
			WriteBuffer = new byte[PackLen + 5];
			System.arraycopy(PackBuffer, 0, WriteBuffer, 0, PackLen + 5);
			ret = smallPackSend(WriteBuffer, WriteBuffer.length);
			if (ret != 0) {
				ActionUtils.showErrorLog("smallPackSend():" + ret);
				return -1;
			}
			Pos = Pos + PackLen;
			if (src_total_len - Pos <= 0) {
				ActionUtils.showInfoLog("\u5927\u5305\u53d1\u9001\u5b8c\u6bd5\uff1a" + (src_total_len - Pos));
				break;
			} else {
				ActionUtils.showInfoLog("CurNum=" + CurNum + " cmdNum:"
						+ CurTotalNum);
			}

		}

		return 0;
	}

	/**
	 * Returns 0 when the frame is valid and its payload has been copied into
	 * gble_rec_valid_data.dataBuffer. Returns -2 when byte 1, the response code, is nonzero, and
	 * -1 for a short frame, an unknown head or a bad length. frameHead and frameType are written
	 * even when the method fails.
	 */
	public static int parseReceivedFrame() {
		// The nine-byte minimum applies to every head, including those whose payload starts at
		// offset 4.
		if (WJVariables.RxLen < 9) {
			ActionUtils.showErrorLog("WJVariables.RxLen < 9");
			return -1;
		}
		WJVariables.gble_rec_valid_data.frameHead = WJVariables.RxBuffer[0];

		WJVariables.gble_rec_valid_data.frameType = WJVariables.RxBuffer[1];
		if (WJVariables.gble_rec_valid_data.frameType == 0) {
			switch (WJVariables.gble_rec_valid_data.frameHead) {
			case (byte) 0x90:
			case (byte) 0x91:
			case (byte) 0x93:
			case (byte) 0x94:
			case (byte) 0x97:
			case (byte) 0x9F: {
				// The length is little-endian: bytes 0x10 0x01 give 16 + 256 = 272.
				WJVariables.gble_rec_valid_data.dataLength = (WJVariables.RxBuffer[2] & 0xFF)
						+ ((WJVariables.RxBuffer[3] & 0xFF) << 8);
				if (!isDataLengthValid(4, WJVariables.gble_rec_valid_data.dataLength)) {
					ActionUtils.showErrorLog("dataLength:"
							+ WJVariables.gble_rec_valid_data.dataLength + " RxLen:" + WJVariables.RxLen);
					return -1;
				}
				System.arraycopy(WJVariables.RxBuffer, 4,
						WJVariables.gble_rec_valid_data.dataBuffer, 0,
						WJVariables.gble_rec_valid_data.dataLength);
			}
				break;
			case (byte) 0x92:
			case (byte) 0x95: {
				// These heads carry an extra flag byte at offset 2, which moves the length to
				// bytes 3 and 4 and the payload to offset 5.
				WJVariables.gble_rec_valid_data.frameFlag = WJVariables.RxBuffer[2];
				WJVariables.gble_rec_valid_data.dataLength = (WJVariables.RxBuffer[3] & 0xFF)
						+ ((WJVariables.RxBuffer[4] & 0xFF) << 8);
				if (!isDataLengthValid(5, WJVariables.gble_rec_valid_data.dataLength)) {
					ActionUtils.showErrorLog("dataLength:"
							+ WJVariables.gble_rec_valid_data.dataLength + " RxLen:" + WJVariables.RxLen);
					return -1;
				}
				System.arraycopy(WJVariables.RxBuffer, 5,
						WJVariables.gble_rec_valid_data.dataBuffer, 0,
						WJVariables.gble_rec_valid_data.dataLength);
			}
				break;
			default:
				ActionUtils
						.showErrorLog("\u54cd\u5e94FrameType\uff1a"
								+ WJVariables.gble_rec_valid_data.frameHead
								+ " :\u6709\u8bef");
				return -1;
			}
			ActionUtils
					.showInfoLog("\u5f53\u524d\uff1a"
							+ WJVariables.gble_rec_valid_data.frameHead
							+ " :\u63a5\u53d7\u6570\u636e\u957f\u5ea6\uff1a"
							+ WJVariables.gble_rec_valid_data.dataLength);
			return 0;
		} else {
			ActionUtils.showErrorLog("\u54cd\u5e94code\uff1a"
					+ WJVariables.gble_rec_valid_data.frameType + " :\u6709\u8bef");
			return -2;
		}
	}

	/**
	 * Accepts a length only if offset plus length stays within the received bytes and the RxBuffer
	 * array, and the length fits in dataBuffer, so the arraycopy that follows cannot overrun.
	 */
	private static boolean isDataLengthValid(int offset, int length) {
		return length >= 0
				&& length <= WJVariables.RxLen - offset
				&& length <= WJVariables.RxBuffer.length - offset
				&& length <= WJVariables.gble_rec_valid_data.dataBuffer.length;
	}

	/**
	 * Return codes are -1 for no GATT, -2 for no service or mService, -3 for no writable
	 * characteristic, -4 for no write characteristic, -5 when all write attempts fail and -6 when
	 * the link check fails.
	 */
	static int smallPackSend(byte[] tx_frame, int len) {
		// Writes the frame to the write characteristic in blocks
		byte[] block;
		int index, j, block_len, total_block_num;
		index = 1;
		j = 0;
		block_len = 20;
		// The block count comes from WJVariables.BleDataLen, while each write holds at most
		// block_len bytes. The loop also ends once j reaches len, and len 0 writes nothing and
		// returns 0.
		total_block_num = len / WJVariables.BleDataLen;
		if (len % WJVariables.BleDataLen != 0) {
			total_block_num++;
		}
		while (index <= total_block_num) {
			String model = android.os.Build.MODEL;
			ActionUtils.showInfoLog("\u5f53\u524d\u8bbe\u5907\uff1a" + model);
			// these models get a longer pause between writes
			if (model.toLowerCase().equalsIgnoreCase("GT-N7100")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7102")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7108")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7105")
					|| model.toLowerCase().equalsIgnoreCase("GT-N719")) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Trims the last block: with len 45 the blocks are 20, 20 and 5 bytes.
			if (len < j + block_len) {
				block_len = len - j;
			}

			block = new byte[block_len];
			System.arraycopy(tx_frame, j, block, 0, block_len);

			// When the check fails, the send stops with -6 and the remaining blocks are not written.
			if (ActionUtils.getcheck() && block_len > 0) {
				// mService is checked before the GATT, so a missing service reports -2 even when
				// the GATT is also missing.
				if (BleCommonVariable.mService == null) {
					ActionUtils.showErrorLog("WJVariables.mService == null");
					return -2;
				}
				ActionUtils.showInfoLog("writeRXCharacteristic begin");
				int retry = 0;
				String frame = MyParse.Frame2String(block);
				if (BleCommonVariable.mBluetoothGatt == null) {
					ActionUtils.showErrorLog("Running :: Do writeRXCharacteristic() stop:bleCommonVariable.mBluetoothGatt = null");
					return -1;
				}
				if (BleCommonVariable.mBluetoothGattService == null) {
					ActionUtils.showErrorLog("Running :: Do writeRXCharacteristic() BuleCommonConstants.mBluetoothGattService == null");
					return -2;
				}
				// The lookup runs only while no characteristic is cached. The result stays in
				// BleCommonVariable and is reused by later calls.
				if (BleCommonVariable.mWriteCharacteristic == null) {
					ActionUtils.showInfoLog("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");
					List<BluetoothGattCharacteristic> characteristics = BleCommonVariable.mBluetoothGattService.getCharacteristics();
					int size = characteristics.size();
					Iterator<BluetoothGattCharacteristic> iterator = characteristics.iterator();
					while (iterator.hasNext()) {
						BluetoothGattCharacteristic characteristic = iterator.next();
						ActionUtils.showInfoLog("writeCharacteristic:"
								+ characteristic.getProperties()
								+ "\t\twriteCharacteristic.getUuid() :"
								+ characteristic.getUuid().toString());
						// pick the first characteristic that supports write
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
							BleCommonVariable.mWriteCharacteristic = characteristic;
							break;
						}
						// Counts down the characteristics checked so far, so -3 is returned when
						// the last one is not writable. With an empty list, nothing is cached and
						// the loop below returns -4.
						if (--size == 0) {
							ActionUtils.showErrorLog("ERROR :: DO undisconsver writeCharacteristic! " + size);
							return -3;
						}
					}
				}
				// up to three write attempts
				boolean sent = false;
				do {
					BluetoothGattCharacteristic writeCharacteristic = BleCommonVariable.mWriteCharacteristic;
					if (writeCharacteristic == null) {
						ActionUtils.showErrorLog("Running :: Do writeRXCharacteristic() BuleCommonConstants.mWriteCharacteristic == null");
						return -4;
					}
					writeCharacteristic.setValue(block);
					// The Android call reports only whether the write was started, not whether the
					// peripheral received it.
					if (BleCommonVariable.mBluetoothGatt.writeCharacteristic(BleCommonVariable.mWriteCharacteristic)) {
						ActionUtils.showInfoLog("Do :: send :" + frame + "  is success!");
						sent = true;
						break;
					}
					retry++;
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (retry <= 2);
				if (!sent) {
					ActionUtils.showErrorLog("Do :: send :" + frame + "  is fail!");
					return -5;
				}
			} else {
				ActionUtils.showErrorLog("Error::Do getCheck() return false!");
				return -6;
			}

			index++;
			j = j + block_len;
			// Ends on the block that reaches len, even if the index has not reached
			// total_block_num.
			if (len - j <= 0) {
				ActionUtils.showInfoLog("\u5c0f\u5305\u53d1\u9001\u5b8c\u6bd5\uff1a" + (len - j));
				break;
			}
		}// end while

		return 0;
	}

	/**
	 * Resets the receive counters and fills the receive buffers with 0xFF.
	 */
	public static void resetBleBuffers() {
		// Requires TempLenData to have at least 30 rows of BleLargePackDataLen bytes, and RxBuffer
		// and dataBuffer to have at least 1024 bytes each.
		WJVariables.BleCount = 0;
		WJVariables.RxCount = 0;
		WJVariables.BleCurrentRevLargeindex = 0;
		WJVariables.BleCurrentRevLargeLen = 0;
		WJVariables.isFirstPake = true;

		int i = 0, j = 0;
		for (i = 0; i < 30; i++) {
			for (j = 0; j < ProtocolUtils.BleLargePackDataLen; j++) {
				// -1 is stored as byte 0xFF, which matches the fill used for the flat buffers.
				WJVariables.TempLenData[i][j] = -1;
			}
		}

		for (i = 0; i < 1024; i++) {
			WJVariables.RxBuffer[i] = (byte) 0xFF;
			WJVariables.gble_rec_valid_data.dataBuffer[i] = (byte) 0xFF;
		}
	}

	/**
	 * Walks records laid out as an index byte, a length byte, then that many data bytes that end
	 * in a two-byte status word. Returns 0 when every status is 90 00. Returns -1 at the first
	 * other status and stores it in ServiceInfo, -2 for a record that overruns or is too short,
	 * and -3 when len is under 4.
	 */
	public static int check9000Status(byte[] buf, int len,
			ServiceStatus ServiceStatus) {
		int i = 0, j = 0;
		if (len >= 4) {
			while (i < len) {

				// each record: index byte, length byte, data ending in the status word
				j = i + 1;
				if (j >= len) {
					ActionUtil.showLogW("9000\u6821\u9a8c\u957f\u5ea6 " + len);
					return -2;
				}
				byte n = buf[i];

				// i moves to the next-to-last data byte. For 01 02 90 00: j=1, i=2, k=3, and after
				// the match i becomes 4, which ends the loop.
				i = j + buf[j] - 1;

				int k = i + 1;
				// A record needs at least the two status bytes. Length bytes of 0x80 and above are
				// negative as Java bytes and are rejected here.
				if (buf[j] < 2) {
					ActionUtil.showLogW("9000\u6821\u9a8c\u7b2c" + n + " \u6761\u957f\u5ea6 "
							+ buf[j]);
					return -2;
				}
				if (k >= len) {
					ActionUtil.showLogW("9000\u6821\u9a8c\u7b2c" + n + " \u6761\u957f\u5ea6 "
							+ buf[j]);
					return -2;
				}
				ActionUtil.showLogI("9000\u6821\u9a8c\u7b2c" + n + " \u6761 "
						+ CommonFunct.byte_to_hexstring(buf[i]) + "  "
						+ CommonFunct.byte_to_hexstring(buf[k]));

				if (buf[i] == (byte) 0x90 && buf[k] == 0x00) {
					i++;
					i++;
				} else {
					// Keeps the failing status word as text so the caller can report it.
					ServiceStatus.ServiceInfo = MyParse.Frame2String(new byte[]{buf[i],
							buf[k]});
					return -1;
				}
			}
			return 0;
		} else

		{
			ActionUtil.showLogW("9000\u6821\u9a8c\u957f\u5ea6 " + len);
			return -3;
		}

	}

	/**
	 * Puts a 0x80 tag and a length field in front of the bytes from MyParse.str2bytes.
	 */
	public static byte[] buildLengthPrefixedFrame(String frame_s) {

		int idx = 0;
		byte tmp_buf[] = new byte[6];

		byte frame_buf_tmp[] = MyParse.str2bytes(frame_s);

		int frame_Len = frame_buf_tmp.length;

		// length header: 0x80 tag, then short or extended length form
		if (frame_Len >= 256) {
			// For example, 300 bytes give the header 80 82 01 2C.
			tmp_buf[idx] = (byte) 0x80;
			idx++;
			tmp_buf[idx] = (byte) 0x82;
			idx++;
			tmp_buf[idx] = (byte) ((frame_Len >> 8) & 0xff);
			idx++;
			tmp_buf[idx] = (byte) (frame_Len & 0xff);
			idx++;
		} else if (frame_Len >= 128 && frame_Len < 256) {
			// For example, 200 bytes give the header 80 81 C8.
			tmp_buf[idx] = (byte) 0x80;
			idx++;
			tmp_buf[idx] = (byte) 0x81;
			idx++;
			tmp_buf[idx] = (byte) (frame_Len & 0xff);
			idx++;
		} else {
			// For example, 5 bytes give the header 80 05.
			tmp_buf[idx] = (byte) 0x80;
			idx++;
			tmp_buf[idx] = (byte) (frame_Len & 0xff);
			idx++;
		}

		// header + data
		byte NewBuf[] = new byte[idx + frame_buf_tmp.length];
		System.arraycopy(tmp_buf, 0, NewBuf, 0, idx);
		System.arraycopy(frame_buf_tmp, 0, NewBuf, idx,
				frame_buf_tmp.length);

		return NewBuf;
	}

	/**
	 * Writes through BuleCommonConstants.mBleService instead of the GATT, and returns -6 when
	 * ActionUtil.getCheck fails, or when a block would be empty.
	 */
	public static int sendInChunks(byte[] data, int len) {
		// Hands the data to the BLE service in blocks
		byte[] block;
		int index, j, block_len, total_block_num;

		// data must hold at least len bytes. The copy takes only the bytes that are sent.
		byte[] tx_buf_tmp = new byte[len];
		System.arraycopy(data, 0, tx_buf_tmp, 0, len);

		index = 1;
		j = 0;

		block_len = 20;
		// As in smallPackSend, the block count uses a constant while each block is at most 20
		// bytes, and the loop stops once all len bytes are written.
		total_block_num = len / BuleDoDataConstants.BleDataLen;
		if (len % BuleDoDataConstants.BleDataLen != 0) {
			total_block_num++;
		}

		while (index <= total_block_num) {
			int result = 0;
			String model = android.os.Build.MODEL;
			ActionUtil.showLogI("\u5f53\u524d\u8bbe\u5907\uff1a" + model);
			// these models get a longer pause between writes
			if (model.toLowerCase().equalsIgnoreCase("GT-N7100")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7102")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7108")
					|| model.toLowerCase().equalsIgnoreCase("GT-N7105")
					|| model.toLowerCase().equalsIgnoreCase("GT-N719")) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (len < j + block_len) {
				block_len = len - j;
			}
			block = new byte[block_len];

			System.arraycopy(tx_buf_tmp, j, block, 0, block_len);
			// Waits 500 ms before each block on the listed models and 50 ms on all others,
			// including before the first block.
			if (ActionUtil.getCheck() && block_len > 0) {

				// A nonzero result, like a failed link check, stops the send at once, so the
				// remaining blocks are not written.
				result = BuleCommonConstants.mBleService.writeRXCharacteristic(block);

				if (result != 0) {
					return result;
				}
			} else {
				ActionUtil.showLogW("Error::Do getCheck() return false!");
				return -6;
			}
			index++;
			j = j + block_len;
			if (len - j <= 0) {
				break;
			}
		}// end while

		return 0;

	}

}
