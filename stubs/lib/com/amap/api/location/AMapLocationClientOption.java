// Stand-in for the AMap location SDK's options (com.amap.api.location.AMapLocationClientOption). Location is a
// device service and the real SDK gets no fix here; AMapLocationClient reads these settings when it
// asks Android's LocationManager for updates.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        // 高精度：GPS 与网络定位都使用
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private long interval = 2000;
    private boolean killProcess;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * Time between updates in milliseconds.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Kept only; there is no separate location process to end.
     */
    public AMapLocationClientOption setKillProcess(boolean killProcess) {
        this.killProcess = killProcess;
        return this;
    }
}
