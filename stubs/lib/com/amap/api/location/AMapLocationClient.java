// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient). Location is a device
// service and the real SDK gets no fix here, so this hands on to Android's own LocationManager:
// startLocation asks the GPS and network providers for updates at the option's interval on the main
// looper (and passes on the newest last known fix at once if there is one); every Android fix
// reaches the listener as an AMapLocation with error code 0 and an address. Without location
// permission, or with no provider enabled, the listener gets an AMapLocation with a non-zero error
// code and an error text instead.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gets fixes from Android's LocationManager and addresses from Android's Geocoder, where the AMap
 * SDK uses its own positioning and AMap's reverse geocoding; the listener receives each provider
 * update, one newest last known fix posted at start, or a posted error, all on the main looper,
 * and stopLocation drops whichever of the posted ones are still pending.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toAMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Updates stay requested from both providers even when they are off, so a provider switched on
     * later still delivers.
     */
    public void startLocation() {
        if (started) {
            return;
        }
        if (locationManager == null) {
            postError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位服务不可用");
            return;
        }
        if (!hasLocationPermission()) {
            postError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return;
        }
        List<String> allProviders = locationManager.getAllProviders();
        List<String> requested = new ArrayList<>();
        boolean anyEnabled = false;
        try {
            for (String provider : PROVIDERS) {
                if (allProviders == null || !allProviders.contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f,
                        systemListener, Looper.getMainLooper());
                requested.add(provider);
                anyEnabled |= locationManager.isProviderEnabled(provider);
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(systemListener);
            postError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return;
        }
        started = !requested.isEmpty();
        if (!anyEnabled) {
            postError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "GPS与网络定位均未开启");
            return;
        }
        Location last = null;
        for (String provider : requested) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(toAMapLocation(fix));
                    }
                }
            });
        }
    }

    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void postError(int errorCode, String errorInfo) {
        final AMapLocation location = new AMapLocation("", errorCode, errorInfo);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private AMapLocation toAMapLocation(Location location) {
        // The coordinates are passed on as Android gives them, in WGS-84, whereas the AMap SDK
        // reports GCJ-02 coordinates within mainland China.
        AMapLocation result = new AMapLocation(location);
        if (option.isNeedAddress()) {
            result.setAddress(addressOf(location));
        }
        return result;
    }

    /**
     * The geocoder's address lines when it has one, else the coordinates as text.
     */
    @SuppressWarnings("deprecation")
    private String addressOf(Location location) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (address.getAddressLine(i) != null) {
                            sb.append(address.getAddressLine(i));
                        }
                    }
                    if (sb.length() > 0) {
                        return sb.toString();
                    }
                }
            } catch (Exception e) {
                // No address service: fall back to the coordinates.
            }
        }
        return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }
}
