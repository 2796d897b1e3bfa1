/*
 * Bundles an int result code, the string array returned from the OBU and an error message, all set
 * by the constructor.
 */
package com.aldaria.lw.etc.bean;

public class DataResult {
    /**
     * 结果码
     */
    public int code;

    /**
     * 从OBU返回得到的数据
     */
    public String[] data;

    /**
     * 错误原因
     */
    public String msg;


    public DataResult(int code, String[] data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }
}
