package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.analytics.tracker.PageTracker;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;

/**
 * @desc 앱의 메인 화면/액티비티
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static long lastBackTime = 0;

    public static Dialog alertDialog2;
    private View.OnClickListener clickListener;

	public static WebView mainWebView;

	ProgressBar progressBar;
	DrawerLayout drawerLayout;
	String pendingUrl = null;
	boolean blockUrlLoading = false;
	private String currentUrl;
	ValueCallback<String> jsCallback;

	private boolean clickBlocked = false;
	private boolean isDialogVisible = false;

	private Dialog alertDialog;

	public enum AlimState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		/**
		 * Any name that is not a constant, including null, falls back to DEFAULT.
		 */
		public static AlimState parse(String value) {
			try {
				return valueOf(value);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			return DEFAULT;
		}
	};

    private String pendingMessage;
    private int pageCount;
    private String itemValue;

	private class AppUrlClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// While blockUrlLoading is set, page starts are ignored entirely: no network check,
			// URL tracking, progress bar or redirects.
			if (blockUrlLoading) return;

			if(!AppUtils.isNetworkAvailable(MainActivity.this)) {
				showNetworkError(view);
				return;
			}

			url.contains("join_complete.html");
			
			super.onPageStarted(view, url, favicon);

			AppUtils.log(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
			
			currentUrl = url;

			// The login-state script runs once per shown dialog; the flag is cleared so later
			// login page loads do not call it again.
			if (isDialogVisible && url.contains(AppConfig.keyLoginUrl)) {
				AppUtils.evaluateJs(mainWebView, "javascript:checkPowerappLoginState();", jsCallback);
				isDialogVisible = false;
			}

            String cookies = CookieManager.getInstance().getCookie(url);
            if(cookies != null && cookies.length()  > 0) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "cookie length : " + cookies.length());
            }

			SessionManager.getInstance().recordPage(url);
			if (progressBar != null) progressBar.setVisibility(View.VISIBLE);


			// Tracking runs for every URL except one containing "logout.html" without
			// "login.html", and only when the order-completed config key is present.
			if(!url.contains("logout.html") || url.contains("login.html")){
				if (AppConfig.configMap.get(AppConfig.keyOrderCompleted)!=null){

					String rkey = null;
					try {
						rkey = AppUtils.getRkey(MainActivity.this);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					PageTracker.getInstance().trackPage(MainActivity.this, rkey, url);
				}
			}

            // YouTube URLs are stopped in the WebView and handed to the YouTube app by package
            // name; the page start bookkeeping above has already run for them.
            if (url.contains("youtube.com")) {
                mainWebView.stopLoading();
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                myIntent.setPackage("com.google.android.youtube");
                startActivity(myIntent);
            }
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The superclass is notified before the blockUrlLoading check, so errors are still
			// passed up while loading is blocked.
			if (blockUrlLoading) return;

			if(!AppUtils.isNetworkAvailable(MainActivity.this))
				showNetworkError(view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The scroll is posted with a zero delay so it runs after the current layout pass
			// instead of inside onPageFinished.
			if(url != null && url.contains("m/login.html")) {
				mainWebView.postDelayed(new Runnable() {
					public void run() {
						mainWebView.scrollTo(0, 0);
					}
				}, 0);
			}

            // Only these three mall ids get the UTM parameters appended to "/m/" links; the
            // appended value includes a trailing semicolon.
            if(AppConfig.mallId.equals("naning9") || AppConfig.mallId.equals("naning0") || AppConfig.mallId.equals("neufhotel")){
                AppUtils.evaluateJs(view, "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;var n = hrefValue.indexOf(\"/m/\"); var m = hrefValue.indexOf(\".html\");if(n > 0){ if(m > 0){ if(aTagArr[i].href.indexOf(\"?\") > 0){aTagArr[i].href=hrefValue+\"&utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}}", jsCallback);
            }

            if (progressBar != null) progressBar.setVisibility(View.GONE);

			if(url.contains("http://pggw.kcp.co.kr/card.do")) {
                AppUtils.evaluateJs(view, "javascript:metaArr = document.getElementsByTagName(\"meta\");for(var i = 0; i < metaArr.length; i++){metaName = metaArr[i].name;if(metaName==\"viewport\"){metaArr[i].content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"}}", jsCallback);
			}

			if (url.contains("m/order.html")) {
				String install_referrer = AppUtils.getInstallReferrer(MainActivity.this);
				String rkey = null;
				try {
					rkey = AppUtils.getRkey(MainActivity.this);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// values are placed inside a quoted JS string, so backslashes and quotes are escaped
				if (rkey != null && rkey.length() > 0) {
					AppUtils.evaluateJs(view, String.format("javascript:document.form1.powerapp_rkey.value = '%s';", rkey.replace("\\", "\\\\").replace("'", "\\'")), jsCallback);
				}
				if (install_referrer != null && install_referrer.length() > 0)
					AppUtils.evaluateJs(view, String.format("javascript:document.form1.powerapp_install_referrer.value = '%s';", install_referrer.replace("\\", "\\\\").replace("'", "\\'")), jsCallback);
			}

			if(url.contains("order_complete.html") && AppConfig.configMap.get(AppConfig.keyOrderCompleted) != null) {
				try {
					AppUtils.getRkey(MainActivity.this);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// ordernum is read from the query string and is null when the URL has no such
				// parameter.
				Uri uri = Uri.parse(url);
				itemValue =uri.getQueryParameter("ordernum");
				AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : "+itemValue);


				// The script returns the region word found in the first matching td and the word
				// after it, e.g. "서울 강남구"; it returns undefined when no td matches.
				AppUtils.evaluateJs(view, "javascript:function getDeliveryInfo() { " +
						"    var getTd = document.getElementsByTagName('td'); " +
						"    var localEight = new Array('서울', '경기','경기도','경남','경상남도','경북','경상북도','부산','전남','전라남도','전북','전라북도','충남','충청남도','충북','충청북도','대전','강원','강원도','제주','제주도','대구','울산','인천','광주','세종');" +
						"    for (i = 0; i < getTd.length; i++) { " +
						"        for (j = 0; j < localEight.length; j++) { " +
						"            var tdTxt = document.getElementsByTagName('td')[i].outerText; " +
						"            if (tdTxt.match(localEight[j])) { " +
						"                var sign = /^[가-힣a-zA-Z\\s]+$/; " +
						"                var out_text = ''; " +
						"                for (var j = 0; j < tdTxt.length; j++) { " +
						"                    if (sign.test(tdTxt.charAt(j))) { " +
						"                        out_text += tdTxt.charAt(j); " +
						"                    } " +
						"                } " +
						"                var outTxtArray = out_text.split(' '); " +
						"                for (var i1 = 0; i1 < outTxtArray.length; i1++) { " +
						"                    for (var i2 = 0; i2 < localEight.length; i2++) { " +
						"                        var txt = String(outTxtArray[i1]); " +
						"                        if (txt.match(localEight[i2])) { " +
						"                            out_text = outTxtArray[i1] + ' ' + outTxtArray[i1 + 1]; " +
						"                            return out_text; " +
						"                        } " +
						"                    } " +
						"                } " +
						"                break; " +
						"            } " +
						"        } " +
						"    } " +
						"}; getDeliveryInfo();", new ValueCallback() {
					@Override
					public void onReceiveValue(Object o) {
						onValueReceived((String)o);
					}
					public void onValueReceived(String value) {
						AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value);
						// The delivery value is placed into the script unquoted, as received from
						// the JS callback; a null value leaves an empty argument.
						String script = "javascript:window.android.processContent("
								+"document.getElementById('mk_totalprice').innerHTML"
								+","+"MSLOG_var"
								+","+ (value == null ? "" : value)
								+");";

						AppUtils.evaluateJs(view, script, jsCallback);

					}
				});
			}

			if (url.contains("search.html")) {
				AppUtils.evaluateJs(view, "javascript:document.getElementById('keyword_search').value;", new ValueCallback() {
					@Override
					public void onReceiveValue(Object o) {
						onValueReceived((String)o);
					}
					public void onValueReceived(String value) {
						AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value.replaceAll("\"", ""));
						// The JSON-quoted string from evaluate is stripped of double quotes and
						// URL-encoded as UTF-8 before being sent; on an encoding failure the
						// unencoded keyword is sent.
						String keyword = value.replaceAll("\"", "");
						try {
							keyword = URLEncoder.encode(keyword, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						BasketInfoSender basketInfoSender = new BasketInfoSender(MainActivity.this, AppUtils.getDeviceKey(MainActivity.this), AppConfig.mallId, keyword, "Y");
						basketInfoSender.execute(new Void[0]);
					}
				});
			}

			// The alim popup check runs only on the fourth finished page (pageCount starts at 0
			// and is incremented below), and each early return here also skips the increment, so
			// it stays at 3 and the check repeats on every later page.
			if (pageCount == 3){
				String alim_value = AppConfig.configMap.get(AppConfig.keyAlimEnabled);
				if (alim_value == null || alim_value.isEmpty())
					return;

				if (!alim_value.equals("YES")) {
					return;
				}

				String alim_time = AppConfig.configMap.get(AppConfig.keyAlimTime);
				String alim_text = AppConfig.configMap.get(AppConfig.keyAlimText);

				if (getAlarmState() == AlimState.ALIM_ON_EVENT_END)
					return;

				// After ALIM_ON_EVENT_COMPLETE the check goes on only while isAlertValidToday()
				// holds.
				if (getAlarmState() == AlimState.ALIM_ON_EVENT_COMPLETE) {
                    if(!isAlertValidToday()){
                        return;
                    }
				}

				// The popup opens only from DEFAULT with PREF_ALIM_VALUE unset or "N"; the state
				// is saved as ALIM_ON_ALERTPOPUP_OPEN before launching, so a later page does not
				// open it again.
				if(getAlarmState() == AlimState.DEFAULT && new PrefStore(MainActivity.this).getString("PREF_ALIM_VALUE", "N").equals("N")) {
					saveAlimPopupState(AlimState.ALIM_ON_ALERTPOPUP_OPEN);
					Intent intent = new Intent(MainActivity.this, AlimOnAlertPopupActivity.class);
					MainActivity.this.startActivityForResult(intent, 6666);
				}
			}
			pageCount++;
		}



	}

	/**
	 * Any broadcast this receiver gets refreshes the badge with both flags set to true.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBadgeVisibility(true, true);
		}
	}
}
