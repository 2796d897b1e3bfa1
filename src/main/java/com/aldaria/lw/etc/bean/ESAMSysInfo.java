/*
 * Keeps seven security-module contract items as strings. These are the same items that
 * WJStructBean.PROG_GetESAMSysInfo holds as raw bytes, so the two can be matched field by field.
 * Every field is public and has a getter and setter that store the value as given, with no format
 * or length check.
 */
package com.aldaria.lw.etc.bean;

/**
 * 卡片合同信息
 */
public class ESAMSysInfo {
    /** 发行商标识 */
    public String contractProvider;
    /** 合同类型 */
    public String contractType;
    /** 合同版本 */
    public String contractVersion;
    /** 合同序列号 */
    public String contractSerialNumber;
    /** （ESAM）生效日期 */
    public String contractSignedDate;
    /** （ESAM）失效日期 */
    public String contractExpiredDate;
    /** 安全应用模块的有效性标识 */
    public String tamperFlag;

    public String getContractProvider() {
        return contractProvider;
    }

    public void setContractProvider(String contractProvider) {
        this.contractProvider = contractProvider;
    }

    public String getContractType() {
        return contractType;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public String getContractVersion() {
        return contractVersion;
    }

    public void setContractVersion(String contractVersion) {
        this.contractVersion = contractVersion;
    }

    public String getContractSerialNumber() {
        return contractSerialNumber;
    }

    public void setContractSerialNumber(String contractSerialNumber) {
        this.contractSerialNumber = contractSerialNumber;
    }

    /**
     * Both dates are plain strings and are never parsed here, so any check of a date or any
     * comparison between the signed and expired dates falls to the code using them.
     */
    public String getContractSignedDate() {
        return contractSignedDate;
    }

    public void setContractSignedDate(String contractSignedDate) {
        this.contractSignedDate = contractSignedDate;
    }

    public String getContractExpiredDate() {
        return contractExpiredDate;
    }

    public void setContractExpiredDate(String contractExpiredDate) {
        this.contractExpiredDate = contractExpiredDate;
    }

    public String getTamperFlag() {
        return tamperFlag;
    }

    /**
     * tamperFlag is stored as text even though the byte layout gives it a single byte, so its form
     * depends on how the caller renders that byte.
     */
    public void setTamperFlag(String tamperFlag) {
        this.tamperFlag = tamperFlag;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, and any field never set prints as null.
        return "ESAMSysInfo [contractProvider=" + contractProvider + ", contractType=" + contractType
                + ", contractVersion=" + contractVersion + ", contractSerialNumber=" + contractSerialNumber
                + ", contractSignedDate=" + contractSignedDate + ", contractExpiredDate=" + contractExpiredDate
                + ", tamperFlag=" + tamperFlag + "]";
    }

}
