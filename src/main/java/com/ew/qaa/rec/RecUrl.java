package com.ew.qaa.rec;

public class RecUrl {

    /**
     * Every URL is built on this base (setting qaa.recorder); the list queries differ only in the
     * cmd parameter of ini.htm.
     */
    public static final String baseUrl = System.getProperty("qaa.recorder", "http://192.168.1.1");
    public static final String liveUrl = baseUrl + "/livesubstream.h264";


    /**
     * 常规录像视频列表
     */
    public static final String commonVideoList = baseUrl + "/ini.htm?cmd=commonvideolist";

    /**
     * 报警录像视频列表
     */
    public static final String alarmVideoList = baseUrl + "/ini.htm?cmd=alarmvideolist";

    /**
     * 报警录像图片列表
     */
    public static final String alarmImageList = baseUrl + "/ini.htm?cmd=alarmimagelist";

    /**
     * 设备硬件信息
     */
    public static final String getIniConfig = baseUrl + "/ini.htm?cmd=getiniconfig";

    /**
     * 行驶日志
     */
    public static final String gpsdatalist = baseUrl + "/ini.htm?cmd=gpsdatalist";

}
