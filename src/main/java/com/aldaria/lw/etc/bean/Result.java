/*
 * Pairs an SDK result code with its description for callbacks.
 */
package com.aldaria.lw.etc.bean;

public class Result {
    /**
     * 结果码
     */
    public int code;

    /**
     * 结果描述
     */
    public String msg;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
