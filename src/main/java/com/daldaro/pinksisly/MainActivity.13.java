package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.daldaro.pinksisly.util.AlimPopupDialog;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.FileUploader;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import com.daldaro.pinksisly.util.UserNameTask;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener
{
    public static WebView mainWebView;

	public static long lastBackTime;

	// 업로드 실패 다이얼로그
	public static boolean dialogShowing2;
	public static Dialog alertDialog2;
	public static String alertMessage2;
	public static View.OnClickListener clickListener2;

	static Context appContext;

	// 푸시 설정 관련 변수 ---------------------------------------- START
	/////////////////////////////////////////////////////////////////

	private ImageView alimToggleImage;

	private LinearLayout bottomLayout;
	private LinearLayout headerLayout;
	private LinearLayout closeLayout;
	private LinearLayout alarmSettingLayout;

	private FileUploader appSettings;

	private LinearLayout alimDetailLayout;
	private String alimValue;
	private String managerEnabled;
	private String memberKey;
	private String inviteNameEnabled;
	private LinearLayout alimMannerLayout;

	private EditText managerStartInput;
	private EditText managerEndInput;
	private LinearLayout alarmTimeRow;

	/////////////////////////////////////////////////////////////////
	// 푸시 설정 관련 변수 ---------------------------------------- END

	private FrameLayout contentContainer;

	private WebView webView;

	DrawerLayout drawerLayout;

	String pendingUrl = null;

	private PageState pageState;

	private int alarmSelection;

	private boolean isCustomize;

	String confirmMessage;
	JsResult pendingJsResult;

	private View.OnClickListener clickListener1;

	private String currentTel;

	private boolean isAsync;

	ValueCallback<String> jsCallback;

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }

    }
	
	//푸시받기위한작업
	public enum AlimState
	{
		DEFAULT,                    // 디폴트 상태
		ALIM_ON_ALERTPOPUP_OPEN,    // 푸시 알림 설정 안내 창 오픈
		ALIM_ON_NEVER_SHOW,         // 푸시 알림 설정 창 다시보지 않기 체크
		ALIM_ON_MAINTAIN,           // 푸시 알림 설정 유지
		ALIM_ON_CHANGE_YES,         // 푸시 알림 설정 변경 예
		ALIM_ON_EVENT_COMPLETE,     // 푸시 알림 거부하고 쿠폰 또는 이벤트 페이지로 넘길때
		ALIM_ON_EVENT_END           // 푸시 알림 거부한후 종료
		;
		
		/**
		 * Any name that is not an exact constant name (wrong case, unknown value, or null) is
		 * mapped to DEFAULT instead of throwing, so a stored or server-sent state can never crash
		 * the caller.
		 */
		public static AlimState parse(String state) {
			try {
				return valueOf(state);
			} catch (Exception ex) {
				ex.printStackTrace();
				return DEFAULT;
			}
		}
	}

	public enum PageState {
		NONE,
		INIT,
		GALLY,
		SETTING,
		FILE_UPLOAD,
		COMPLETE
	}

	@SuppressLint("HandlerLeak")
    public class SessionEventHandler extends Handler {

	    @Override
	    public void handleMessage(Message msg){

	        // arg1 == 1 marks the session expired before the login reason is looked at, so the
	        // branches below see the expired state.
	        if(msg.what == 1){
	            if(msg.arg1 == 1){
	                SessionManager.getInstance().setSessionExpired(true);
	            }
				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler ++ ");

				SessionManager manager = SessionManager.getInstance();
				SessionManager.LoginReason loginReason = manager.getLoginReason();
				// A missing login reason is treated as NONE so the switch does not throw on null.
				loginReason =( loginReason ==null) ?  SessionManager.LoginReason.NONE :  loginReason;
				switch(loginReason){
				case QNA:
					if (drawerLayout.g(Gravity.RIGHT)) {
            			drawerLayout.f(Gravity.RIGHT);
            		}
					if( SessionManager.getInstance().isLoggedIn() ){
                        Handler h=new Handler();
                        Runnable r=new Runnable(){
                            @Override
                            public void run() {
                            	// Runs 2000 ms later, after the session change has been applied;
                            	// the reason is cleared right away, not when this runs.
                            	mainWebView.loadUrl(AppConfig.baseUrl + "m/mypage.html?mypage_type=mym2mwrite");
                            }
                        };
                        h.postDelayed(r, 2000);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
					}else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.qna_toast), Toast.LENGTH_LONG).show();
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case DELIVERY:
	                if (drawerLayout.g(Gravity.RIGHT)) {
            			drawerLayout.f(Gravity.RIGHT);
            		}
	                if( SessionManager.getInstance().isLoggedIn() ){
                        final Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                        startActivity(intent);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }else{
	                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
						// If encoding fails, the login page gets an empty return_url instead of
						// the current address.
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case INVITE:
	                if (drawerLayout.g(Gravity.RIGHT)) {
            			drawerLayout.f(Gravity.RIGHT);
            		}
	                if( SessionManager.getInstance().isLoggedIn() ){
                        PrefStore pref = new PrefStore(MainActivity.this);
                        String userId = pref.getString("PREF_USER_ID", "");
                        String userName = pref.getString("PREF_USER_NAME", "");

						// 저장된 이름이 없으면 서버에서 조회
	                    if(userName == null || userName.length() == 0){
	                    	UserNameTask nameTask = new UserNameTask(MainActivity.this, userId);

		                    try {
		                    	// get() blocks this handler until the name lookup finishes. If it
		                    	// is interrupted or fails, userName keeps its old value, and the
		                    	// empty-name message below is used.
		                    	userName = nameTask.execute().get();
		                    } catch (InterruptedException e) {
		                    	e.printStackTrace();
		                    } catch (ExecutionException e) {
		                    	e.printStackTrace();
		                    }
	                    }

	                	String inviteAppMsg = "";

						inviteNameEnabled = AppConfig.settings.get(AppConfig.KEY_INVITE_NAME_VIEW);

						// Only a value of exactly "true" (any case) turns the name line on; null
						// or anything else leaves it off.
						boolean isInviteNameEnabled = Boolean.parseBoolean(inviteNameEnabled);

	                	if (isInviteNameEnabled) {
	            			if(userName == null || userName.length() == 0){
	            				inviteAppMsg = String.format(AppUtils.getString(appContext, R.string.edit_invite) + ":%s\n", userId);
	            			}else{
	            				inviteAppMsg = String.format(AppUtils.getString(appContext, R.string.edit_inviteFirst) + " %s" + AppUtils.getString(appContext, R.string.edit_inviteLast) + ":%s\n", userName, userId);
	            			}
	                	}

	                	// Reorders the text: shop install line first, then the optional name line,
	                	// then the app page link. With the name line off, the message is just the
	                	// first and last parts.
	                	String phoneType = inviteAppMsg;
	                	String inviteDownAddress = AppConfig.settings.get(AppConfig.KEY_SHOP_NAME) + " "+ AppUtils.getString(appContext, R.string.shopAppInstall_txt)+"\n";
	        			inviteAppMsg = inviteDownAddress;
	        			inviteAppMsg += phoneType;
						inviteAppMsg += AppConfig.baseUrl + "m/app.html";

	        			Intent sendIntent = new Intent();
	        			sendIntent.setAction(Intent.ACTION_SEND);
	        			sendIntent.putExtra(Intent.EXTRA_TEXT, inviteAppMsg);
	        			sendIntent.setType("text/plain");
	        			sendIntent.putExtra(Intent.EXTRA_TITLE, getResources().getText(R.string.send_to ));
							startActivity(sendIntent);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.invite_toast), Toast.LENGTH_LONG).show();
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                }
					break;
				case REVIEW:
	                 if (drawerLayout.g(Gravity.RIGHT)) {
            			drawerLayout.f(Gravity.RIGHT);
            		}
	                 if( SessionManager.getInstance().isLoggedIn() ){
                            Handler h=new Handler();
                            Runnable r=new Runnable(){
                                @Override
                                public void run() {
									mainWebView.loadUrl(AppConfig.baseUrl + "m/simple_review.html");
                                }
                            };
                            h.postDelayed(r, 2000);
							manager.setLoginReason(SessionManager.LoginReason.NONE);
	                 }else{
	                	Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.review_toast), Toast.LENGTH_LONG).show();
						String return_url = "";
						try {
							return_url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
                        mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + return_url);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
	                 }
					break;
                case PUSH:
                    if (drawerLayout.g(Gravity.RIGHT)) {
                        drawerLayout.f(Gravity.RIGHT);
                    }
                    // Any value other than "N" sends login through the web page. The result comes
                    // back asynchronously through jsCallback, which is why isAsync is set first.
                    if(!AppConfig.settings.get(AppConfig.KEY_USE_WEB_LOGIN).equals("N")){
                    	//메인웹페이지로 로그인 
                    	isAsync = true;
                    	AppUtils.runJavascript(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
                    }else{
	                    final Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
	                    startActivityForResult(intent, 1000);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
					}
                    break;
                case MORE:
                    if (drawerLayout.g(Gravity.RIGHT)) {
            			// MORE only toggles the right drawer and needs no login state. Every
            			// branch clears the login reason so it acts once.
            			drawerLayout.f(Gravity.RIGHT);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
            		}else{
            			drawerLayout.e(Gravity.RIGHT);
						manager.setLoginReason(SessionManager.LoginReason.NONE);
                    }
					break;
                case NONE:
                default:
                    break;
               }
    		AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler -- ");
	        }
	        else if(msg.what == 2){
	            Handler h=new Handler();
	            Runnable r=new Runnable(){
	              @Override
	              public void run() { 
	            	  
		            SessionManager manager = SessionManager.getInstance();
		            String backurl = manager.getBackUrl();
		            // With no back URL, this falls back to the WebView's own history, and only
		            // when there is a page to go back to.
		            if(backurl == null || backurl.length() == 0){
		            	if (mainWebView.canGoBack() == true)
		        		{
		        	        handleBackPress();
		        		}
		            }else{
		           	 AppUtils.log(AppUtils.LogLevel.ERROR, "backurl : "+backurl);
		           	 mainWebView.loadUrl(backurl);
		            }
	              }
	            };
	            h.postDelayed(r, 2000);
	        }else if(msg.what == 3){
	            if(msg.arg1 == 1){
	                SessionManager.getInstance().setSessionExpired(true);
	            }
	            Handler h=new Handler();
	            Runnable r=new Runnable(){
	              @Override
	              public void run() { 

			    	final SessionManager manager = SessionManager.getInstance();

	                  String backurl = manager.getReturnUrl();
			        	 // A null or empty return URL falls back to the main page, so something is
			        	 // always loaded.
			        	 if(backurl == null || backurl.length() == 0){
			           	 		backurl=AppConfig.baseUrl + "m/main.html";
			        	 }
			        	 mainWebView.loadUrl(backurl);
	              }
	            };
	            h.postDelayed(r, 2000);
	        }
	    }
	}
	
	@SuppressLint("HandlerLeak")
	public class AlimPopupHandler extends Handler {		
		@Override
		public void handleMessage(Message msg){
			PrefStore pref = new PrefStore(appContext);
			
			switch (msg.what)
			{
			// 1000 opens the push history after turning the alarm indicator on. 2000 keeps the
			// current push setting until a computed expiry.
			case 1000:
						showAlarmNotification(true);
						
						final Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class); 
						startActivityForResult(intent, 1000);
						break;
			case 2000:
				// 알림 설정 유지 기간 저장
				String validDay = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_DAYS); 
				String validHour = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_HOUR); 

				Calendar c = Calendar.getInstance();
				// Calendar.set with an out-of-range day rolls into later months, e.g. day 30 plus
				// 5 days lands on the 4th or 5th of the next month. The time is then set to
				// validHour:00:00.
				c.set(Calendar.DATE, c.get(Calendar.DATE) + Integer.parseInt(validDay));
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(validHour));		
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);

				// Stored as text in this exact pattern, so whatever reads
				// ALIM_ON_ALERTPOPUP_VALIDDAY must parse the same format.
				String formatDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
				pref.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", formatDay);		
				saveAlimPopupState(AlimState.ALIM_ON_MAINTAIN);	
				break;
			}
		}	
	}
	
	@SuppressLint("HandlerLeak")
	public class AgreeHandler extends Handler {
		@Override
		public void handleMessage(Message msg){
			PrefStore pref = new PrefStore(MainActivity.this);
		
			if (msg.what == 1000)
			{
				String validDay = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_DAYS);
				String validHour = AppConfig.settings.get(AppConfig.KEY_ALIM_VALID_HOUR);
				String couponNum = AppConfig.settings.get(AppConfig.KEY_COUPON_NUMBER);
				String eventPageUrl = AppConfig.settings.get(AppConfig.KEY_EVENT_PAGE_URL);
				
				// The coupon number and event URL are saved even when empty, so any older values
				// are overwritten.
				pref.putString("ALIM_ON_ALERTPOPUP_COUPONNUM", couponNum);
				pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", eventPageUrl);
				
				// With neither a coupon nor an event page, the handler returns here and the
				// settings screen below is not refreshed.
				if ((couponNum == null || couponNum.isEmpty()) && (eventPageUrl == null || eventPageUrl.isEmpty()))
				{
					return;
				}
				
				// Non-numeric or missing day/hour values throw NumberFormatException here. With
				// both at zero there is no period to keep, so the handler skips the dialog and
				// goes straight to push history.
				if (Integer.parseInt(validDay) != 0 || Integer.parseInt(validHour) != 0)
				{
					View layout;
					LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					layout = inflater.inflate(R.layout.alimonpush_dialog,	(ViewGroup)findViewById(R.id.rootLayout)); // inflate 시킨다
					
					AlimPopupHandler alim = new AlimPopupHandler();
					AlimPopupDialog dialog = new AlimPopupDialog(MainActivity.this, layout, alim);
					dialog.show(validDay + AppUtils.getString(appContext, R.string.maintainAlimPush_txt));
				}
				else
				{		
					AlimPopupHandler alim = new AlimPopupHandler();
					Message msgx = new Message();
					msgx.what = 1000;		
					alim.sendMessage(msgx);
				}
			}
		
			// The values read from prefs are normalized to exactly "Y" or "N" so later equals
			// checks only ever see those two.
			alimValue = pref.getString("PREF_ALIM_VALUE", "N");
			
			if (alimValue.equals("Y"))
			{
				alimValue = "Y";
				AppConfig.settings.get(AppConfig.KEY_ALARM_MODE).equals("DEFAULT");
				
				alimToggleImage.setImageResource(R.drawable.toggle_on);
				alimDetailLayout.setVisibility(View.VISIBLE);
				alimMannerLayout.setVisibility(View.VISIBLE);
				alarmTimeRow.setVisibility(View.VISIBLE);								
			}
			else 
			{
				alimValue = "N";
				AppConfig.settings.get(AppConfig.KEY_ALARM_MODE).equals("DEFAULT");

				alimToggleImage.setImageResource(R.drawable.toggle_off);
				alimDetailLayout.setVisibility(View.GONE);
				alimMannerLayout.setVisibility(View.GONE);
				alarmTimeRow.setVisibility(View.GONE);
			}
			
			// The night-push row only appears while alerts are on and the server flag is exactly
			// "true"; a missing flag throws here.
			if (alimValue.equals("N"))
			{
				alimMannerLayout.setVisibility(View.GONE);
			}
			else
			{
				alimMannerLayout.setVisibility(View.VISIBLE);
				if (AppConfig.settings.get(AppConfig.KEY_SHOW_NIGHT_PUSH).equals("true")) {
					alarmSettingLayout.setVisibility(View.VISIBLE);
				} else {
					alarmSettingLayout.setVisibility(View.GONE);
				}		
			}
			
			managerEnabled = pref.getString("PREF_MANAGER_VALUE", "N");
			String mS = pref.getString("PREF_MANAGER_START_VALUE", "");
			String mE = pref.getString("PREF_MANAGER_END_VALUE", "");
			
			// The manner section stays visible only when both the manager setting and alerts are
			// "Y". With manager off, the stored start and end times are cleared from the inputs,
			// not from prefs.
			if (managerEnabled.equals("Y"))
			{
				managerEnabled = "Y";

				if (alimValue.equals("N"))
				{
					alimMannerLayout.setVisibility(View.GONE);
				}
				else 
					alimMannerLayout.setVisibility(View.VISIBLE);	
				
				managerStartInput.setText(mS);
				managerEndInput.setText(mE);
			}
			else 
			{
				managerEnabled = "N";

				alimMannerLayout.setVisibility(View.GONE);		
								
				managerStartInput.setText("");
				managerEndInput.setText("");
			}
			
			if (SessionManager.getInstance().isLoggedIn()) {	
				AlimSyncTask alim = new AlimSyncTask(MainActivity.this, false);
				
				String preVal = pref.getString("PREF_ALIM_VALUE", "N");
				
				try {
					// Blocks until the server sync finishes, so the AlimUpdateTask below starts
					// after it. Errors are only logged.
					alim.execute(preVal).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			new AlimUpdateTask(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N")).execute();
			
		}
	}

	@SuppressLint("HandlerLeak")
	public class FileUploadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					String returnValue = (String) msg.obj;

					// The reply must have result, msg, file_name and fileobj_name; if any is
					// missing, or the reply is not JSON, the catch below is used.
					JSONObject ja = new JSONObject(returnValue);
					Boolean resultvalue = Boolean.valueOf(ja.getString("result"));

					String msg2 = ja.getString("msg");
					String file_name = ja.getString("file_name");
					String fileobj_name = ja.getString("fileobj_name");

					if (resultvalue) {
							// Both names are JSON-quoted so quotes or backslashes in them cannot
							// break the JavaScript call.
							AppUtils.runJavascript(mainWebView, "javascript:return_app_path" +
					"(" + JSONObject.quote(fileobj_name) + "," + JSONObject.quote(file_name) + ")", jsCallback);

					}
					else
					{
						clickListener2 = new View.OnClickListener() 
						{
							@Override
							public void onClick(final View v)
							{
								if (v.getId() == R.id.commonAlertDialog_okLayout)
								{
									AppUtils.dismissAlertDialog();
									dialogShowing2 = false;						
								}
							}
						};

						// The server message arrives URL-encoded; it is decoded before display.
						// The dialog state is kept in static fields so it can be restored later.
						alertMessage2 = URLDecoder.decode(msg2);
						alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
						dialogShowing2 = true;
						alertDialog2.show();
					}

				} catch (JSONException e) {
                    e.printStackTrace();
                    String returnValue = (String) msg.obj;

                    // A non-JSON reply is handed to the page unchanged only when the upload flow
                    // is at COMPLETE. Afterward the state is reset and the queued files are
                    // cleared so they are not sent again.
                    if (returnValue != null && pageState == PageState.COMPLETE) {
						mainWebView.loadUrl("javascript:barotalkCallBackMessage(" + JSONObject.quote(returnValue) + ");");
                        pageState = PageState.NONE;
                        appSettings.getUploadFiles().clear();
                    }
				}
			}
		}
	}
}
