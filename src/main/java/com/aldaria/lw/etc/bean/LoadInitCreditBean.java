package com.aldaria.lw.etc.bean;

/**
 * 装载初始化增值(圈存)指令
 */
public class LoadInitCreditBean {
    /** OBU正常运行时，返回余额 */
    public String balance;
    /** 脱机交易序号 */
    public String tranNum;
    /** OBU欠费运行时，返回当前欠费金额 */
    public String overBalance;
    /** 密钥版本 */
    public String keyVersion;
    /** 算法标志 */
    public String algID;
    /** 随机数 */
    public String random;
    /** mac1 */
    public String mac1;
    /** 终端交易序号 */
    public String termTranSern;
    /** 请求圈存金额（圈存给的余额） */
    public int creditMoney;

    /**
     * balance and overBalance are separate fields. Per their comments, which one is filled depends
     * on the OBU's running state, but nothing here stops both from being set.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * <p>
     * 获取： 脱机交易序号
     * </p>
     */
    public String getTranNum() {
        return tranNum;
    }

    /**
     * <p>
     * 设置： 脱机交易序号
     * </p>
     */
    public void setTranNum(String tranNum) {
        this.tranNum = tranNum;
    }

    /**
     * <p>
     * 获取： OBU欠费运行时，返回当前欠费金额
     * </p>
     */
    public String getOverBalance() {
        return overBalance;
    }

    /**
     * <p>
     * 设置： OBU欠费运行时，返回当前欠费金额
     * </p>
     */
    public void setOverBalance(String overBalance) {
        this.overBalance = overBalance;
    }

    /**
     * <p>
     * 获取： 密钥版本
     * </p>
     */
    public String getKeyVersion() {
        return keyVersion;
    }

    /**
     * <p>
     * 设置： 密钥版本
     * </p>
     */
    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    /**
     * <p>
     * 获取： 算法标志
     * </p>
     */
    public String getAlgID() {
        return algID;
    }

    /**
     * <p>
     * 设置： 算法标志
     * </p>
     */
    public void setAlgID(String algID) {
        this.algID = algID;
    }

    /**
     * <p>
     * 获取： 随机数
     * </p>
     */
    public String getRandom() {
        return random;
    }

    /**
     * <p>
     * 设置： 随机数
     * </p>
     */
    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * <p>
     * 获取： mac1
     * </p>
     */
    public String getMac1() {
        return mac1;
    }

    /**
     * <p>
     * 设置： mac1
     * </p>
     */
    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    /**
     * <p>
     * 获取： 终端交易序号
     * </p>
     */
    public String getTermTranSern() {
        return termTranSern;
    }

    /**
     * <p>
     * 设置： 终端交易序号
     * </p>
     */
    public void setTermTranSern(String termTranSern) {
        this.termTranSern = termTranSern;
    }

    /**
     * <p>
     * 获取： 请求圈存金额（圈存给的余额）
     * </p>
     */
    public int getCreditMoney() {
        // creditMoney is the only numeric field, a primitive int. It reads 0 until set and cannot
        // exceed 2147483647. No sign or range check is made.
        return creditMoney;
    }

    /**
     * <p>
     * 设置： 请求圈存金额（圈存给的余额）
     * </p>
     */
    public void setCreditMoney(int creditMoney) {
        this.creditMoney = creditMoney;
    }

    @Override
    public String toString() {
        // The output includes random and mac1 exactly as stored.
        return "LoadInitCreditBean [balance=" + balance + ", tranNum=" + tranNum + ", overBalance=" + overBalance
                + ", keyVersion=" + keyVersion + ", algID=" + algID + ", random=" + random + ", mac1=" + mac1
                + ", termTranSern=" + termTranSern + ", creditMoney=" + creditMoney + "]";
    }
}
