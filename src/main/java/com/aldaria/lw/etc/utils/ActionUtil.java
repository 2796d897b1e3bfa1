/*
 * Static helpers for SDK logging, the BLE link check and frame conversion. showLogI and showLogW
 * write to Logcat and then pass to sdkAppTxt. sdkAppTxt appends a timestamped line to a text file
 * for the current hour under LOG_FILE_PATH, but only when the matching BuleCommonConstants save
 * flag allows it, and then requests a media scan of that file. checkDeleteLogfile finds the age of
 * each hourly file by parsing its name with timeFormat, so writing and pruning both rely on that
 * one pattern. tpdu2apdu rebuilds a count-and-length-prefixed frame into indexed entries and logs
 * the result.
 */
package com.aldaria.lw.etc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.aldaria.lw.etc.constants.BuleCommonConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionUtil {

    /**
     * Path of the most recently written hourly file. It is overwritten on every sdkAppTxt call and
     * read again in that method's finally block for the media scan.
     */
    public static String filePath = "";
    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/ObuIssue/WJ_LOG_COM/";
    /**
     * Yields one file name per clock hour. checkDeleteLogfile parses names back with this same
     * pattern, so if it changes, older files no longer parse and are never deleted.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH");
    public static SimpleDateFormat timeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static SimpleDateFormat timeFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void showLogI(String log) {
        Log.i("wjsdk.jar", log);
        sdkAppTxt("wjsdk-LogI==", log);
    }

    public static void showLogW(String log) {
        Log.w("wjsdk.jar", log);
        sdkAppTxt("wjsdk-LogW==", log);
    }

    /**
     * Returns true only when the state is not UART_PROFILE_DISCONNECTED and the BLE service,
     * device and adapter are all set. If any of them is missing, it returns false.
     */
    public static boolean getCheck() {
        if (BuleCommonConstants.mState == BuleCommonConstants.UART_PROFILE_DISCONNECTED || BuleCommonConstants.mBleService == null
                || BuleCommonConstants.mDevice == null || BuleCommonConstants.mBluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /***
     * tpdu格式 转换为 apdu格式
     * **/
    public static byte[] tpdu2apdu(byte[] data, int len) {
        // Input layout is data[0] = item count, then for each item one length byte followed by
        // that many payload bytes. At most five items of up to 100 bytes each are kept, in lens
        // and Data.
        int count = 0;
        int indx = 0;

        // Each output item needs two header bytes on top of its payload, and len + 10 leaves room
        // for them with up to five items.
        byte[] tmpdata = new byte[len + 10];
        byte[] lens = new byte[5];
        byte[][] Data = new byte[5][100];
        // Bounding by both len and data.length keeps reads inside the array. An empty input gives
        // a count of 0 and an empty result.
        int end = Math.min(len, data.length);
        byte cnt = end > 0 ? data[0] : 0;

        for (int j = 1; j < end && count < lens.length; j++) {
            byte itemLen = data[j];
            // Parsing stops at the first item that would overflow a 100-byte slot or run past end.
            // Items already read are kept.
            if (itemLen > Data[count].length || j + itemLen >= end) {
                break;
            }
            lens[count++] = itemLen;
            for (int k = 0; k < itemLen; k++) {
                // The pre-increment walks j across the payload, so the loop's j++ lands on the
                // next length byte.
                Data[count - 1][k] = data[++j];
            }
        }

        // Only the count byte decides how many items are emitted, capped at five. Any count above
        // the parsed items emits index plus zero length. Example: {2, 2, A, B, 1, C} with len 6
        // parses [A,B] and [C] and returns {1, 2, A, B, 2, 1, C}.
        int items = Math.min(cnt, lens.length);
        for (int j = 0; j < items; j++) {
            // Each output item begins with its 1-based position, then its length.
            tmpdata[indx++] = (byte) (j + 1);
            tmpdata[indx++] = lens[j];

            for (int k = 0; k < lens[j]; k++) {
                tmpdata[indx++] = Data[j][k];
            }
        }

        byte[] cmdApduArray = new byte[indx];
        System.arraycopy(tmpdata, 0, cmdApduArray, 0, indx);
        String cmdAPDU_Str = MyParse.Frame2String(cmdApduArray);
        ActionUtil.showLogI("cmdAPDU_Str = "+cmdAPDU_Str);
        return cmdApduArray;
    }

    // 保存日志到文件
    public static void sdkAppTxt(String txt1, String comment) {
        // A tag containing LogI is saved only if isSaveLogI is on, and LogW or LogE only if
        // isSaveLogW is on. Any other tag is always saved.
        if(txt1.contains("LogI")){
            if(!BuleCommonConstants.isSaveLogI)return;
        }
        if(txt1.contains("LogW") || txt1.contains("LogE")){
            if(BuleCommonConstants.isSaveLogW){

            }else{
                return;
            }
        }

        FileWriter filerWriter = null;
        try {
            //根据路径和日期小时选择性创建文件
            String dataPath = LOG_FILE_PATH;
            File fileD = new File(dataPath);
            if (!fileD.exists()) {
                fileD.mkdirs();
            }
            String msgFileName = timeFormat.format(new Date());
            filePath = dataPath + msgFileName +".txt";

            //根据文件名路径追加数据
            if (comment == null) {
                // A null message becomes a fixed placeholder so the entry is still written. An
                // empty message leaves only the timestamp and tag.
                comment = "空";
            }

            String str = "";

            if (comment.equals("")) {
                str = timeFormat2.format(new Date()) + "-->" + txt1;
            } else {
                str = timeFormat2.format(new Date()) + "-->" + txt1 + comment;
            }

            // Append mode keeps earlier entries. The leading CRLF puts each entry on its own line,
            // so a new file starts with a blank line.
            filerWriter = new FileWriter(filePath, true);
            filerWriter.write("\r\n" + str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (filerWriter != null) {
                    filerWriter.close();
                }
                // This runs even after a failed write. It is skipped until a context has been
                // stored in BuleCommonConstants.
                if (BuleCommonConstants.mContext != null)
                    ActionUtil.scanFileAsync(BuleCommonConstants.mContext, filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知媒体库扫描文件
     * @param ctx 由于要更新MediaStore, 所以要用上下文才行
     * @param filePath 被刷新的文件路径
     */
    public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }
    /**
     * 刷新指定文件夹下的所有文件
     * @param ctx 由于要更新MediaStore, 所以要用上下文才行
     * @param filePath 被刷新的文件夹路径
     */
    public static void scanMtpAsync(Context ctx, String filePath) {
        File dir = new File(filePath);
        File[] files = dir.listFiles(new FileFilter() {
            @Override public boolean accept(File file) {
                return file.isFile();
            }
        });
        // Only regular files directly in the folder are scanned, with one broadcast each.
        String[] list=new String[files.length];
        for(int i=0;i<files.length;i++) {
            list[i]=files[i].getAbsolutePath();
            scanFileAsync(ctx,list[i]);
        }
    }

    //删除超过指定天数的日志文件
    public static void checkDeleteLogfile(int mDeleteDay) {
        // A day count of zero or less disables pruning.
        if (mDeleteDay <= 0) return;
        String dirPath = LOG_FILE_PATH;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
            return;
        }
        File[] fs = dir.listFiles();
        for (File f : fs) {
            try {
                // A name that does not match the hour pattern throws ParseException and that file
                // is left in place.
                Date date = timeFormat.parse(f.getName().replace(".txt", ""));
                Date now = new Date();
                // The 24L makes the product long so large day counts cannot overflow int. For 3
                // days it is 259,200,000 ms, and a file is deleted once the start of its hour is
                // older than that.
                long interval = mDeleteDay * 24L * 60 * 60 * 1000;
                if (now.getTime() - date.getTime() > interval) {
                    f.delete();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
