// Stand-in for the AMap location SDK's result (com.amap.api.location.AMapLocation). Location is a device
// service and the real SDK gets no fix here. Like the real one it is an android.location.Location;
// AMapLocationClient makes it from the fixes of Android's LocationManager (error code 0) or, when no
// fix can be had, with a non-zero error code and an error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 定位成功 */
    public static final int LOCATION_SUCCESS = 0;
    /** 缺少定位权限 */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** 没有可用的定位方式（GPS 与网络定位都关闭） */
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }
}
