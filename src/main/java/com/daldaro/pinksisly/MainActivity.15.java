package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.content.sdk.ContentProcessor;
import com.daldaro.pinksisly.parser.BasketDocument;
import com.daldaro.pinksisly.parser.BasketNode;
import com.daldaro.pinksisly.parser.BasketParser;
import com.daldaro.pinksisly.util.ActionRequest;
import com.daldaro.pinksisly.util.AlimSyncTask;
import com.daldaro.pinksisly.util.AlimUpdateTask;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CryptoUtil;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener {

    public static Dialog alertDialog2;
    static Context appContext;
    public static long lastBackTime;
    public static View.OnClickListener clickListener2;
    private String pendingData;
    public static WebView mainWebView;

    ValueCallback<String> jsCallback;

    private String alertTitle;
    private String alertMessage;
    private String alertOkText;
    private String alertCancelText;
    private String mainUrlOverride;
    private String menuSubtitle;
    private String itemValue;
    private Bitmap barcodeBitmap;

    private PageState pageState;
    private String memberKey;

    public class JsBridge {
        @android.webkit.JavascriptInterface
        public void barotalkUpload(String title, String message, String okText, String cancelText, String url, String subtitle) {
            pageState = PageState.INIT;
            try {
                alertTitle = URLDecoder.decode(title, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            alertMessage = message;
            alertOkText = okText;
            alertCancelText = cancelText;
            mainUrlOverride = url;
            menuSubtitle = subtitle;

            openImagePicker();
        }

        @SuppressWarnings("deprecation")
        @android.webkit.JavascriptInterface
        public void basket_call(String scheme) {
            if (scheme == null || scheme.isEmpty()) {
                return;
            }
            long mylong = System.currentTimeMillis();
            Date mDate = new Date(mylong);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            String today = simpleDate.format(mDate).toString();
            PrefStore store = new PrefStore(MainActivity.this);
            String checkDate = store.getString("PREF_MANTOMANPUSH_DATE", null);

            if (checkDate != null) {
                String[] splitCheckDate = checkDate.split("-");
                String tempcheckDate = "";
                for (int i = 0; i < splitCheckDate.length; i++) {
                    tempcheckDate += splitCheckDate[i];
                }
                String[] splitDate = today.split("-");
                String tempDate = "";
                for (int i = 0; i < splitDate.length; i++) {
                    tempDate += splitDate[i];
                }
                if (Integer.parseInt(tempcheckDate) >= Integer.parseInt(tempDate)) {
                    return;
                }
            }

            String Encval = new String(scheme);
            byte[] buffer = Encval.getBytes();
            byte[] buffertemp = Base64.decode(buffer, 0);
            byte[] buffertemp1 = Base64.decode(buffertemp, 0);
            byte[] decodeval = Base64.decode(buffertemp1, 0);

            String DecodeBasket = "";
            try {
                String BasketDoc = new String(decodeval, "EUC-KR");
                DecodeBasket = URLDecoder.decode(BasketDoc, "EUC-KR");
                BasketDocument doc = BasketParser.parse(DecodeBasket);
                if (doc == null) {
                    return;
                }
                BasketNode root = doc.getRoot();
                if (root == null) {
                    return;
                }
                if (root.getChild("step") != null) {
                    String step = root.getValue("step");

                    if (step == null) {
                        return;
                    }

                    if (!step.equals("B")) {
                        return;
                    }
                    new BasketInfoSender(MainActivity.this, AppUtils.getEncryptedUuid(MainActivity.this), AppConfig.SHOP_ID, scheme, "N").execute();
                    store.putString("PREF_MANTOMANPUSH_DATE", today);
                    return;
                } else {
                    // category name compared with the one saved last time
                    String cXname = root.getValue("cXname");
                    String cMname = root.getValue("cMname");
                    String cSname = root.getValue("cSname");
                    String newCname;
                    if (cXname != null && !cXname.isEmpty()) {
                        if (cMname != null && cMname.isEmpty()) {
                            if (cSname == null || !cSname.isEmpty()) {
                                newCname = cMname;
                            } else {
                                newCname = cSname;
                            }
                        } else {
                            newCname = cXname;
                        }
                    } else {
                        newCname = null;
                    }
                    if (newCname != null) {
                        String oldCname = store.getString("PREF_MANTOMANPUSH_CNAME", null);

                        if (oldCname != null) {
                            if (newCname.equals(oldCname)) {
                                new BasketInfoSender(MainActivity.this, AppUtils.getEncryptedUuid(MainActivity.this), AppConfig.SHOP_ID, scheme, "N").execute();
                                store.putString("PREF_MANTOMANPUSH_DATE", today);
                            }
                        }
                        store.putString("PREF_MANTOMANPUSH_CNAME", newCname);
                    }
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void checkPowerappLoginState(final String loginResult, final String token) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState Login :" + loginResult);
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState LoginKey :" + (token == null ? "null" : "***"));
            PrefStore store = new PrefStore(MainActivity.this);

            String isAlimSync = "";
            if (loginResult.equals("N")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, loginResult);
                SessionManager.getInstance().setLoggedIn(false);
                isAlimSync = "N";
            } else {
                SessionManager.getInstance().setLoggedIn(true);
                isAlimSync = "Y";
            }

            store.putString("PREF_AUTOLOGIN_VALUE", isAlimSync);

            if (awaitingLoginCheck) {
                awaitingLoginCheck = false;

                if (!loginResult.equals("N")) {
                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                    startActivityForResult(intent, 1000);
                } else {
                    Toast.makeText(MainActivity.this, AppUtils.getString(appContext, R.string.alimCheckAfterLogin_txt), Toast.LENGTH_SHORT).show();
                    String url = "";

                    try {
                        url = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    mainWebView.loadUrl(AppConfig.BASE_URL + "m/login.html?return_url=" + url);
                }

                loginManager.setLoginReason(SessionManager.LoginReason.NONE);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AutoLoginHandler().sendEmptyMessage(1);
                        refreshMainScreen();
                        updateToggleImages(token);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void powerappLogin(String id, String name) {
            SessionManager.getInstance().setLoggedIn(true);

            final PrefStore prefs = new PrefStore(MainActivity.this);

            String savedId = prefs.getString("PREF_USER_ID", "");
            String savedName = prefs.getString("PREF_USER_NAME", "");

            try {
                id = CryptoUtil.decrypt(id, "<ENCRYPTION_KEY>");
                name = CryptoUtil.decrypt(name, "<ENCRYPTION_KEY>");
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

            if (id != null && !id.equals(savedId)) {
                prefs.putString("PREF_USER_ID", id);
            }
            if (name != null && !name.equals(savedName)) {
                prefs.putString("PREF_USER_NAME", name);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    if (AppConfig.VALUES.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) {
                        nameText.setText("" + prefs.getString("PREF_USER_NAME", ""));
                        userIdText.setText("(" + prefs.getString("PREF_USER_ID", "") + ")");
                    }
                }
            });

            String autoLoginYn = "Y";
            prefs.putString("PREF_AUTOLOGIN_VALUE", autoLoginYn);

            if (SessionManager.getInstance().isLoggedIn()) {
                String alimYn = prefs.getString("PREF_ALIM_VALUE", "N");
                AlimSyncTask task = new AlimSyncTask(MainActivity.this, false);

                try {
                    task.execute(new String[]{alimYn}).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            AlimUpdateTask upTask = new AlimUpdateTask(MainActivity.this, prefs.getString("PREF_ALIM_VALUE", "N"));
            upTask.execute(new Void[0]);
        }

        @android.webkit.JavascriptInterface
        public void powerappLogin(String id, String name, String allow, String autologin) {
            SessionManager.getInstance().setLoggedIn(true);
            final PrefStore store = new PrefStore(MainActivity.this);

            String savedId = store.getString("PREF_USER_ID", "");
            String savedName = store.getString("PREF_USER_NAME", "");
            try {
                id = CryptoUtil.decrypt(id, "<ENCRYPTION_KEY>");
                name = CryptoUtil.decrypt(name, "<ENCRYPTION_KEY>");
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

            if (id != null && !id.equals(savedId)) {
                store.putString("PREF_USER_ID", id);
            }
            if (name != null && !name.equals(savedName)) {
                store.putString("PREF_USER_NAME", name);
            }

            String autoLoginYn = "Y";
            store.putString("PREF_AUTOLOGIN_VALUE", autoLoginYn);

            if (SessionManager.getInstance().isLoggedIn()) {
                if (allow != null) {
                    if (allow.equals("Y")) {
                        String alimYn = "Y";
                        store.putString("PREF_ALIM_VALUE", alimYn);
                        String string = AppUtils.getString(appContext, R.string.joinPushAgree_txt);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

                        String today = format.format(new Date());
                        string = String.format(string, AppConfig.VALUES.get(AppConfig.KEY_USER_NAME), today);

                        AppUtils.showMessage(MainActivity.this, string);
                    } else {
                        String alimYn = "N";
                        store.putString("PREF_ALIM_VALUE", alimYn);
                        String string = AppUtils.getString(appContext, R.string.joinPushNonAgree_txt);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);

                        String today = format.format(new Date());
                        string = String.format(string, AppConfig.VALUES.get(AppConfig.KEY_USER_NAME), today);

                        AppUtils.showMessage(MainActivity.this, string);
                    }
                }

                String alimYn = store.getString("PREF_ALIM_VALUE", "N");
                AlimUpdateTask task = new AlimUpdateTask(MainActivity.this, alimYn);
                task.execute(new Void[0]);
            }
        }

        @android.webkit.JavascriptInterface
        public void powerappLogout() {
            mainHandler.post(new Runnable() {
                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout ++");
                    if (SessionManager.getInstance().isLoggedIn()) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "is Login");
                        PrefStore store = new PrefStore(MainActivity.this);
                        store.putString("PREF_USER_ID", "");
                        store.putString("PREF_USER_NAME", "");

                        String autoLoginYn = store.getString("PREF_AUTOLOGIN_VALUE", "");

                        if (autoLoginYn.equals("Y")) {
                            store.putString("PREF_AUTOLOGIN_VALUE", "");
                        }

                        flushCookies();
                    }

                    SessionManager.getInstance().setLoggedIn(false);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout --");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void powerappLogout(String check, final String return_url) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 check :" + check);
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 returnUrl :" + return_url);

            final String targetUrl = return_url.startsWith("http://") || return_url.startsWith("https://")
                    ? return_url : AppConfig.BASE_URL + return_url;

            mainHandler.post(new Runnable() {
                @android.webkit.JavascriptInterface
                public void powerappAgree(String agree) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappAgree ++" + agree);
                }

                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 ++");
                    if (check.equals("Y")) {
                        if (SessionManager.getInstance().isLoggedIn()) {
                            PrefStore store = new PrefStore(MainActivity.this);

                            store.putString("PREF_USER_ID", "");
                            store.putString("PREF_USER_NAME", "");

                            String autoLoginYn = store.getString("PREF_AUTOLOGIN_VALUE", "");
                            if (autoLoginYn.equals("Y")) {
                                store.putString("PREF_AUTOLOGIN_VALUE", "");
                            }
                            flushCookies();
                        }

                        SessionManager.getInstance().setLoggedIn(false);

                        android.os.Handler handler = new android.os.Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mainWebView.loadUrl(targetUrl);
                            }
                        }, 1000);
                    }
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 --");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void powerappPushRkey() {
            String encryptedPushKey = AppUtils.getPushKey(MainActivity.this);
            String encryptedUserKey = null;
            try {
                encryptedUserKey = AppUtils.getMemberKey(MainActivity.this);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if ((encryptedUserKey == null) && (encryptedPushKey != null) && (encryptedPushKey.equals(""))) {
                return;
            }

            if (encryptedUserKey == null) {
                encryptedUserKey = "";
            }

            final String postUrl = "javascript:return_powerapp_add_data('" + encryptedUserKey + "' , '" + encryptedPushKey + "');";

            if (mainWebView != null) {
                mainWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.evaluateJs(mainWebView, postUrl, jsCallback);
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void powerapp_check_usim() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isUsimAvailable(MainActivity.this)) {
                        AppUtils.evaluateJs(mainWebView, "javascript:return_powerapp_check_usim('N');", jsCallback);
                    } else {
                        AppUtils.evaluateJs(mainWebView, "javascript:return_powerapp_check_usim('Y');", jsCallback);
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void getRequestUrl(String memberUrl, String guestUrl) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl ++");
            if ((memberUrl != null) && (memberUrl.length() > 0)) {
                memberUrl = URLDecoder.decode(memberUrl);

                if (!memberUrl.startsWith("http://") && !memberUrl.startsWith("https://")) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
                    memberUrl = AppConfig.BASE_URL + memberUrl;
                }
            }
            if ((guestUrl != null) && (guestUrl.length() > 0)) {
                guestUrl = URLDecoder.decode(guestUrl);

                if (!guestUrl.startsWith("http://") && !guestUrl.startsWith("https://")) {
                    guestUrl = AppConfig.BASE_URL + guestUrl;
                }
            }

            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "guestUrl : " + guestUrl);

            SessionManager sessionManager = SessionManager.getInstance();

            sessionManager.setGuestUrl(guestUrl);
            sessionManager.setMemberUrl(memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl --");
        }

        @android.webkit.JavascriptInterface
        public void getRequestUrl(String url) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + url);
        }


        @android.webkit.JavascriptInterface
        public void showHTML(String html) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++showHTML++");
        }

        @android.webkit.JavascriptInterface
        public void simpleReg() {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++simpleReg++");
        }

        @android.webkit.JavascriptInterface
        public void closeWindow() {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.evaluateJs(primaryPageView, "javascript:window.close();", jsCallback);
                }
            });
        }

        @SuppressWarnings("deprecation")
        @android.webkit.JavascriptInterface
        public void processContent(String price, String odrr, String shopIds) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String intime = "";
                    String memberKey = "";

                    try {
                        memberKey = AppUtils.getMemberKey(MainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String mkey = memberKey;
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get price :" + price);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get value :" + itemValue);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get mKey :" + (mkey == null ? "null" : "***"));
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get var :" + odrr);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get addr :" + shopIds);
                    if (!mkey.isEmpty()) {
                        PrefStore store = new PrefStore(MainActivity.this);
                        intime = store.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
                    }

                    ContentProcessor.getInstance().process(MainActivity.this, false, price, "", itemValue, mkey, intime, odrr, shopIds);
                }
            });
        }
    }

    public static enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,            //푸시 팝업 열기
        ALIM_ON_NEVER_SHOW,                //'다시는 보지 않기'버튼 클릭
        ALIM_ON_MAINTAIN,                    //'알림 유지
        ALIM_ON_CHANGE_YES,                //'변경'버튼 클릭
        ALIM_ON_EVENT_COMPLETE,            //이벤트 가입완료 팝업 열기
        ALIM_ON_EVENT_END;                //이벤트 종료 팝업 열기

        public static AlimState parse(final String str) {
            try {
                return AlimState.valueOf(str);
            } catch (final Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    public static enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }
    }

    private final Handler mainHandler;
    private WebView webView;

    ActionRequest primaryPageView;

    String pendingUrl = null;

    private boolean isMenuOpen;
    private boolean awaitingLoginCheck;

    private TextView userIdText;
    private TextView nameText;
    private LinearLayout bottomLayout;
    private LinearLayout closeButtonLayout;

    private SessionManager loginManager;

    private class AppUrlClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.contains("instagram_link=") && view.getHitTestResult().getType() > 0) {
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

                AppUtils.log(AppUtils.LogLevel.ERROR, "view.getHitTestResult().getType() : " + view.getHitTestResult().getType());

                view.stopLoading();

                AppUtils.log(AppUtils.LogLevel.ERROR, "RESLOAD : " + Uri.parse(url).toString());
            }
        }
    }

}
