package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.webkit.WebResourceRequest;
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
public class MainActivity extends AppCompatActivity  implements View.OnClickListener, View.OnTouchListener{


    public static WebView mainWebView = null; // 메인 웹뷰

    public static long lastBackTime;

    public static boolean dialogShowing;
    public static Dialog alertDialog2;
    public static String alertMessage2;
    public static View.OnClickListener clickListener2;

    private String memberKey, msecureKey, portalYN, inviteNameEnabled;
    String pendingUrl = null;
    boolean blockUrlLoading = false;

    static Context appContext; // appContext 전역변수

    private LinearLayout contentLayout;
    private TextView nameText, userIdText;
    private Bitmap barcodeBitmap;

    private WebView subWebView;

    private FileUploader appSettings;

    private boolean isMenuOpen;

    public enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        public static AlimState parse(String msg) {
            AlimState state = DEFAULT;

            try {
                state = AlimState.valueOf(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return state;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true,true);
        }
    }

    private class AppUrlClient extends WebViewClient {

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (blockUrlLoading) return false;

            //네트웍 연결 상태 체크


            if (! AppUtils.isNetworkConnected(MainActivity.this)) {

                pendingUrl = url;
                showNetworkError(view);

                return false;

            } else {

                blockUrlLoading = false;

            }

            AppUtils.log(AppUtils.LogLevel.DEBUG,"shouldOverrideUrlLoading : " + url);



            /*
             * url 호출시 지정한 값에 매칭되어 처리하는 부분입니다.
             *
             * powerapp 시작 문자열로 호출하는 부분은 각각 지정하는 작업을 합니다.
             *
             */
            if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {
                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("naversearchapp://addshortcut")) {

                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            }

