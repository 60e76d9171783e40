package com.daldaro.pinksisly.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;

/**
 * Fired by the location alim's repeating AlarmManager alarm (a broadcast PendingIntent with
 * request code 0, which the alim settings cancel). While the location alim is on
 * (PREF_LOCATION_VALUE "Y") and location access is on, it keeps the location updates running;
 * otherwise it stops them and turns the stored setting off.
 */
public class LocationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrefStore pref = new PrefStore(context);
        LocationManager locationManager = LocationManager.getInstance();
        // A missing setting counts as off.
        boolean alimOn = "Y".equals(pref.getString("PREF_LOCATION_VALUE", "N"));

        if (!alimOn) {
            // stopUpdates does nothing when no updates are running, so each alarm may call it.
            locationManager.stopUpdates(context);
            return;
        }
        if (!locationManager.isLocationEnabled(context)) {
            AppUtils.log(AppUtils.LogLevel.INFO, "location alarm : access is off, location alim turned off");
            // With the setting off, later alarms take the branch above until the alim is turned on
            // again.
            pref.putString("PREF_LOCATION_VALUE", "N");
            locationManager.stopUpdates(context);
            return;
        }
        // startUpdates returns true at once when updates already run. Repeating alarms therefore
        // never register a second listener.
        if (!locationManager.startUpdates(context)) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "location alarm : updates could not start");
        }
    }
}
