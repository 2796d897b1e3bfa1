/*
 * Declares one no-argument callback, onPlungerUp, that implementers provide to receive a single
 * event.
 */
package com.aldaria.lw.etc.listener;

public interface OnObuActionListener {
    void onPlungerUp();
}
