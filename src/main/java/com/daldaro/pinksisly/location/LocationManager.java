/*
 * Keeps one process-wide instance that owns at most one LocationListener: startUpdates registers
 * it with the system location service, stopUpdates removes it, and a null listener means no
 * updates are running, so a second start or stop does nothing. Each fix, including the last known
 * one taken at start, goes to the preferences as "lat,lng" text plus its time, written through the
 * context saved at start. getInstance, startUpdates and stopUpdates are synchronized, so starts
 * and stops from different threads do not interleave.
 */
package com.daldaro.pinksisly.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;

/**
 * The app's location-based alim: whether the device can report its location, and the location
 * updates that LocationAlarmReceiver starts and the alim settings stop. Works on the system's
 * {@link android.location.LocationManager}.
 */
public class LocationManager {

    /** Last location fix, kept for the location push ("lat,lng"), and the time it was taken (ms). */
    public static final String PREF_LAST_LOCATION = "PREF_LAST_LOCATION";
    public static final String PREF_LAST_LOCATION_TIME = "PREF_LAST_LOCATION_TIME";

    /** Updates at most once a minute, or after 100 m. */
    private static final long MIN_TIME_MS = 60 * 1000L;
    private static final float MIN_DISTANCE_M = 100f;

    /**
     * Created on first use and never reset, so every caller shares the same listener state.
     */
    private static LocationManager instance;

    /**
     * Set by startUpdates before any fix can arrive; the application context is preferred so the
     * long-lived instance does not hold an activity.
     */
    private Context appContext;
    /**
     * Non-null exactly while updates are registered; it is the guard both startUpdates and
     * stopUpdates test first.
     */
    private LocationListener listener;

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * May return null; isLocationEnabled checks for it, so callers that pass that check can use
     * the manager directly.
     */
    private static android.location.LocationManager system(Context context) {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when the device's location access is on (GPS or network provider). */
    public boolean isLocationEnabled(Context context) {
        android.location.LocationManager manager = system(context);
        if (manager == null) {
            return false;
        }
        // API 28 and later has one device-wide switch; older versions count location as on when
        // either provider is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts location updates (network provider, else GPS) that store each fix under
     * {@link #PREF_LAST_LOCATION}. Returns false without a location permission or with location
     * access off.
     */
    public synchronized boolean startUpdates(Context context) {
        // Already running: returns true without re-checking permission or providers.
        if (listener != null) {
            return true;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough here; coarse alone only narrows the provider choice below.
        if (!fine && !coarse) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "location : no permission");
            return false;
        }
        if (!isLocationEnabled(context)) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "location : access is off");
            return false;
        }
        // Not null here, because isLocationEnabled returned true, which it cannot do for a null
        // manager.
        android.location.LocationManager manager = system(context);
        String provider;
        // Network is preferred; GPS is used only with the fine permission. With coarse only and
        // network off, this returns false even when GPS is on.
        if (manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            provider = android.location.LocationManager.NETWORK_PROVIDER;
        } else if (fine && manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            provider = android.location.LocationManager.GPS_PROVIDER;
        } else {
            AppUtils.log(AppUtils.LogLevel.ERROR, "location : no usable provider");
            return false;
        }

        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                storeLocation(location);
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
        try {
            // The cached fix is stored first so a location exists before the first update arrives.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                storeLocation(last);
            }
            // Callbacks are delivered on the main thread whatever thread started the updates.
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "location : " + e.getMessage());
            // Cleared so the next start tries again instead of returning true at the guard above.
            listener = null;
            return false;
        }
        AppUtils.log(AppUtils.LogLevel.INFO, "location updates started (" + provider + ")");
        return true;
    }

    private void storeLocation(Location location) {
        Context context = appContext;
        if (context == null || location == null) {
            return;
        }
        PrefStore pref = new PrefStore(context);
        // Double-to-text ignores the locale, so a fix gives e.g. "37.5665,126.978" with dots on
        // every device.
        pref.putString(PREF_LAST_LOCATION, location.getLatitude() + "," + location.getLongitude());
        // Location.getTime() is milliseconds since the epoch, stored as text.
        pref.putString(PREF_LAST_LOCATION_TIME, String.valueOf(location.getTime()));
    }

    /** Stops the location updates, if any. */
    public synchronized void stopUpdates(Context context) {
        if (listener == null) {
            return;
        }
        android.location.LocationManager manager = system(context);
        if (manager != null) {
            manager.removeUpdates(listener);
        }
        // Cleared even when the system manager is missing, so a later start registers afresh.
        listener = null;
        AppUtils.log(AppUtils.LogLevel.INFO, "location updates stopped");
    }

    /** Same as {@link #stopUpdates(Context)}. */
    public void stopLocation(Context context) {
        stopUpdates(context);
    }
}
