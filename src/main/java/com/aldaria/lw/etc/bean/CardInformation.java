/*
 * Stores card details as ten public string fields and one long balance, each paired with a getter
 * and setter. Values are kept exactly as passed in, with no validation, trimming or conversion, so
 * formats such as the two dates depend wholly on the code that fills them.
 */
package com.aldaria.lw.etc.bean;

/**
 * 卡片信息
 */
public class CardInformation {
    /** ID号（名称） */
    public String CardId;
    /** 类型标识 */
    public String CardType;
    /** 版本号 **/
    public String CardVersion;
    /** 发卡者 **/
    public String Provider;
    /** （卡片）生效日期 **/
    public String SignedDate;
    /** （卡片）失效日期 **/
    public String ExpiredDate;
    /** 车牌号码 **/
    public String VehicleNumber;
    /** 用户分类 **/
    public String UserType;
    /** 车牌颜色代码 **/
    public String PlateColor;
    /** 车辆类型 **/
    public String VehicleMode;
    /** 卡片余额 **/
    public long Balance;

    public String getCardId() {
        return CardId;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare
     * assignment writes the field without this; giving both the same name would make the line
     * assign the parameter to itself, and the field would stay unchanged.
     */
    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getCardVersion() {
        return CardVersion;
    }

    public void setCardVersion(String cardVersion) {
        CardVersion = cardVersion;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getSignedDate() {
        return SignedDate;
    }

    public void setSignedDate(String signedDate) {
        SignedDate = signedDate;
    }

    public String getExpiredDate() {
        return ExpiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getPlateColor() {
        return PlateColor;
    }

    public void setPlateColor(String plateColor) {
        PlateColor = plateColor;
    }

    public String getVehicleMode() {
        return VehicleMode;
    }

    public void setVehicleMode(String vehicleMode) {
        VehicleMode = vehicleMode;
    }

    /**
     * Balance is the only numeric field, so an instance whose setBalance was never called reports
     * 0 here rather than null.
     */
    public long getBalance() {
        return Balance;
    }

    public void setBalance(long balance) {
        Balance = balance;
    }

    @Override
    public String toString() {
        // Every field, including Balance, is joined into the text, and any string never set prints
        // as null.
        return "CardInformation [CardId=" + CardId + ", CardType=" + CardType + ", CardVersion=" + CardVersion
                + ", Provider=" + Provider + ", SignedDate=" + SignedDate + ", ExpiredDate=" + ExpiredDate
                + ", VehicleNumber=" + VehicleNumber + ", UserType=" + UserType + ", PlateColor=" + PlateColor
                + ", VehicleMode=" + VehicleMode + ", Balance=" + Balance + "]";
    }

}
