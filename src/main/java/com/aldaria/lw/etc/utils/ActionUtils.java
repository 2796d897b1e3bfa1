/*
 * Static logging and connection-check helpers that mirror ActionUtil and write into the same
 * hourly log directory. showErrorLog and showInfoLog log to Logcat, then call sdkAppTxt, which
 * appends a timestamped line to the current hour's file when the matching BuleCommonConstants flag
 * allows it and then requests a media scan. getcheck reads connection state from BleCommonVariable
 * and also requires a GATT handle. checkDeleteLogfile removes hourly files older than the given
 * number of days.
 */
package com.aldaria.lw.etc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.aldaria.lw.etc.constantUtils.BleCommonVariable;
import com.aldaria.lw.etc.constants.BuleCommonConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionUtils {

    /**
     * Static and overwritten on every sdkAppTxt call. The finally block scans whatever path it
     * holds at that moment.
     */
    public static String filePath = "";
    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/ObuIssue/WJ_LOG_COM/";
    /**
     * Hourly file-name pattern, which checkDeleteLogfile parses back to find each file's age.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH");
    public static SimpleDateFormat timeFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static SimpleDateFormat timeFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The LogE tag is saved to file only when isSaveLogW is on.
     */
    public static void showErrorLog(String msg) {
        Log.e("wjblesdk", msg);
        sdkAppTxt("wjblesdk-LogE==", msg);
    }

    public static void showInfoLog(String msg) {
        Log.i("wjblesdk", msg);
        sdkAppTxt("wjblesdk-LogI==", msg);
    }
    public static boolean getcheck() {
        // Returns false when disconnected or when any of service, device, adapter or GATT is
        // unset.
        if(BleCommonVariable.mState == BleCommonVariable.UART_PROFILE_DISCONNECTED
                || BleCommonVariable.mService == null
                || BleCommonVariable.mDevice == null
                || BleCommonVariable.mBluetoothAdapter == null
                || BleCommonVariable.mBluetoothGatt == null)
        {
            return false;
        }
        return true;
    }
    // 保存日志到文件
    public static void sdkAppTxt(String txt1, String comment) {
        // LogI saving depends on isSaveLogI, while LogW and LogE share isSaveLogW. Other tags are
        // always saved.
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
            // Every call within the same clock hour appends to the same file.
            filePath = dataPath + msgFileName +".txt";

            //根据文件名路径追加数据
            if (comment == null) {
                // A null message becomes a fixed placeholder. An empty one leaves just the
                // timestamp and tag.
                comment = "空";
            }

            String str = "";

            if (comment.equals("")) {
                str = timeFormat2.format(new Date()) + "-->" + txt1;
            } else {
                str = timeFormat2.format(new Date()) + "-->" + txt1 + comment;
            }

            // The file is opened in append mode, and the CRLF prefix separates entries.
            filerWriter = new FileWriter(filePath, true);
            filerWriter.write("\r\n" + str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (filerWriter != null) {
                    filerWriter.close();
                }
                // The scan is requested even after a failed write, but only once
                // BuleCommonConstants holds a context.
                if (BuleCommonConstants.mContext != null)
                    ActionUtils.scanFileAsync(BuleCommonConstants.mContext, filePath);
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
        // Each regular file directly in the folder gets its own scan broadcast.
        String[] list=new String[files.length];
        for(int i=0;i<files.length;i++) {
            list[i]=files[i].getAbsolutePath();
            scanFileAsync(ctx,list[i]);
        }
    }

    //删除超过指定天数的日志文件
    public static void checkDeleteLogfile(int mDeleteDay) {
        // A non-positive day count disables pruning.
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
                // A name outside the hour pattern raises ParseException and that file is kept.
                Date date = timeFormat.parse(f.getName().replace(".txt", ""));
                Date now = new Date();
                // Long arithmetic avoids int overflow, so 7 days is 604,800,000 ms.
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
