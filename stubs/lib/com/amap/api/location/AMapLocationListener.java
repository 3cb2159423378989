// Stand-in for the AMap location SDK's callback (com.amap.api.location.AMapLocationListener). Location is a
// device service and the real SDK gets no fix here; AMapLocationClient feeds this from Android's
// LocationManager instead.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
