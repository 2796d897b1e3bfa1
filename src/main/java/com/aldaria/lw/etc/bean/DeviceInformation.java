/*
 * Collects device identity, version and battery details as eight public strings, each with a
 * getter and setter that keep the reference as given. The getters and setters are in a different
 * order from the field declarations, with OBUMAC and SE last.
 */
package com.aldaria.lw.etc.bean;

/**
 * 设备信息
 */
public class DeviceInformation {
    /** 设备名称 */
    public String DevName;
    /** 设备地址 */
    public String DevAddress;
    /** 无感OBU MAC地址 */
    public String OBUMAC;
    /** 版本标识 */
    public String VerId;
    /** 版本 */
    public String Version;
    /** 电池信息 */
    public String Battery;
    /** SN */
    public String Sn;
    /** SE */
    public String SE;

    public String getDevName() {
        return DevName;
    }

    public void setDevName(String devName) {
        DevName = devName;
    }

    public String getDevAddress() {
        return DevAddress;
    }

    public void setDevAddress(String devAddress) {
        DevAddress = devAddress;
    }

    public String getVerId() {
        return VerId;
    }

    public void setVerId(String verId) {
        VerId = verId;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getBattery() {
        return Battery;
    }

    public void setBattery(String battery) {
        Battery = battery;
    }

    public String getSn() {
        return Sn;
    }

    public void setSn(String sn) {
        Sn = sn;
    }

    public String getOBUMAC() {
        return OBUMAC;
    }

    /**
     * The parameter obuMac differs from OBUMAC in case, so the bare assignment reaches the field.
     */
    public void setOBUMAC(String obuMac) {
        OBUMAC = obuMac;
    }

    public String getSE() {
        return SE;
    }

    public void setSE(String se) {
        SE = se;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order, and any field never set shows as null.
        return "DeviceInformation [DevName=" + DevName + ", DevAddress=" + DevAddress + ", OBUMAC=" + OBUMAC
                + ", VerId=" + VerId + ", Version=" + Version + ", Battery=" + Battery + ", Sn=" + Sn + ", SE=" + SE
                + "]";
    }

}
