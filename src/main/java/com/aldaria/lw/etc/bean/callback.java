/*
 * A listener that receives a Result, whereas callBack receives a DataResult.
 */
package com.aldaria.lw.etc.bean;

public interface callback {
    void onCallback(Result result);
}
