package com.aldaria.lw.etc.bean;

/**
 * 设备状态回调
 *
 */
public interface listenStatus {
    /** 返回状态结果 **/
    void onListenStatus(Result result) throws InterruptedException;
}
