/*
 * Gathers phone device and environment details into public fields for callers to fill in and read.
 * infoType defaults to "phone", and every other field starts as null, 0 or false until set.
 * Memory, disk, CPU and GPU values, location and version codes are all held as strings, and
 * networkType is a bare int.
 */
package com.ym.jitv.Model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * installResourceType and installResourceNumber are single strings, even though their descriptions
 * speak of arrays. runningAppProcessInfos holds plain strings, while appInfoList holds AppInfo
 * objects. No field is set or checked here, so every value depends on whoever fills the object.
 */
public class UserDeviceInfo {

    /**
     * 信息类型为用户手机设备信息。
     */
    public String infoType = "phone";

    /**
     * 手机设备唯一标识
     */
    public String sysUUID;

    /**
     * Mac地址(手机IMEI或唯一设别号加密)
     */
    public String MacIMEI;

    /**
     * 本机手机号码(手机手机号码加密)
     */
    public String cellphoneNumber;

    /**
     * 网络类型(2G\3G\4G\WIFI)
     */
    public int networkType;

    /**
     * Mac地址
     */
    public String macAddress;

    /**
     * 安装资源包(各资源名称数组)
     */
    public String installResourceType;

    /**
     * 安装资源包(各资源包编号数组)
     */
    public String installResourceNumber;

    /**
     * 第一次运行应用拿到的系统时间
     */
    public String firstInstallTime;

    /**
     * 安装/更新时间
     */
    public String installTime;

    /**
     * 运行中的应用APP流程
     */
    public ArrayList<String> runningAppProcessInfos;

    /**
     * 运行内存
     */
    public String totalMemory;

    /**
     * 获取可用内存大小
     */
    public String remainMemory;

    /**
     * 手机类型 （华为等）
     */
    public String phoneType;

    /**
     * 品牌
     */
    public String brand;

    /**
     * 屏幕分辨率
     */
    public String scrResolution;

    /**
     * 系统版本
     */
    public String sysVersion;

    /**
     * 机身内存空间大小
     */
    public String totalDiskSpace;

    /**
     * 机身剩余内存空间大小
     */
    public String remainDiskSpace;

    /**
     * (CPU型号)
     */
    public String CPU;

    /**
     * (CPU占用率)
     */
    public String usedCPU;

    /**
     * (GPU型号)
     */
    public String GPU;

    /**
     * (GPU占用率)
     */
    public String usedGPU;

    /**
     * 安装应用包名列表
     */
    public List<AppInfo> appInfoList;

    /**
     * 纬度
     */
    public String latitude;

    /**
     * 经度
     */
    public String longitude;

    /**
     * 省
     */
    public String province;

    /**
     * 市
     */
    public String city;

    /**
     * 区
     */
    public String district;

    /**
     * 用户当前版本
     */
    public String jitvCurrVersionCode;

    /**
     * 用户之前版本
     */
    public String jitvOlderVersionCode;

    /**
     * 用户收视喜好 以及购买习惯
     */
    public String business;

}
