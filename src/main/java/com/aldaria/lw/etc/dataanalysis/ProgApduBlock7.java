/*
 * Has no fields or methods; WJVariables holds one static instance, g_prog_apdu_b7.
 */
package com.aldaria.lw.etc.dataanalysis;

public class ProgApduBlock7 {

}
