/*
 * Drives the notification settings in MainActivity's end-side drawer through its views under
 * Robolectric, and checks what each control leaves in PrefStore, in the drawer's views and on
 * ShopServer. Each test launches the app through AppStart, opens the drawer with slideDrawer,
 * clicks or touches a control, then idles the looper so posted work and server calls finish before
 * asserting. Toggle state is read back from the resource id a toggle image was created from, and
 * server traffic from the parameters of the newest request on a path. The test that logs a user in
 * through the shared SessionManager logs out again in finally.
 */
package com.daldaro.pinksisly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daldaro.pinksisly.location.LocationAlarmReceiver;
import com.daldaro.pinksisly.location.LocationManager;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The notification settings of the drawer, from the launcher as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    /**
     * Request paths on ShopServer: JOIN is only counted, and INFO carries the push agreement
     * fields that lastPost reads.
     */
    private static final String JOIN = "/list/API/powerapp_join.html";
    private static final String INFO = "/list/API/powerapp_info.html";

    private static PrefStore prefs() {
        return new PrefStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens or closes the end-side drawer and returns only once it has settled in the asked state.
     */
    private static void slideDrawer(MainActivity a, boolean open) {
        DrawerLayout drawer = a.findViewById(R.id.dl_activity_main_drawer);
        if (open) {
            drawer.openDrawer(GravityCompat.END);
        } else {
            drawer.closeDrawer(GravityCompat.END);
        }
        // Each pass calls computeScroll, which moves the drawer's settle animation along, then
        // lets 50 ms of looper time pass; 30 passes give 1.5 s, after which the drawer must be
        // fully open or closed as asked or the assertion fails.
        for (int i = 0; i < 30; i++) {
            drawer.computeScroll();
            AppStart.idle(Duration.ofMillis(50));
        }
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.END));
    }

    /**
     * Robolectric records the resource a drawable was created from, so on and off are told apart
     * by comparing with R.drawable.toggle_on or toggle_off rather than by pixels.
     */
    private static int toggleRes(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns one parameter of the newest request recorded on path, or null when nothing was sent
     * there yet; older requests are ignored.
     */
    private static String lastPost(String path, String field) {
        List<ShopServer.Request> posts = AppStart.server().requests(path);
        return posts.isEmpty() ? null : posts.get(posts.size() - 1).params.get(field);
    }

    /**
     * Today's date as yyyy.MM.dd, the suffix the tests expect after the shop name in the on and
     * off toasts.
     */
    private static String date() {
        return new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.KOREA).format(new java.util.Date());
    }

    /**
     * Sends a lone ACTION_UP at (1,1) with zero down and event times; the tests then expect a time
     * picker to be the latest dialog.
     */
    private static void touchUp(View field) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The newest dialog must be a TimePickerDialog or the cast throws; it is set to hour:minute
     * and confirmed, and 100 ms of idling lets the choice reach the field.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ofMillis(100));
    }

    /** Job 1: on shows the rows, saves "Y" and syncs; off asks, then saves "N", syncs and resets the alert settings. */
    @Test
    public void alimToggleSavesSyncsAndAsksBeforeOff() throws Exception {
        AppStart.server().addMember("alim1", "pw", "Alim");
        MainActivity a = AppStart.launch().get();
        prefs().putString("PREF_USER_ID", "alim1");
        // The alert-popup state starts at a value other than DEFAULT, so the final check can show
        // that turning alim off resets it.
        prefs().putString("ALIM_ON_ALERTPOPUP_STATE", MainActivity.AlimState.ALIM_ON_EVENT_COMPLETE.toString());
        // The shop name sits between the message and the date in the on and off toasts.
        String shop = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME);
        View rows = a.findViewById(R.id.noti_config_ly);
        View keyword = a.findViewById(R.id.btn_alim_keyword);
        try {
            slideDrawer(a, true);
            // PREF_ALIM_VALUE is not yet Y, so the settings rows start hidden.
            assertEquals(View.GONE, rows.getVisibility());

            // logged out: only the device agreement goes to the shop
            int joins = AppStart.server().requests(JOIN).size();
            // Turning on from off shows no dialog; one second of idling lets the INFO request
            // complete before its fields are read.
            a.findViewById(R.id.btn_alim).performClick();
            AppStart.idle(Duration.ofSeconds(1));
            assertEquals("Y", prefs().getString("PREF_ALIM_VALUE", "N"));
            assertEquals(View.VISIBLE, rows.getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.btn_alim_manager_setting).getVisibility());
            assertEquals(View.VISIBLE, keyword.getVisibility());
            assertEquals(R.drawable.toggle_on, toggleRes(a, R.id.iconAlim));
            // The JOIN count taken before the click must be unchanged, since no member is logged
            // in.
            assertEquals(joins, AppStart.server().requests(JOIN).size());
            assertEquals("Y", lastPost(INFO, "push_agree"));
            assertEquals("UPDATE_PUSH_AGREE", lastPost(INFO, "type"));
            assertEquals(a.getString(R.string.push_on_toast_msg) + "\n" + shop + " (" + date() + ")",
                    ShadowToast.getTextOfLatestToast());

            // off: cancel keeps it on, OK turns it off
            SessionManager.getInstance().setLoggedIn(true);
            // With the flag on, a click asks first through a confirm dialog instead of switching,
            // and cancelling leaves the value at Y.
            a.findViewById(R.id.btn_alim).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            ask.findViewById(R.id.dlg_alarm_confirm_cancel).performClick();
            assertEquals("Y", prefs().getString("PREF_ALIM_VALUE", "N"));
            // A second click must raise a new confirm dialog, so it is fetched again as the
            // latest.
            a.findViewById(R.id.btn_alim).performClick();
            ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // the member sync goes on without the main thread waiting for the shop
            AppStart.stepWithoutWaiting("update_push_agree", ask.findViewById(R.id.dlg_alarm_confirm_ok)::performClick);
            AppStart.idle(Duration.ofSeconds(1));
            // After OK the rows and keyword button hide, the member record on ShopServer turns N
            // and the popup state returns to DEFAULT.
            assertEquals("N", prefs().getString("PREF_ALIM_VALUE", "Y"));
            assertEquals(View.GONE, rows.getVisibility());
            assertEquals(View.GONE, keyword.getVisibility());
            assertEquals(R.drawable.toggle_off, toggleRes(a, R.id.iconAlim));
            assertEquals("N", AppStart.server().member("alim1").pushAgree);
            assertEquals("N", lastPost(INFO, "push_agree"));
            assertEquals(a.getString(R.string.push_off_toast_msg) + "\n" + shop + " (" + date() + ")",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.AlimState.DEFAULT, MainActivity.getAlarmState());

            // logged in, on again: the member side is synced too
            AppStart.stepWithoutWaiting("update_push_agree", a.findViewById(R.id.btn_alim)::performClick);
            AppStart.idle(Duration.ofSeconds(1));
            assertEquals("Y", AppStart.server().member("alim1").pushAgree);
            assertEquals("Y", lastPost(INFO, "push_agree"));
        } finally {
            // SessionManager is a shared singleton; resetting here keeps the logged-in state from
            // leaking into later tests even when an assertion fails.
            SessionManager.getInstance().setLoggedIn(false);
        }
    }

    /** Job 2: quiet hours restore the saved times, the pickers fill HH:mm, the drawer's closing saves them. */
    @Test
    public void quietHoursPickAndSaveOnClose() {
        // Stored before launch: alim on, so the quiet-hours switch is shown, and a span crossing
        // midnight to be restored into the two fields.
        prefs().putString("PREF_ALIM_VALUE", "Y");
        prefs().putString("PREF_MANAGER_START_VALUE", "21:00");
        prefs().putString("PREF_MANAGER_END_VALUE", "08:00");
        MainActivity a = AppStart.launch().get();
        View manner = a.findViewById(R.id.btn_alim_manner);
        EditText start = a.findViewById(R.id.start_edit);
        EditText end = a.findViewById(R.id.end_edit);
        slideDrawer(a, true);
        // The quiet-hours block stays hidden until its own switch is clicked.
        assertEquals(View.GONE, manner.getVisibility());

        a.findViewById(R.id.btn_alim_manager_setting).performClick();
        assertEquals(View.VISIBLE, manner.getVisibility());
        assertEquals("21:00", start.getText().toString());
        assertEquals("08:00", end.getText().toString());
        assertEquals(R.drawable.toggle_on, toggleRes(a, R.id.iconAlim2));

        // The fields show zero-padded HH:mm, so picking 7 and 5 gives 07:05.
        touchUp(start);
        pickTime(7, 5);
        touchUp(end);
        pickTime(23, 30);
        assertEquals("07:05", start.getText().toString());
        assertEquals("23:30", end.getText().toString());
        // Picking alone does not save: the stored start stays 21:00 until the drawer closes.
        assertEquals("21:00", prefs().getString("PREF_MANAGER_START_VALUE", ""));

        // Closing the drawer writes the switch as Y and both fields' current texts.
        slideDrawer(a, false);
        assertEquals("Y", prefs().getString("PREF_MANAGER_VALUE", "N"));
        assertEquals("07:05", prefs().getString("PREF_MANAGER_START_VALUE", ""));
        assertEquals("23:30", prefs().getString("PREF_MANAGER_END_VALUE", ""));

        // Clicking the switch again turns quiet hours off and hides the block, but the saved times
        // are kept.
        slideDrawer(a, true);
        a.findViewById(R.id.btn_alim_manager_setting).performClick();
        assertEquals(View.GONE, manner.getVisibility());
        assertEquals("N", prefs().getString("PREF_MANAGER_VALUE", "Y"));
        assertEquals(R.drawable.toggle_off, toggleRes(a, R.id.iconAlim2));
        assertEquals("07:05", prefs().getString("PREF_MANAGER_START_VALUE", ""));
    }

    /** Job 3: the four switches show their saved states (on when none) and save each change. */
    @Test
    public void alertSwitchesRestoreAndSave() {
        // Only LED and sound are stored as false; vibration and screen have no stored value and
        // must show checked.
        prefs().putBoolean("PREF_LED_VALUE", false);
        prefs().putBoolean("PREF_SOUND_VALUE", false);
        MainActivity a = AppStart.launch().get();
        CheckBox led = a.findViewById(R.id.select_led);
        CheckBox vibration = a.findViewById(R.id.select_vibration);
        CheckBox sound = a.findViewById(R.id.select_sound);
        CheckBox screen = a.findViewById(R.id.select_screen);
        assertFalse(led.isChecked());
        assertTrue(vibration.isChecked());
        assertFalse(sound.isChecked());
        assertTrue(screen.isChecked());

        // Each click flips one box and is saved at once, without closing the drawer; the defaults
        // given to getBoolean are the opposite of the expected values, so a missing key fails.
        led.performClick();
        vibration.performClick();
        sound.performClick();
        screen.performClick();
        assertTrue(prefs().getBoolean("PREF_LED_VALUE", false));
        assertFalse(prefs().getBoolean("PREF_VIBRATION_VALUE", true));
        assertTrue(prefs().getBoolean("PREF_SOUND_VALUE", false));
        assertFalse(prefs().getBoolean("PREF_SCREEN_VALUE", true));
    }

    /** Job 4: the location alarm asks for 128; granted turns it on, denied or location off turns it off. */
    @Test
    public void locationAlarmFollowsPermissionAndLocationAccess() {
        MainActivity a = AppStart.launch().get();
        Context app = RuntimeEnvironment.getApplication();
        // The result arrays below pair with these two permissions in this order.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        String shop = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME);
        slideDrawer(a, true);

        // The click only requests the permissions, with request code 128; their results are
        // delivered by hand below.
        a.findViewById(R.id.btn_alim_location_setting).performClick();
        assertEquals(128, shadowOf(a).getLastRequestedPermission().requestCode);

        // granted with location access on: on, with a toast
        shadowOf(a.getApplication()).grantPermissions(perms);
        shadowOf(system).setLocationEnabled(true);
        // Robolectric does not answer permission requests, so the grants are set on the shadow and
        // the callback is invoked directly.
        a.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Y", prefs().getString("PREF_LOCATION_VALUE", "N"));
        assertEquals(R.drawable.toggle_on, toggleRes(a, R.id.locationAlim2));
        assertEquals(a.getString(R.string.setLocationAlim_txt) + "\n" + shop + " (" + date() + ")", ShadowToast.getTextOfLatestToast());
        // the repeating alarm is set; when it goes off, LocationAlarmReceiver starts the updates
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(receiverIntent(app), alarm.operation);
        assertTrue(alarm.interval > 0);
        shadowOf(alarms).fireAlarm(alarm);
        AppStart.idle(Duration.ofMillis(100));
        assertFalse(shadowOf(system).getLocationUpdateListeners().isEmpty());

        // denied: off, the alarm cancelled and the updates stopped
        a.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("N", prefs().getString("PREF_LOCATION_VALUE", "Y"));
        assertEquals(R.drawable.toggle_off, toggleRes(a, R.id.locationAlim2));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(system).getLocationUpdateListeners().isEmpty());
        assertEquals(a.getString(R.string.offLocationAlim_txt) + "\n" + shop + " (" + date() + ")", ShadowToast.getTextOfLatestToast());

        // granted with location access off: the location settings are opened instead
        shadowOf(system).setLocationEnabled(false);
        // With both permissions granted but the device's location off, the value stays N and the
        // system location settings screen is started for a result.
        a.onRequestPermissionsResult(128, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertEquals("N", prefs().getString("PREF_LOCATION_VALUE", "Y"));

        // location off at the drawer's opening turns a running alarm off
        slideDrawer(a, false);
        // The on state is built by hand: Y stored, a repeating alarm one minute out with the
        // receiver's intent, and running updates; location is then switched off before the drawer
        // reopens.
        prefs().putString("PREF_LOCATION_VALUE", "Y");
        shadowOf(system).setLocationEnabled(true);
        alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000, 60000, receiverIntent(app));
        assertTrue(LocationManager.getInstance().startUpdates(app));
        shadowOf(system).setLocationEnabled(false);
        // Opening the drawer must notice that location is off and clear the value, the alarm and
        // the listeners.
        slideDrawer(a, true);
        assertEquals("N", prefs().getString("PREF_LOCATION_VALUE", "Y"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(system).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Built with the same request code, target and flag each time, so it can be compared with the
     * scheduled alarm's operation and used to schedule an alarm the activity is expected to
     * cancel.
     */
    private static PendingIntent receiverIntent(Context app) {
        return PendingIntent.getBroadcast(app, 0, new Intent(app, LocationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Job 5: the keyword alarm button opens KeywordActivity. */
    @Test
    public void keywordButtonOpensKeywordActivity() {
        MainActivity a = AppStart.launch().get();
        slideDrawer(a, true);
        // Only the started intent is checked; KeywordActivity itself is never created.
        a.findViewById(R.id.btn_alim_keyword).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(KeywordActivity.class.getName(), next.getComponent().getClassName());
    }
}
