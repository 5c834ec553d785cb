/*
 * Holds display switches and settings as plain int fields plus one URL string. Each field is
 * public and also has a getter and setter that read or write it directly, so both paths see the
 * same value.
 */
package com.ym.jitv.Model;

/**
 * 需要显示的功能
 */
public class BtnFunctionModel {
    //是否支持震动
    public int canShock=0;
    /**
     * The only non-zero numeric default; every other int field starts at 0 until a setter or a
     * direct assignment changes it.
     */
    public int shockCoefficient = 80;
    public int canGroup=0;
    //浮窗类型
    public int changePane=0;
    /**
     * Starts as an empty string rather than null, so getPaneUrl returns null only if null is set
     * explicitly.
     */
    public String paneUrl="";
    /**
     * From here on the fields are independent values; no method here checks one against another or
     * limits its range, so any int is accepted.
     */
    public int setting = 0;
    public int goback = 0;
    public int write = 0;
    public int record = 0;
    public int payMoney = 0;
    public int screenshot = 0;
    /**
     * singleClick, doubleClick and longPress each sit beside their own companion fields
     * (singleClickKey; dbTime and doubleClickKey; lpTime and longPressKey). Nothing groups them,
     * so a caller must read each one separately.
     */
    public int singleClick = 0;
    public int singleClickKey = 0;
    public int doubleClick = 0;
    public int dbTime = 0;
    public int doubleClickKey = 0;
    public int longPress = 0;
    public int lpTime = 0;
    public int longPressKey = 0;

    /**
     * The setters and getters below do no validation or conversion; negative or out-of-range
     * values are stored and returned as given.
     */
    public void setCanShock(int canShock) {
        this.canShock = canShock;
    }

    public void setShockCoefficient(int shockCoefficient) {
        this.shockCoefficient = shockCoefficient;
    }

    public void setCanGroup(int canGroup) {
        this.canGroup = canGroup;
    }

    public void setChangePane(int changePane) {
        this.changePane = changePane;
    }

    public void setPaneUrl(String paneUrl) {
        this.paneUrl = paneUrl;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setGoback(int goback) {
        this.goback = goback;
    }

    public void setWrite(int write) {
        this.write = write;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setPayMoney(int payMoney) {
        this.payMoney = payMoney;
    }

    public void setScreenshot(int screenshot) {
        this.screenshot = screenshot;
    }

    public void setSingleClick(int singleClick) {
        this.singleClick = singleClick;
    }

    public void setSingleClickKey(int singleClickKey) {
        this.singleClickKey = singleClickKey;
    }

    public void setDoubleClick(int doubleClick) {
        this.doubleClick = doubleClick;
    }

    public void setDbTime(int dbTime) {
        this.dbTime = dbTime;
    }

    public void setDoubleClickKey(int doubleClickKey) {
        this.doubleClickKey = doubleClickKey;
    }

    public void setLongPress(int longPress) {
        this.longPress = longPress;
    }

    public void setLpTime(int lpTime) {
        this.lpTime = lpTime;
    }

    public void setLongPressKey(int longPressKey) {
        this.longPressKey = longPressKey;
    }

    public int getCanShock() {
        return canShock;
    }

    public int getShockCoefficient() {
        return shockCoefficient;
    }

    public int getCanGroup() {
        return canGroup;
    }

    public int getChangePane() {
        return changePane;
    }

    public String getPaneUrl() {
        return paneUrl;
    }

    public int getSetting() {
        return setting;
    }

    public int getGoback() {
        return goback;
    }

    public int getWrite() {
        return write;
    }

    public int getRecord() {
        return record;
    }

    public int getPayMoney() {
        return payMoney;
    }

    public int getScreenshot() {
        return screenshot;
    }

    public int getSingleClick() {
        return singleClick;
    }

    public int getSingleClickKey() {
        return singleClickKey;
    }

    public int getDoubleClick() {
        return doubleClick;
    }

    public int getDbTime() {
        return dbTime;
    }

    public int getDoubleClickKey() {
        return doubleClickKey;
    }

    public int getLongPress() {
        return longPress;
    }

    public int getLpTime() {
        return lpTime;
    }

    public int getLongPressKey() {
        return longPressKey;
    }
}
