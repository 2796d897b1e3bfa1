/*
 * Pairs an int service code with a text description, both public fields that also have getters and
 * setters.
 */
package com.aldaria.lw.etc.bean;

/**
 * 服务状态结果
 */
public class ServiceStatus {
    /** 服务状态码 */
    public int ServiceCode;
    /** 状态描述 */
    public String ServiceInfo;

    public int getServiceCode() {
        return ServiceCode;
    }

    public void setServiceCode(int serviceCode) {
        ServiceCode = serviceCode;
    }

    public String getServiceInfo() {
        return ServiceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        ServiceInfo = serviceInfo;
    }

    @Override
    public String toString() {
        // A code never set prints as 0, and a description never set prints as null.
        return "ServiceStatus [ServiceCode=" + ServiceCode + ", ServiceInfo=" + ServiceInfo + "]";
    }

}
