package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.FileUploader;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
	public static WebView mainWebView;
	private WebView webView;
	public static long lastBackTime = 0;

	public static boolean dialogShowing;
	public static Dialog alertDialog2;
	public static String alertMessage2;
	public static android.view.View.OnClickListener clickListener2;

	public static Context appContext;


	private Bitmap barcodeBitmap;

	private TextView userIdText,nameText;


	private boolean isMenuOpen;

	private LinearLayout contentLayout;

	private FileUploader appSettings;
	private String msecureKey;
	private String memberKey;

	private String inviteNameEnabled;
	private String extraQuery;

	String pendingUrl = null;
	boolean blockUrlLoading = false;



	public enum AlimState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		public static AlimState parse(String strVal) {
			try {
				return AlimState.valueOf(strVal);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return DEFAULT;
		}
	}

	private class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadgeVisibility(true,true);
		}
	}

	// Routes app schemes, payment app links and the login/modify/upload callbacks of the web page.
	private class AppUrlClient extends WebViewClient {

		private Intent parseWebIntent(String url) throws URISyntaxException {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			return intent;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			if (blockUrlLoading)
				return false;
			if (!AppUtils.isNetworkConnected(MainActivity.this)) {
				pendingUrl = url;
				showNetworkError(view);
				return false;
			}
			blockUrlLoading = false;
			
			AppUtils.log(AppUtils.LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

			if(url.startsWith("intent://addshortcut") && url.contains("naversearchapp")){
				view.stopLoading();
				Intent intent;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}


			if(url.startsWith("naversearchapp://addshortcut")){
				Intent intent;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}



			if (url.startsWith("intent:bandapp")) {
				//코리아 밴드로 연결되는 URL
				Intent intent;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("about:blank")) {
				return false;
			} else if (url.contains("app.html")) {
				Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
				return true;
			} else if(url.contains("powerapp://powerappReg")){

				if (AppConfig.settings.get(AppConfig.KEY_MOBILE_JOIN_ENABLED).equals("false")) {
					clickListener2 = new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.commonAlertDialog_okLayout:
								AppUtils.dismissDialog();
								dialogShowing = false;
								break;
							}
						}
					};

					alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);

					alertDialog2 = AppUtils.createDialog(appContext,
							alertMessage2, clickListener2, true);

					dialogShowing = true;
					alertDialog2.show();


				} else {

					if(AppConfig.settings.get(AppConfig.KEY_JOIN_STATUS).equals("YES")){
						SessionManager.getInstance().setActivity(MainActivity.this);
						String u = AppConfig.baseUrl + "m/powerapp_join.html";

						Intent intent = new Intent(MainActivity.this,CommonWebView.class);
						intent.putExtra("isAd", false);
						intent.putExtra("mUrl", u);
						intent.putExtra("isJoin", true);
						intent.putExtra("mTitle", getString(R.string.btn_join));
						startActivity(intent);
						mainWebView.goBack();
					}else{
						mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
					}
				}
				return true;
			} else if(url.contains("powerapp://login")){

				final PrefStore store = new PrefStore(MainActivity.this);

				Uri uri = Uri.parse(url);
				msecureKey = uri.getQueryParameter("msecure_key");
				memberKey = uri.getQueryParameter("mkey");


				String snsLoginType = uri.getQueryParameter("sns_login_type");
				String returnUrl = uri.getQueryParameter("returnurl");
				String userName = uri.getQueryParameter("user_name");


				String encryptedId = uri.getQueryParameter("u_id");
				String encryptedUserName = uri.getQueryParameter("u_name");

				String decryptedId = null;
				String decryptedUserName = null;

				try {
					decryptedId = CryptoUtil.decrypt(encryptedId,"DECRYPT_KEY_PLACEHOLDER");
					decryptedUserName = CryptoUtil.decrypt(encryptedUserName,"DECRYPT_KEY_PLACEHOLDER");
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



				SessionManager.getInstance().setAutoLogin(true);
				String[] urlSplit = url.split("&");

				if(urlSplit == null || urlSplit.length == 0)
					return false;

				String userId = null;

				for(int i=0; i<urlSplit.length; i++){
					if(urlSplit[i].contains("user_id")){
						userId = urlSplit[i].replace("user_id=", "");
					}

				}

				if(userId == null)
					return false;

				if(userName == null || userName.length() == 0)
					userName = "";

				String decodedUserName = "";
				String decodedUserId = null;

				try {
					decodedUserName = URLDecoder.decode(userName, "EUC-KR");
					decodedUserId = URLDecoder.decode(userId, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);

				if(decodedUserId == null)
					return false;
				store.putString("PREF_USER_ID", decodedUserId);
				store.putString("PREF_USER_NAME", decodedUserName);
				if(AppConfig.settings.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")){
					nameText.setText(""+store.getString("PREF_USER_NAME", ""));
					userIdText.setText("("+store.getString("PREF_USER_ID","")+")");
				}


				//암호화된 아이디와 파라미터 값이 다르면 강제 치환
				if(decryptedId != null && !decodedUserId.equals(decryptedId)){
					store.putString("PREF_USER_ID", decryptedId);
				}

				//암호화된 이름과 파라미터 값이 다르면 강제 치환
				if(decryptedUserName != null && !decodedUserName.equals(decryptedUserName)){
					store.putString("PREF_USER_NAME", decryptedUserName);
				}
				store.putString("PREF_AUTOLOGIN_VALUE", "Y");


				if(SessionManager.getInstance().isAlimEnabled()) {
					AlimSyncTask asyncTask = new AlimSyncTask(MainActivity.this, false);
					try {
						asyncTask.execute(new String[]{store.getString("PREF_ALIM_VALUE", "N")}).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

				AlimUpdateTask updateAsyncTask = new AlimUpdateTask(MainActivity.this, store.getString("PREF_ALIM_VALUE", "N"));
				updateAsyncTask.execute();

				if(snsLoginType == null || snsLoginType.length() == 0) {
					mainWebView.clearCache(true);
					flushCookies();
				}



				String loginUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + msecureKey + "&mkey=" + memberKey + "&auto_login=Y&returnurl="+returnUrl;

				if(snsLoginType != null && snsLoginType.length() > 0) {
					loginUrl += "&sns_login_type="+snsLoginType;
				}

				final Map<String, String> requestHeaders = new HashMap<String, String>();
				requestHeaders.put("PowerApp", "PowerApp");

				final String finalUrl = loginUrl;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mainWebView.loadUrl(finalUrl, requestHeaders);
					}
				}, 500);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().flush();
				} else {
					CookieSyncManager.getInstance().sync();
				}

				return true;
			} else if(url.contains("powerapp://modify")){

				PrefStore store = new PrefStore(MainActivity.this);

				Uri uri = Uri.parse(url);
				String returnUrl = uri.getQueryParameter("returnurl");
				String userName = uri.getQueryParameter("user_name");

				String encryptedId = uri.getQueryParameter("u_id");
				String encryptedUserName = uri.getQueryParameter("u_name");

				String decryptedId = null;
				String decryptedUserName = null;

				try {
					decryptedId = CryptoUtil.decrypt(encryptedId,"DECRYPT_KEY_PLACEHOLDER");
					decryptedUserName = CryptoUtil.decrypt(encryptedUserName,"DECRYPT_KEY_PLACEHOLDER");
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

				if(userName == null || userName.length() == 0)
					userName = "";

				String decodedUserName = "";

				try {
					decodedUserName = URLDecoder.decode(userName, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodedUserName);
				store.putString("PREF_USER_NAME", decodedUserName);

				String savedId = store.getString("PREF_USER_ID", "");

				if (savedId != null && savedId.length() != 0) {// 이전에 저장된 아이디가 있을경우
					if (!savedId.equals(decryptedId)) {// 서버에 저장된 아이디와 비교하여
						// 로그인한 아이디가 다를경우
						store.putString("PREF_USER_ID", decryptedId);
					}
				}

				//암호화된 이름과 파라미터 값이 다르면 강제 치환
				if(decryptedUserName != null && !decodedUserName.equals(decryptedUserName)){
					store.putString("PREF_USER_NAME", decryptedUserName);
				}

				if(SessionManager.getInstance().isAlimEnabled()) {
					AlimSyncTask asyncTask = new AlimSyncTask(MainActivity.this,false);
					try {
						asyncTask.execute(new String[]{store.getString("PREF_ALIM_VALUE", "N")}).get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}

				AlimUpdateTask updateAsyncTask = new AlimUpdateTask(MainActivity.this, store.getString("PREF_ALIM_VALUE", "N"));
				updateAsyncTask.execute();



				mainWebView.loadUrl(AppConfig.baseUrl + returnUrl);
				return true;
			} else if(url.contains("m/product_detail.html")) {
				//상품평 이미지 줌뷰
				Intent detailIntent = new Intent(MainActivity.this, PopupWebview.class);
				detailIntent.putExtra("mTitle", AppUtils.getString(appContext, R.string.zoomView_txt));
				detailIntent.putExtra("mUrl", url);
				startActivity(detailIntent);
				return true;
			} else if (url.startsWith("powerapp://powerappUpload")) {
				Uri uri = Uri.parse(url);
				appSettings = new FileUploader(MainActivity.this);

				for (int i = 0; i < appSettings.getCount(); i++) {
					String val = uri.getQueryParameter(appSettings.getKey(i));
					appSettings.put(appSettings.getKey(i), val);
				}

				openImagePicker();
				return true;
			} else if (url.startsWith("powerappad://powerappAD")){
				Uri uri = Uri.parse(url);
				String loadUrl = uri.getQueryParameter("load_url");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(loadUrl));
				startActivity(intent);
				return true;
			} else if (url.startsWith("lguthepay")) {
				Intent intent = null;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}else if (url.contains("ispmobile")) {
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if(url.startsWith("intent://") && url.contains("lottecard")){
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String packageName = url.substring(url.lastIndexOf("package=") + 8,url.indexOf(";end"));
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("mpocket.online.ansimclick")) {
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if ((url.startsWith("vguardcheck://")) || (url.startsWith("vguardstart://")) || (url.startsWith("vguardend://")) || url.startsWith("ahnlabv3mobileplus") || (url.startsWith("intent://mvaccine"))) {
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.startsWith("intent://mvaccine")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
					} else {
						e.printStackTrace();
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {// 신한체크카드 안심클릭 예외처리
				try {
					flushCookies();
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("hdcardappcardansimclick://")) {// 현대카드 안심클릭 예외처리
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("wallet")) {
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent://")) {// 안드로이드웹에서 예외처리
				try {
					Intent intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.contains("com.hanaskcard.paycla")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(intent);
					} else if (url.contains("com.skp.android.paypin")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(intent);
					} else if (url.indexOf("intent://citispayapp") > -1) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(intent);
					} else {
						try {
							Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if(i.getPackage().equals("com.kakao.talk") || i.getPackage().equals("com.kakao.story") || i.getPackage().equals("jp.naver.line.android") ||  i.getPackage().equals("com.nhn.android.band")) {
								mainWebView.stopLoading();
								Toast.makeText(MainActivity.this,
										AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
										Toast.LENGTH_LONG).show();
								return true;
							}
							intent.setData(Uri.parse("market://details?id=" + i.getPackage()));
							startActivity(intent);
						} catch (Exception e1) {
							e1.printStackTrace();
							mainWebView.stopLoading();
							Toast.makeText(MainActivity.this,
									AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
									Toast.LENGTH_LONG).show();
							return true;
						}
					}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("market://details?id=")) {
				try {
					Intent exceptionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(exceptionIntent);
				} catch (android.content.ActivityNotFoundException anfe) {
				}
				return true;
			} else if (url.contains("youtube.com")) {
				mainWebView.stopLoading();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setPackage("com.google.android.youtube");
				startActivity(intent);
				return true;
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else if (url.startsWith("intent:kakaolink://send")) {
				Intent intent;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//앱이 설치되어 있지 않을 경우 해당 메시지 리턴. 플레이스토어에 가지 않는다.
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent:storylink://posting")) {
				Intent intent;
				try {
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					//앱이 설치되어 있지 않을 경우 해당 메시지 리턴. 플레이스토어에 가지 않는다.
					Toast.makeText(MainActivity.this,
							AppUtils.getString(appContext, R.string.launchAfterAppInstall_txt),
							Toast.LENGTH_LONG).show();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else {
				Intent intent;
				try {
					// 이미 입력된 url 정보중에서 intent: 지움
					intent = parseWebIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.indexOf("paypin://") > -1) {
						Intent hdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(hdIntent);
					} else {
						Intent i;
						try {
							i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent exePayIntent = new Intent(
									Intent.ACTION_VIEW);
							exePayIntent.setData(Uri.parse("market://details?id="
									+ i.getPackage()));
							startActivity(exePayIntent);
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}
		}

	}
}