            if (url.startsWith("intent:bandapp")) {

                try {
                    Intent intent = parseExternalIntent(url);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            }

            if (url.contains("about:blank")) {

                return false;

            }  else if (url.contains("app.html")) { // 예외처리

                Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.alreadyAppLanched_txt), Toast.LENGTH_LONG).show();
                return true;

            } else if (url.contains("powerapp://powerappReg")) {// 회원가입 버튼 링크

                if (AppConfig.configMap.get(AppConfig.mobileJoinKey).equals("false")) { // 모바일회원가입 비허용

                    clickListener2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.commonAlertDialog_okLayout) {
                                AppUtils.dismissAlertDialog();
                                dialogShowing = false;
                            }
                        }
                    };

                    alertMessage2 = getString(R.string.impossibleJoinInMobile_txt);

                    alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);

                    dialogShowing = true;

                    alertDialog2.show();


                } else if (AppConfig.configMap.get(AppConfig.appJoinOpenKey).equals("YES")) {

                    SessionManager.getInstance().initLoginState(MainActivity.this);


                    String mUrl = AppConfig.baseUrl + "m/powerapp_join.html"; // join url 만들기

                    Intent intent = new Intent(MainActivity.this, CommonWebView.class);
                    intent.putExtra("isAd", false);
                    intent.putExtra("mUrl", mUrl);
                    intent.putExtra("isJoin", true);
                    intent.putExtra("mTitle", getString(R.string.btn_join));
                    startActivity(intent);

                    mainWebView.goBack();

                } else {// 가입 약관 페이지로 이동

                    mainWebView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");

                }

                return true;
            } else if (url.contains("powerapp://login")) { // 로그인시 app에서 처리해야하는 로직


                PrefStore prefStore = new PrefStore(MainActivity.this);

                Uri uri = Uri.parse(url);

                msecureKey = uri.getQueryParameter("msecure_key");
                memberKey = uri.getQueryParameter("mkey"); // 회원 키

                String type = uri.getQueryParameter("sns_login_type");
                String returnUrl = uri.getQueryParameter("returnurl");

                String user_name = uri.getQueryParameter("user_name");
                String user_id = uri.getQueryParameter("u_id"); // url에서 숨김처리된 ID 값
                String user_name_enc = uri.getQueryParameter("u_name"); // url에서 숨김처리된 이름 값

                String user_id2 = null;
                String user_name2 = null;

                try {
                    user_id2 = CryptoUtil.decrypt(user_id, "YOUR_DECRYPTION_KEY");
                    user_name2 = CryptoUtil.decrypt(user_name_enc, "YOUR_DECRYPTION_KEY");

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

                SessionManager.getInstance().setLoggedIn(true); // 로그인 되었기 때문에 해당 값 true

                String decodeUserId = null;
                String decodeUserName = "";

                String[] paramArray = url.split("&");
                if (paramArray == null || paramArray.length == 0) return false;

                String user_id_enc = null;

                for (int i = 0; i < paramArray.length; i++) {

                    if (paramArray[i].contains("user_id")) {
                        user_id_enc = paramArray[i].replace("user_id=", "");
                    }

                }

                if (user_id_enc == null) {
                    return false;
                }

                if (user_name == null || user_name.length() == 0) {

                    user_name = "";

                }

                try {

                    decodeUserName = URLDecoder.decode(user_name, "EUC-KR");
                    decodeUserId = URLDecoder.decode(user_id_enc, "EUC-KR");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodeUserName);

                if (decodeUserId == null) return false;

                prefStore.putString("PREF_USER_ID", decodeUserId); // SharedPreference ID 저장
                prefStore.putString("PREF_USER_NAME", decodeUserName); // SharedPreference Name 저장

                /**
                 * 설정에 따라 사용자 이름과 ID 표시
                 */
                if (AppConfig.configMap.get(AppConfig.userInfoDisplayKey).equals("Y")) {

                    nameText.setText("" + prefStore.getString("PREF_USER_NAME", ""));
                    userIdText.setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");

                }



                /* Query String의 USER_ID 값이 복호화한 값과 다르면 복호화한 값으로 교체하는 로직 */
                if (user_id2 != null && ! decodeUserId.equals(user_id2)) {
                    prefStore.putString("PREF_USER_ID", user_id2);
                }

                if (user_name2 != null && ! decodeUserName.equals(user_name2)) {
                    prefStore.putString("PREF_USER_NAME", user_name2);
                }


                prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y"); // 로그인 되었기 때문에 무조건 "Y"

                if (SessionManager.getInstance().isAlimSyncEnabled()) {

                    AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);

                    try {

                        alimSyncTask.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    } catch (ExecutionException e) {

                        e.printStackTrace();

                    }

                }

                AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N"));
                alimUpdateTask.execute();

                if (type == null || type.length() == 0) {

                    //웹뷰의 caching 초기화
                    mainWebView.clearCache(true);
                    flushCookies();

                }

                String _url = AppConfig.baseUrl + "m/member.html";

                String type2 = "type=login&";

                _url += "?" + type2;
                _url += "msecure_key=" + msecureKey + "&";
                _url += "mkey=" + memberKey + "&";
                _url += "auto_login=Y&";
                _url += "returnurl=" + returnUrl;

                if (type != null && type.length() > 0) {
                    _url += "&sns_login_type=" + type;
                }

                final String __url = _url;

                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("PowerApp", "PowerApp");

                final Map<String, String> __extraHeaders = extraHeaders;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainWebView.loadUrl(__url, __extraHeaders);
                    }
                }, 500);

                if (Build.VERSION.SDK_INT >= 21) {

                    CookieManager.getInstance().flush();

                } else {

                    CookieSyncManager.getInstance().sync();

                }

                return true;

            } else if (url.contains("powerapp://modify")) { // 정보수정시 app에서 처리해야하는 로직

                PrefStore prefStore = new PrefStore(MainActivity.this);

                Uri uri = Uri.parse(url);

                String returnUrl = uri.getQueryParameter("returnurl");

                String user_name = uri.getQueryParameter("user_name");
                String user_id = uri.getQueryParameter("u_id"); // url에서 숨김처리된 ID 값
                String user_name_enc = uri.getQueryParameter("u_name"); // url에서 숨김처리된 Name 값

                String user_id2 = null;
                String user_name2 = null;

                try {
                    user_id2 = CryptoUtil.decrypt(user_id, "YOUR_DECRYPTION_KEY");
                    user_name2 = CryptoUtil.decrypt(user_name_enc, "YOUR_DECRYPTION_KEY");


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

                String decodeUserName = "";

                if (user_name == null || user_name.length() == 0) {

                    user_name = "";

                }

                try {

                    decodeUserName = URLDecoder.decode(user_name, "EUC-KR");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decodeUserName);

                prefStore.putString("PREF_USER_NAME", decodeUserName); // SharedPreference Name 저장

                String sp_user_id = prefStore.getString("PREF_USER_ID", "");

                /* SharedPreference에 저장된 USER_ID 값이 있고 복호화한 USER_ID와 다를때 복호화한 값으로 교체하는 로직 */
                if (sp_user_id != null && sp_user_id.length() != 0 && ( ! sp_user_id.equals(user_id2) )) {
                    prefStore.putString("PREF_USER_ID", user_id2);
                }


                if (user_name2 != null && ! decodeUserName.equals(user_name2)) {
                    prefStore.putString("PREF_USER_NAME", user_name2);
                }


                if (SessionManager.getInstance().isAlimSyncEnabled()) {

                    AlimSyncTask alimSyncTask = new AlimSyncTask(MainActivity.this, false);

                    try {

                        alimSyncTask.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    } catch (ExecutionException e) {

                        e.printStackTrace();

                    }

                }

                AlimUpdateTask alimUpdateTask = new AlimUpdateTask(MainActivity.this, prefStore.getString("PREF_ALIM_VALUE", "N"));
                alimUpdateTask.execute();


                String _url = AppConfig.baseUrl + "" + returnUrl;

                mainWebView.loadUrl(_url);

                return true;

            } else if (url.contains("m/product_detail.html")) { // 상품 상세를 팝업 웹뷰로 띄우는 부분

                Intent intent = new Intent(MainActivity.this, PopupWebview.class);
                intent.putExtra("mTitle", AppUtils.getResourceString(appContext, R.string.zoomView_txt));
                intent.putExtra("mUrl", url);
                startActivity(intent);

                return true;
            } else if ( url.startsWith("powerapp://powerappUpload") ) {

                Uri uri = Uri.parse(url);

                appSettings = new FileUploader(MainActivity.this);

                for (int i = 0; i < appSettings.getParamCount(); i++) {

                    String val = uri.getQueryParameter(appSettings.getParamName(i));

                    appSettings.setParam(appSettings.getParamName(i), val);

                }

                openImagePicker();

                return true;

            } else if (url.startsWith("powerappad://powerappAD")) {
                Uri uri = Uri.parse(url);
                String load_url = uri.getQueryParameter("load_url");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(load_url));
                startActivity(intent);

                return true;
            } else if (url.startsWith("lguthepay")) {

                try {
                    Intent intent = parseExternalIntent(url);

                    startActivity(intent);

                } catch (URISyntaxException e) {

                    e.printStackTrace();

                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;

            } else if (url.contains("ispmobile")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) { // 앱이 설치되지 않았을 때 Exception

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;

            } else if (url.startsWith("intent://") && url.contains("lottecard")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) { // 앱이 설치되지 않았을 때 Exception

                    String installPackage = url.substring(url.lastIndexOf("package=") + 8, url.indexOf(";end"));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installPackage)));

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("mpocket.online.ansimclick")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("vguardcheck://") || url.startsWith("vguardstart://") || url.startsWith("vguardend://") || url.startsWith("ahnlabv3mobileplus") || url.startsWith("intent://mvaccine")) {
                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("intent://mvaccine")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
                        startActivity(i);
                    } else {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {
                try {

                    flushCookies();

                    Intent i = parseExternalIntent(url);
                    startActivity(i);


                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.contains("hdcardappcardansimclick://")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
                    startActivity(i);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("wallet")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                    startActivity(i);

                    e.printStackTrace();

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("intent://")) {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    if (url.contains("com.hanaskcard.paycla")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                        startActivity(i);
                    } else if (url.contains("com.skp.android.paypin")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(i);
                    } else if (url.indexOf("intent://citispayapp") > -1) {

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                        startActivity(i);

                    } else {
                        try {

                            Intent i2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            if (i2.getPackage().equals("com.kakao.talk")
                                    || i2.getPackage().equals("com.kakao.story")
                                    || i2.getPackage().equals("jp.naver.line.android")
                                    || i2.getPackage().equals("com.nhn.android.band")) {

                                mainWebView.stopLoading();
                                Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

                                return true;
                            }
                            i.setData(Uri.parse("market://details?id=" + i2.getPackage()));
                            startActivity(i);

                        } catch (Exception e1) {
                            e1.printStackTrace();

                            mainWebView.stopLoading();
                            Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();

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

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                } catch (android.content.ActivityNotFoundException e) {
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("intent:kakaolink://send")) {

                try {
                    Intent i = parseExternalIntent(url);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith("intent:storylink://posting")) {

                try {
                    Intent i = parseExternalIntent(url);
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(MainActivity.this, AppUtils.getResourceString(appContext, R.string.launchAfterAppInstall_txt), Toast.LENGTH_LONG).show();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                return true;
            } else {

                try {

                    Intent i = parseExternalIntent(url);
                    startActivity(i);

                } catch (ActivityNotFoundException e) {

                    if (url.indexOf("paypin://") > -1) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                        startActivity(i);
                    } else {
                        try {

                            Intent i2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + i2.getPackage()));
                            startActivity(i);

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

        } // end of main web client

        private Intent parseExternalIntent(String url) throws URISyntaxException {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            return intent;
        }

    }

}
