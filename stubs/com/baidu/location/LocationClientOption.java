// Stand-in for Baidu location's com.baidu.location.LocationClientOption.
package com.baidu.location;

/**
 * The stand-in LocationClient uses only the scan span: it reports the platform's fix whatever the
 * mode, coordinate type or extras asked for, so the other settings change nothing.
 */
public class LocationClientOption {

    public enum LocationMode { Battery_Saving }

    int scanSpan;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean b) {
    }

    public void setOpenGps(boolean b) {
    }

    public void setLocationNotify(boolean b) {
    }

    public void setIsNeedLocationDescribe(boolean b) {
    }

    public void setIsNeedLocationPoiList(boolean b) {
    }

    public void setIgnoreKillProcess(boolean b) {
    }

    public void SetIgnoreCacheException(boolean b) {
    }

    public void setEnableSimulateGps(boolean b) {
    }
}
