package com.aldaria.lw.etc.bean;

/**
 * 卡片消费记录
 */
public class CardConsumeRecord {
    /** 文件标识码 */
    public String applicationId;
    /** 记录长度 */
    public String recordLength;
    /** 应用锁 */
    public String applicationLockFlag;
    /** 收费路网编号 */
    public String tollRoadNetworkId;
    /** 收费站编号 */
    public String tollStationId;
    /** 收费车道编号 */
    public String tollLaneId;
    /** 通行或充值时间 */
    public String timeUnix;
    /** 通行或充值车型 */
    public String vehicleModel;
    /** 通行或充值状态 */
    public String passStatus;
    /** 备用1 */
    public String reserve1;
    /** 工号 */
    public String staffNo;
    /** MTC交易流水号 */
    public String mtcSequenceNo;
    /** 在用车牌号码 */
    public String vehicleNumber;
    /** 备用2 */
    public String reserve2;

    /**
     * <p>
     * 获取： 文件标识码
     * </p>
     */
    public String getApplicationId() {
        // Every field is public, so callers can skip these accessors. The getters and setters only
        // pass values through, with no checks, and null is kept as stored.
        return applicationId;
    }

    /**
     * <p>
     * 设置： 文件标识码
     * </p>
     */
    public void setApplicationId(String applicationId) {
        // Any String is kept as given, including null or empty. No length or format check is made
        // here or in the other setters.
        this.applicationId = applicationId;
    }

    /**
     * <p>
     * 获取： 记录长度
     * </p>
     */
    public String getRecordLength() {
        return recordLength;
    }

    /**
     * <p>
     * 设置： 记录长度
     * </p>
     */
    public void setRecordLength(String recordLength) {
        this.recordLength = recordLength;
    }

    /**
     * <p>
     * 获取： 应用锁
     * </p>
     */
    public String getApplicationLockFlag() {
        return applicationLockFlag;
    }

    /**
     * <p>
     * 设置： 应用锁
     * </p>
     */
    public void setApplicationLockFlag(String applicationLockFlag) {
        this.applicationLockFlag = applicationLockFlag;
    }

    /**
     * <p>
     * 获取： 收费路网编号
     * </p>
     */
    public String getTollRoadNetworkId() {
        return tollRoadNetworkId;
    }

    /**
     * <p>
     * 设置： 收费路网编号
     * </p>
     */
    public void setTollRoadNetworkId(String tollRoadNetworkId) {
        this.tollRoadNetworkId = tollRoadNetworkId;
    }

    /**
     * <p>
     * 获取： 收费站编号
     * </p>
     */
    public String getTollStationId() {
        return tollStationId;
    }

    /**
     * <p>
     * 设置： 收费站编号
     * </p>
     */
    public void setTollStationId(String tollStationId) {
        this.tollStationId = tollStationId;
    }

    /**
     * <p>
     * 获取： 收费车道编号
     * </p>
     */
    public String getTollLaneId() {
        return tollLaneId;
    }

    /**
     * <p>
     * 设置： 收费车道编号
     * </p>
     */
    public void setTollLaneId(String tollLaneId) {
        this.tollLaneId = tollLaneId;
    }

    /**
     * <p>
     * 获取： 通行或充值时间
     * </p>
     */
    public String getTimeUnix() {
        // The time is kept as text. This class neither parses it nor checks that it holds a Unix
        // time.
        return timeUnix;
    }

    /**
     * <p>
     * 设置： 通行或充值时间
     * </p>
     */
    public void setTimeUnix(String timeUnix) {
        this.timeUnix = timeUnix;
    }

    /**
     * <p>
     * 获取： 通行或充值车型
     * </p>
     */
    public String getVehicleModel() {
        return vehicleModel;
    }

    /**
     * <p>
     * 设置： 通行或充值车型
     * </p>
     */
    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    /**
     * <p>
     * 获取： 通行或充值状态
     * </p>
     */
    public String getPassStatus() {
        return passStatus;
    }

    /**
     * <p>
     * 设置： 通行或充值状态
     * </p>
     */
    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }

    /**
     * <p>
     * 获取： 备用1
     * </p>
     */
    public String getReserve1() {
        return reserve1;
    }

    /**
     * <p>
     * 设置： 备用1
     * </p>
     */
    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    /**
     * <p>
     * 获取： 工号
     * </p>
     */
    public String getStaffNo() {
        return staffNo;
    }

    /**
     * <p>
     * 设置： 工号
     * </p>
     */
    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    /**
     * <p>
     * 获取： MTC交易流水号
     * </p>
     */
    public String getMtcSequenceNo() {
        return mtcSequenceNo;
    }

    /**
     * <p>
     * 设置： MTC交易流水号
     * </p>
     */
    public void setMtcSequenceNo(String mtcSequenceNo) {
        this.mtcSequenceNo = mtcSequenceNo;
    }

    /**
     * <p>
     * 获取： 在用车牌号码
     * </p>
     */
    public String getVehicleNumber() {
        return vehicleNumber;
    }

    /**
     * <p>
     * 设置： 在用车牌号码
     * </p>
     */
    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    /**
     * <p>
     * 获取： 备用2
     * </p>
     */
    public String getReserve2() {
        return reserve2;
    }

    /**
     * <p>
     * 设置： 备用2
     * </p>
     */
    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and prints "null" for unset ones. The output
        // includes the plate number and staff number, so logging this object logs them too.
        return "CardConsumeRecord [applicationId=" + applicationId + ", recordLength=" + recordLength + ", applicationLockFlag=" + applicationLockFlag
                + ", tollRoadNetworkId=" + tollRoadNetworkId + ", tollStationId=" + tollStationId + ", tollLaneId=" + tollLaneId + ", timeUnix=" + timeUnix + ", vehicleModel=" + vehicleModel + ", passStatus=" + passStatus + ", reserve1=" + reserve1 + ", staffNo=" + staffNo + ", mtcSequenceNo=" + mtcSequenceNo
                + ", vehicleNumber=" + vehicleNumber + ", reserve2=" + reserve2 + "]";
    }

}
