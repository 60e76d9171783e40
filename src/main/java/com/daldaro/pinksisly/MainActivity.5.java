package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.daldaro.pinksisly.util.AlarmConfirmDialog;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.File;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	public enum AlimState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		/**
		 * An unknown or null name falls back to DEFAULT instead of throwing.
		 */
		public static AlimState parse (String value) {
			try {
				return AlimState.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
				return DEFAULT;
			}
		}
	}

	public static WebView mainWebView;

	private WebView webView;
	private ImageView alimToggleImage;
	private LinearLayout alimMannerLayout;
	private String memberKey;
	private LinearLayout alarmSettingLayout;
	private LinearLayout alarmTimeRow;
	private LinearLayout alimDetailLayout;
	private LinearLayout contentLayout;

	public static View.OnClickListener clickListener2;
	static Context appContext;
	private String alimValue;
	public static enum PageState {
		NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
	};

	private AlarmConfirmDialog confirmDialog;
	private int currentState;
	String pendingUrl = null;

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadgeVisibility(true, true);
		}
	}

	// When skipLocalNotification is true, only the push is sent and no local notification is posted.
	private void showAlarmNotification(boolean skipLocalNotification){
		PrefStore pref = new PrefStore(appContext);
		String alertMessage_couponNum = pref.get("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
		String alertMessage_benefitUrl = pref.get("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
		// Runs only if at least one of the coupon number or the benefit URL is non-empty. With
		// both missing or empty, nothing is sent and the alim state stays unchanged.
		if ((alertMessage_couponNum != null && !alertMessage_couponNum.isEmpty()) || ( alertMessage_benefitUrl != null && ! alertMessage_benefitUrl.isEmpty() )) {

			String title   = AppUtils.getString(appContext,R.string.alimOnBenifitTitle_txt);
			String message = AppUtils.getString(appContext,R.string.alimOnBenefitMessage_txt);

			// The suffix is appended only once, so a key already ending in "|makepowerapp" is
			// passed on unchanged. Reached when only the benefit URL is set, a null coupon number
			// throws here.
			if(!alertMessage_couponNum.endsWith("|makepowerapp")){
				alertMessage_couponNum += "|makepowerapp";
			}

			GCMIntentService.showNotification(appContext, message, "", title, alertMessage_couponNum, alertMessage_benefitUrl, "Y", "Y", "N");

			// The state is saved as ALIM_ON_EVENT_COMPLETE once the push is sent, whether or not a
			// local notification follows.
			saveAlimPopupState(AlimState.ALIM_ON_EVENT_COMPLETE);

			if (!skipLocalNotification) {
				GCMIntentService.NotificationOptions options = new GCMIntentService.NotificationOptions();
				options.ledEnabled = pref.get("PREF_LED_VALUE", true);
				options.vibrationEnabled = pref.get("PREF_VIBRATION_VALUE", true);
				options.soundEnabled = pref.get("PREF_SOUND_VALUE", true);
				options.screenOn = pref.get("PREF_SCREEN_VALUE", true);

				Notification notification = null;
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent intent = new Intent(appContext, NotificationReceiver.class);

				intent.setAction(AppConfig.NOTIFICATION_ACTION);
				intent.putExtra("push_key", alertMessage_couponNum);
				// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending broadcast,
				// so only the latest push_key reaches NotificationReceiver.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				String sTitle = getString(R.string.app_name);
				String sCHANNEL_ID = getString(R.string.app_name) + "_1";
				String description = getString(R.string.app_name);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// A channel is created only on first use. Its vibration setting is fixed at
					// creation, so a later change to PREF_VIBRATION_VALUE does not affect an
					// existing channel.
					if (notificationManager.getNotificationChannel(sCHANNEL_ID) == null) {
						NotificationChannel notificationChannel = new NotificationChannel(sCHANNEL_ID, sTitle, NotificationManager.IMPORTANCE_HIGH);
						if (options.vibrationEnabled) {
							notificationChannel.enableVibration(true);
							notificationChannel.setVibrationPattern(new long[]{100, 1000});
						} else {
							notificationChannel.enableVibration(false);
						}
						notificationChannel.setDescription(description);
						notificationManager.createNotificationChannel(notificationChannel);
					}
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this, sCHANNEL_ID);
					if (options.ledEnabled) {
						builder.setLights(Color.parseColor("#FF4500"), 2000, 5000);
					}
					if(options.screenOn) {
						PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
						boolean powerIsOn = Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
						if (!powerIsOn) {
							// Wakes the screen only when it is off, and the lock is released after
							// 3000 ms on its own timeout.
							PowerManager.WakeLock wl2 = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
							wl2.acquire(3000);
						}
					}
					builder.setContentTitle(title)
							.setSmallIcon(R.drawable.noti_bell)
							.setContentText(message)
							.setAutoCancel(true)
							.setContentIntent(pendingIntent)
							.setTicker(message)
							.setVibrate(new long[]{100, 1000});

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.setSmallIcon(R.drawable.noti_bell);
						builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
						builder.setColor(Color.parseColor("#7A7A7A"));
					}

					notification = builder.build();
				} else {
					Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
					mBuilder.setSmallIcon(R.drawable.ic_launcher);

					mBuilder.setTicker(message);
					mBuilder.setContentTitle(title);
					mBuilder.setContentText(message);
					mBuilder.setAutoCancel(true);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mBuilder.setSmallIcon(R.drawable.noti_bell);
						mBuilder.setLargeIcon(icon);
						mBuilder.setColor(Color.parseColor("#7A7A7A"));
					}
					NotificationCompat.Builder builder2 = options.applyOptions(appContext, mBuilder);
					builder2
							.setContentIntent(pendingIntent)
							.setPriority(NotificationCompat.PRIORITY_MAX);
					notification = builder2.build();
				}

				// Fixed id 100, so each new alarm notification replaces the previous one instead
				// of stacking.
				notificationManager.notify(100, notification);
			}
		}
	}


	private void showAlarmOffDialog(final String alarmName){
		confirmDialog =
				new AlarmConfirmDialog(this,
						new AlarmConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								PrefStore pref = new PrefStore(MainActivity.this);

								String alimOffDialogOkText = AppUtils.getString(appContext, R.string.push_off_toast_msg) + "\n%s (%s)";
								// Result is not used.
								AppConfig.settings.get(AppConfig.alimStateKey).equals("DEFAULT");

								alimToggleImage.setImageResource(R.drawable.toggle_off);
								updateBenefitLayout(false);
								alimValue = "N";
								pref.put("PREF_ALIM_VALUE", alimValue);

								alimMannerLayout.setVisibility(View.GONE);
								alarmTimeRow.setVisibility(View.GONE);
								alimDetailLayout.setVisibility(View.GONE);

								if (SessionManager.getInstance().isLoggedIn()) {
									AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);
									// get() blocks the UI thread until the sync finishes, so the
									// toggle change is sent to the server before AlimUpdateTask
									// starts.
									try { alimSyncTask.execute(alimValue).get(); } catch (InterruptedException e) { e.printStackTrace(); } catch (ExecutionException e) { e.printStackTrace(); }
								}
								AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, alimValue);
								alimUpdateTask.execute();
								// Fills the two %s with the member name and alarmName. For
								// example, "...\nKim (Morning)".
								String message = String.format(alimOffDialogOkText, AppConfig.settings.get(AppConfig.memberNameKey), alarmName);
								AppUtils.showToast(MainActivity.this, message);
								resetAlertSettings();
							}
						});

		confirmDialog.show();
	}

	private void updateBenefitLayout (boolean isOn) {
		// The layout shows only when alim is on and benefitEnabledKey holds exactly "true". A
		// missing key throws here.
		if(isOn && AppConfig.settings.get(AppConfig.benefitEnabledKey).equals("true")) {
			alarmSettingLayout.setVisibility(View.VISIBLE);
		} else {
			alarmSettingLayout.setVisibility(View.GONE);
		}
	}

	public static AlimState getAlarmState () {
		PrefStore pref = new PrefStore(appContext);
		// A stored value is always parsed with parse, so a stale or unknown name reads back as
		// DEFAULT.
		String v = pref.get("ALIM_ON_ALERTPOPUP_STATE", AlimState.DEFAULT.toString());
		return AlimState.parse(v);
	}

	private boolean isDeviceRooted () {
		boolean suExists = false;
		// An exec that starts without throwing counts as root. The spawned process is not waited
		// on or closed.
		try { Runtime.getRuntime().exec("su"); suExists = true; } catch (Exception e) { }

		// Root is reported as soon as one signal matches: a successful "su" exec, "test-keys" in
		// the build tags, or any listed path existing either at its absolute location or under
		// external storage.
		if (!suExists){
			if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
			final String[] paths = {"/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su","/data/data/com.noshufou.android.su","/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su","/system/app/SuperUser.apk","/data/app/com.android.rooting.apk"};
			final String extPath = Environment.getExternalStorageDirectory() + "";
			for (String path : paths) {
				// Each path is checked twice, once as given and once appended to the external
				// storage root, so "/sbin/su" also tests "<external>/sbin/su".
				File f = new File(path); File f2 = new File(extPath + path);
				if (f.exists() || f2.exists()) return true;
			}
		}
		return suExists;
	}

}
