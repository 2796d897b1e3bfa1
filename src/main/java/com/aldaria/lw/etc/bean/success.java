/*
 * A single-method listener that passes a Result to onSuccess.
 */
package com.aldaria.lw.etc.bean;

public interface success {
    void onSuccess(Result result);
}
