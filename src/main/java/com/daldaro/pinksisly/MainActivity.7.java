package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.receiver.NotificationReceiver;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.DailyNoticeDialog;
import com.daldaro.pinksisly.util.FileUploader;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.PushAgreeDialog;
import com.daldaro.pinksisly.util.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements OnClickListener,
        OnTouchListener {

    private WebView webView;
    DrawerLayout drawerLayout;
    ValueCallback<Uri> fileUploadCallback;
	ValueCallback<Uri[]> filePathCallback;
    private PageState pageState;
    private FileUploader appSettings;

    private String pendingData;
    private String alertTitle;
    private String alertMessage;
    private String alertOkText;
    private String alertCancelText;
    private String mainUrlOverride;
	private String alimValue;
    public static boolean dialogShowing = false;
	private String currentLocale;

    public static WebView mainWebView;
    public static Dialog alertDialog2;
    public static String alertMessage2;
    private boolean cancelable;
	private ImageView bannerView;
	private String menuSubtitle;
	private LinearLayout containerLayout;
	private LinearLayout alarmSettingLayout;
    String pendingUrl = null;
    boolean blockUrlLoading = false;
    public static JsResult activeJsResult;
    public static View.OnClickListener clickListener2;
    boolean isLoaded;
    private ImageView badgeImage;
    private LinearLayout badgeLayout;
    private DailyNoticeDialog dailyNoticeDialog;
	private class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
            // Both badge parts are shown here, so the clean-up branch in updateBadgeVisibility
            // does not run.
            updateBadgeVisibility(true, true);
		}

	}

    private void showDailyNotice() {
        PrefStore pref = new PrefStore(this);
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH starts at 0 for January.
        m = m + 1;
        String mStr;
        String dStr;
        // Month and day are padded to two digits; for example, month 3 and day 7 become "03" and
        // "07".
        if(m < 10)
            mStr = "0" + String.valueOf(m);
        else
            mStr = String.valueOf(m);
        if(d < 10)
            dStr = "0" + String.valueOf(d);
        else
            dStr = String.valueOf(d);
        // This yyyyMMdd string is compared with the date saved when the notice was dismissed for
        // the day.
        String today = String.valueOf(y) + mStr + dStr;

        String checkYnValue = "";
        // If configMap is not loaded yet, the lookup throws and no notice is shown.
        try {
            checkYnValue = AppConfig.configMap.get(AppConfig.DAILY_NOTICE_USE);
        } catch (NullPointerException e) {
            return;
        }
        String dailyNoticeValue = pref.getString("PREF_CHECKONEDAY_VALUE", "");
        // The notice is shown only when enabled in config and not already dismissed today.
        if(checkYnValue.equals("YES") && (dailyNoticeValue.isEmpty() || !today.equals(dailyNoticeValue))) {
            dailyNoticeDialog = new DailyNoticeDialog(this, new DailyNoticeDialog.Callback() {
                @Override
                public void onResult(String result) {
                    dailyNoticeDialog = null;
                    // "Y" means the user chose the link. It opens with the same PowerApp header
                    // used elsewhere for the notice page.
                    if(result.equals("Y")) {
                        String url = AppConfig.configMap.get(AppConfig.NOTICE_LINK_URL);
                        Map<String, String> extraHeader = new HashMap<>();
                        extraHeader.put("PowerApp", "PowerApp");
                        mainWebView.loadUrl(url, extraHeader);
                    }
                }
            });

            dailyNoticeDialog.show();
        }
    }

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void checkPushAgreement() {
		PrefStore pref = new PrefStore(this);
		LayoutInflater mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View layout = mInflater.inflate(R.layout.push_dialog_new, (ViewGroup)findViewById(R.id.rootLayout));

		// Until the user has answered the agreement dialog, no sync or update is started. The
		// dialog's handler takes over from there.
		if(!pref.getBoolean("PREF_AGREE_DIALOG", false)){
            android.os.Handler mHandler = new AgreeHandler();
			new PushAgreeDialog(MainActivity.this, layout, mHandler).open();
		}
		else{
			if (SessionManager.getInstance().isLoggedIn()){
                AlimSyncTask syncTask = new AlimSyncTask(MainActivity.this, false);
				try {
					// get() blocks the calling thread until the sync task ends. That way, the
					// update task and the preference read below see the value the sync may have
					// written.
					syncTask.execute(pref.getString("PREF_ALIM_VALUE", "N")).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N"));
			alimUpdateTask.execute();
			// This is read after the sync for the same reason. Missing values default to "N",
			// which hides the alarm setting row.
			alimValue = pref.getString("PREF_ALIM_VALUE", "N");
			// The row is shown only when the user opted in and the server config enables the
			// setting. A missing ALIM_SETTING_USE entry throws here.
			if(alimValue.equals("Y") && AppConfig.configMap.get(AppConfig.ALIM_SETTING_USE).equals("true")){
				alarmSettingLayout.setVisibility(LinearLayout.VISIBLE);
			}
			else{
				alarmSettingLayout.setVisibility(LinearLayout.GONE);
			}
		}
	}

    private void updateUserAgent() {
        String currentUserAgent = mainWebView.getSettings()
                .getUserAgentString();
        String pixelStr = "FBPixel_" + AppConfig.FB_PIXEL_ID;
        AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent before: "+mainWebView.getSettings().getUserAgentString());
        // The suffix check stops the same tokens being added again each time this runs. Without
        // it, every call would make the User-Agent longer.
        if (!currentUserAgent.endsWith(";powerapp_build_20160615; vendorapp")) {
            // The order is: original agent, pixel tag, encrypted device tag (which may be empty),
            // then the fixed build marker. The check above only looks at that marker at the end.
            mainWebView.getSettings().setUserAgentString(currentUserAgent + ";" + pixelStr + ";" + buildAgentSuffix() +";powerapp_build_20160615; vendorapp");
            AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent after: " + mainWebView.getSettings().getUserAgentString());
        } else {
            AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent : " + mainWebView.getSettings().getUserAgentString());
        }
    }

    private String buildAgentSuffix() {
        String agentSuffix = "";
        try {
            agentSuffix =  CryptoUtil.encrypt(AppUtils.getDeviceId(this), "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The "PowerApp_" prefix is added only when encryption worked. Any of the caught
        // exceptions leaves the suffix empty, so the User-Agent gets an empty segment between its
        // semicolons.
        if (!agentSuffix.isEmpty()) {
            agentSuffix = "PowerApp_" + agentSuffix;
        }
        // Line breaks are removed because an HTTP header value must stay on a single line.
        return agentSuffix.replace("\n", "");
    }
    private void flushCookies() {
        //쿠키 저장소 플러시
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().flush();
        } else{
            CookieSyncManager.getInstance().sync();
        }
    }
    private void goBackOrToast() {
        // When there is no history to go back to, a toast is shown and nothing else happens.
        if (mainWebView.canGoBack())
            mainWebView.goBack();
        else
            Toast.makeText(this, AppUtils.getString(appContext,R.string.notFindMovePage_txt), Toast.LENGTH_SHORT)
                    .show();
    }
    private void applyLocale() {
        PrefStore pref = new PrefStore(this);
        currentLocale = pref.getString("PREF_SAVED_LOCALE", null);
        if (currentLocale == null) {
            // When no locale has been saved, "kr" is used.
            currentLocale = "kr";
        }
        // KOREAN_ONLY set to "true", or MULTI_LANGUAGE_USE set to "N", forces "kr" over the saved
        // choice.
        if (AppConfig.configMap != null && AppConfig.configMap.get(AppConfig.KOREAN_ONLY) != null) {
            if (AppConfig.configMap.get(AppConfig.KOREAN_ONLY).equals("true")) {
                currentLocale = "kr";
            }
            if (AppConfig.configMap.get(AppConfig.MULTI_LANGUAGE_USE) != null) {
                if (AppConfig.configMap.get(AppConfig.MULTI_LANGUAGE_USE).equals("N")) {
                    currentLocale = "kr";
                }
            }
        }
        Locale locale = new Locale(currentLocale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, null);
    }
    private void saveAlertValidDay() {
        Calendar cal = Calendar.getInstance();
        // The popup stays hidden until seven days from now, stored with the time of day.
        cal.add(Calendar.DAY_OF_MONTH, 7);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fmt = formatter.format(cal.getTime());

        PrefStore pref = new PrefStore(this);
        pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", fmt);
    }
    /**
     * Returns true when no valid day is stored. When the stored day is today and the state is
     * ALIM_ON_NEVER_SHOW, it resets the state and returns true. When the stored day is later in
     * the same month and year, it resets the state but returns false. Any other case returns false
     * without changes.
     */
    private boolean isAlertValidToday() {
        Calendar now = Calendar.getInstance();
        PrefStore pref = new PrefStore(this);
        String validDayString = pref.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
        if (validDayString != null) {
            // The stored format is "yyyy-MM-dd HH:mm:ss", so the part before the space splits into
            // year, month and day.
            String dateOnly = validDayString.split(" ")[0];
            String[] dateArray = dateOnly.split("-");
            // Calendar months are zero-based, so 1 is added before comparing with the stored
            // month.
            if (Integer.valueOf(dateArray[0]) == (now.get(Calendar.YEAR)) && Integer.valueOf(dateArray[1]) == (now.get(Calendar.MONTH) + 1)
                    && Integer.valueOf(dateArray[2]) == now.get(Calendar.DATE) && getAlarmState() == AlimState.ALIM_ON_NEVER_SHOW) {
                saveAlimPopupState(AlimState.DEFAULT);
                return true;
            } else if (Integer.valueOf(dateArray[0]) == (now.get(Calendar.YEAR)) && Integer.valueOf(dateArray[1]) == (now.get(Calendar.MONTH) + 1)
                    && Integer.valueOf(dateArray[2]) > now.get(Calendar.DATE)) {
                saveAlimPopupState(AlimState.DEFAULT);
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
	@SuppressLint("InlinedApi")
	final void showCommonAlert() {
		//Common alert
		dialogShowing = true;

        clickListener2 = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId()) {
                    case R.id.commonAlertDialog_okLayout:
                        // Confirming releases the JavaScript alert that is waiting. A null means
                        // no page alert is pending.
                        if(activeJsResult != null) {
                            activeJsResult.confirm();
                        }
                        AppUtils.dismissAlertDialog();
                        dialogShowing = false;
                        break;
                }
            }
        };

        alertDialog2 = AppUtils.createAlertDialog(MainActivity.appContext, alertMessage2, clickListener2, cancelable);
        dialogShowing = true;
        alertDialog2.show();
	}

    public int getDensityPadding(boolean isTopHeaderPadding) {
        DisplayMetrics display = appContext.getResources().getDisplayMetrics();
        int density = display.densityDpi;
        int densityPadding;

        if(!isTopHeaderPadding)
            densityPadding = (density / DisplayMetrics.DENSITY_MEDIUM) * 9;
        else
            densityPadding = (density / DisplayMetrics.DENSITY_MEDIUM) * 20;

        return densityPadding;
    }

    static Context appContext;
    public void setState(PageState state)
    {
        this.pageState = state;
    }

    public PageState getState()
    {
        return this.pageState;
    }
	public static long lastBackTime = 0;

	public static enum AlimState {
		DEFAULT, ALIM_ON_ALERTPOPUP_OPEN, ALIM_ON_NEVER_SHOW, ALIM_ON_MAINTAIN, ALIM_ON_CHANGE_YES, ALIM_ON_EVENT_COMPLETE, ALIM_ON_EVENT_END;

		public static AlimState parse(String state){
			try{
				// valueOf throws on null or an unknown name; both fall back to DEFAULT.
				return AlimState.valueOf(state);
			}catch(Exception e){
				e.printStackTrace();
			}
			return DEFAULT;
		}
	}

	public void resetAlertSettings() {
		saveAlimPopupState(AlimState.DEFAULT);
        PrefStore pref = new PrefStore(this);
		pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
		pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 10000) {
			if(intent != null && intent.getStringExtra("linkYn").equals("Y")){
                String url = AppConfig.configMap.get(AppConfig.NOTICE_LINK_URL);
                Map<String, String> extraHeader = new HashMap<>();
                extraHeader.put("PowerApp","PowerApp");
                mainWebView.loadUrl(url, extraHeader);
			}
		}
		else if (requestCode == 10004) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            // The WebView chooser callback must always get a value, even null for a cancel.
            // Otherwise the page cannot open the chooser again. It is cleared so a later result
            // cannot call it twice.
            filePathCallback.onReceiveValue(results);
			filePathCallback = null;
			return;
		}
		//웹브라우저에서 파일 업로드 인것.
		else if(requestCode == 10001) {
			// This is the older single-Uri callback. If it is already gone, the result is ignored.
			if (fileUploadCallback == null) return;
			Uri result = null;
			
			if (intent != null && resultCode == RESULT_OK)
				result = intent.getData();
			
			fileUploadCallback.onReceiveValue(result);
			
	        fileUploadCallback = null;
		} else if (requestCode == 10002) {
			if (intent != null) {
				Uri originUri = null;
				originUri = intent.getData();
			
				try {
					AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor( originUri, "r" );
    				
					BitmapFactory.Options options = new BitmapFactory.Options();
    				// A sample size of 4 decodes a quarter of the width and height, so 1/16 of the
    				// pixels. For example, 4000x3000 becomes 1000x750.
    				options.inSampleSize = 0x4;
					Bitmap bm = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
					
					
					int orientation = 0;
					Cursor cursor1 = getApplicationContext().getContentResolver().query(originUri,
							new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null,null,null);
					// Orientation is read only when the query returns exactly one row. Otherwise
					// it stays 0 and no rotation is applied.
					if (cursor1.getCount() == 1) {
						cursor1.moveToFirst();
						orientation = cursor1.getInt(0);
						AppUtils.log(AppUtils.LogLevel.ERROR,"orientation :" + orientation);
					}
					
					
					// For a non-zero orientation, the sampled bitmap is replaced by one loaded
					// from the file path and rotated by that many degrees.
					if (orientation != 0) {
						Cursor cursor = getContentResolver().query(originUri, null,
								null, null, null);
						cursor.moveToFirst();
						
						String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						bm = AppUtils.loadRotatedBitmap(filePath, orientation);
					}
					
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The image is re-encoded as JPEG at quality 80 before upload, whatever its
					// original format.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] imageBytes = baos.toByteArray();
				
					File file = new File(originUri.getPath());  
					if (file.exists())
						file.delete();
					
					Cursor cursor2 = getContentResolver().query(originUri, null,
							null, null, null);
					cursor2.moveToFirst();
					
					String filePath = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					
					FileUploadHandler handler = new FileUploadHandler();
					
					// The uploader is built only when coming from the gallery step. The state then
					// moves to SETTING, and later results reuse the existing appSettings.
					if (pageState == PageState.GALLY) {
						appSettings = new FileUploader(this);
						pageState = PageState.SETTING;
						appSettings.setParam("isBaroTalk", "true");
						appSettings.setParam("host", pendingData);
						appSettings.setParam("fileobj_name", alertTitle);
						appSettings.setParam("mode", alertMessage);
						appSettings.setParam("auth_code", alertOkText);
						appSettings.setParam("user_no", alertCancelText);
						appSettings.setParam("no", mainUrlOverride);
					}
                    appSettings.upload(imageBytes, filePath, handler);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == 1000) {
			if(intent != null) {
				Bundle bunlde = intent.getExtras();
				if(bunlde != null && bunlde.getBoolean("isNotiSettingY")) {
					new Handler().postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	// The two 500 ms delays separate the drawer step from the click on
					    	// btn_alim.
					    	if(!drawerLayout.g(Gravity.RIGHT)) {
					    		drawerLayout.e(Gravity.RIGHT);
					    		new Handler().postDelayed(new Runnable() {
							    @Override
							    public void run() {
							    	((LinearLayout)findViewById(R.id.btn_alim)).performClick();
							    }
							}, 500);
					    	}
					    }
					}, 500);
				}
			}
		}else if (requestCode == 400) {
            if (!AppUtils.isNetworkAvailable(this)) {
                // The same request code is used, so the error screen keeps coming back until the
                // network is available.
                startActivityForResult(new Intent(this, NetworkErrorActivity.class), 400);
            } else {
                if (pendingUrl != null) {
                    webView.loadUrl(pendingUrl);
                } else {
                    webView.reload();
                }

                // Loading is unblocked and the saved URL is cleared only after a successful reload
                // or load.
                blockUrlLoading = false;
                pendingUrl = null;
            }
        }
		else if(requestCode == 30005){
			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					String endResult = bundle.getString("end");
					// The caller sets "end"; a value ending in "Y" closes this activity.
					if(endResult.endsWith("Y")){
						finish();
					}
				}
			}
		}
		else if (requestCode == 6666 && resultCode == RESULT_OK) {
			PrefStore pref = new PrefStore(this);
			boolean isClose = intent.getBooleanExtra("isCloseAlimOnAlertPopup", false);
			boolean isNeverView = intent.getBooleanExtra("isNeverNonShowAlimOnAlertPopup", false);
			boolean isPush = intent.getBooleanExtra("isShowPushAgreeDialog", false);
			if (isClose) {
				// Each close adds one to the stored count. On the third close, the event ends for
				// good and the count is not stored. Earlier closes hide the popup for seven days.
				int closeCount = pref.getInt("ALIM_ON_CLOSE_COUNT", 0);
				closeCount++;
				if (closeCount == 3) {
					saveAlimPopupState(AlimState.ALIM_ON_EVENT_END);
					return;
				} else {
					saveAlimPopupState(AlimState.ALIM_ON_NEVER_SHOW);
					saveAlertValidDay();
					
					pref.putInt("ALIM_ON_CLOSE_COUNT", closeCount);
					return;
				}
			} else if (isNeverView) {
				saveAlimPopupState(AlimState.ALIM_ON_EVENT_COMPLETE);
				return;
			} else if(isPush) {
				// Clearing the flag makes checkPushAgreement open the agreement dialog again.
				pref.putBoolean("PREF_AGREE_DIALOG", false);
				checkPushAgreement();
			}
			else {
				saveAlimPopupState(AlimState.ALIM_ON_NEVER_SHOW);
				saveAlertValidDay();
			}
        }

        // A leftover gallery state is cleared after every result. The upload branch has already
        // moved it to SETTING before this point.
        if (pageState == MainActivity.PageState.GALLY) {
            pageState = PageState.NONE;
        }
		
	}

    public void updateBadgeVisibility(boolean isShowLayout, boolean isShowImage) {
        int visibilityLayout = isShowLayout ? View.VISIBLE : View.GONE;
        int visibilityImage = isShowImage ? View.VISIBLE : View.GONE;

        if (badgeLayout != null) {
            badgeLayout.setVisibility(visibilityLayout);
        }
        if (badgeImage != null) {
            badgeImage.setVisibility(visibilityImage);
        }

        // Hiding either part removes notification 100. When badges are counted, it may also send
        // the daily push stats.
        if (!isShowLayout || !isShowImage) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(100);

            PrefStore pref = new PrefStore(this);

            if (pref.getInt("PREF_BADGE_COUNT", 0) > 0) {
                NotificationReceiver.DailyStatsTask task = new NotificationReceiver.DailyStatsTask();
                String PREF_BADGE_PUSH_LOG = pref.getString("PREF_BADGE_PUSH_LOG", "");
                String pref_alim_value = pref.getString("PREF_ALIM_VALUE", "N");
                // Stats are sent only when a push log is stored and notifications are set to "Y".
                if (PREF_BADGE_PUSH_LOG == null || PREF_BADGE_PUSH_LOG.length() == 0 || !pref_alim_value.equals("Y")) {
                } else {
                    // 통계용 경로 호출 준비
                    pref.putString("PREF_ONETIME_RKEY_VALUE", PREF_BADGE_PUSH_LOG);
                    // The key and the time it was stored are saved before the task runs, so they
                    // are there for the statistics call.
                    pref.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

                    task.setPushLog(PREF_BADGE_PUSH_LOG, getApplicationContext());
                    task.execute(new String[] { "http://push.appvendor.example/api/daily_push_stats2.html" });
                }
            }
        }
    }

    public enum PageState
    {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE;
    }

}
