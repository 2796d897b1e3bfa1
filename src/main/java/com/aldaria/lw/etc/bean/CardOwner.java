package com.aldaria.lw.etc.bean;

/**
 * <p>
 * 卡片持有人信息
 * </p>
 */
public class CardOwner {
    /** 持有人标识 */
    public String ownerId;
    /** 工号 */
    public String staffId;
    /** 持有人姓名 */
    public String ownerName;
    /** 持有人驾驶证号码 */
    public String ownerLicenseNumber;
    /** 驾驶证类型 */
    public String ownerLicenseType;

    /**
     * <p>
     * 获取： 持有人标识
     * </p>
     */
    public String getOwnerId() {
        // Fields are public; the accessors only pass values through, null included.
        return ownerId;
    }

    /**
     * <p>
     * 设置： 持有人标识
     * </p>
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * <p>
     * 获取： 工号
     * </p>
     */
    public String getStaffId() {
        return staffId;
    }

    /**
     * <p>
     * 设置： 工号
     * </p>
     */
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * <p>
     * 获取： 持有人姓名
     * </p>
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * <p>
     * 设置： 持有人姓名
     * </p>
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * <p>
     * 获取： 持有人驾驶证号码
     * </p>
     */
    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    /**
     * <p>
     * 设置： 持有人驾驶证号码
     * </p>
     */
    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    /**
     * <p>
     * 获取： 驾驶证类型
     * </p>
     */
    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }

    /**
     * <p>
     * 设置： 驾驶证类型
     * </p>
     */
    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }

    @Override
    public String toString() {
        // The output includes the holder's name and driving licence number, so logging this object
        // logs them.
        return "CardOwner [ownerId=" + ownerId + ", staffId=" + staffId + ", ownerName=" + ownerName + ", ownerLicenseNumber=" + ownerLicenseNumber + ", ownerLicenseType=" + ownerLicenseType + "]";
    }

}
