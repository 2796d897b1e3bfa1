package com.aldaria.lw.etc.bean;

/**
 * Receives a DataResult that carries a result code, the OBU data strings and an error message.
 */
public interface callBack {
    void onCallBack(DataResult dataResult);
}
