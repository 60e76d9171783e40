package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.daldaro.pinksisly.powerfolder.BookmarkDialog;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.PrefStore;
import com.daldaro.pinksisly.util.SessionManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    String pendingUrl = null;
    public enum PageState {
        NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
    }

    private ArrayList<String> bookmarkKeys, bookmarkTags;

    ImageView bottomArrow;
    private FrameLayout contentContainer;
    private LinearLayout badgeLayout;
    private LinearLayout rootLayout; // root 레이아웃.
    private LinearLayout folderContainer;


    public static Dialog alertDialog2;
    public static boolean dialogShowing;
    public static String alertMessage2;
    public static View.OnClickListener clickListener2;
    public static WebView mainWebView;

    ValueCallback<String> jsCallback; // 자바스크립트 결과값을 담기위한 콜백

    private int alarmSelection;

    private boolean smallAnimPlayed;
    private boolean bigAnimPlayed;

    public enum AlimState {
        DEFAULT,
        /**
         * 알림설정 얼럿팝업 열린 상태
         */
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        /**
         * 알림설정 변경에 예를 선택한 상태
         */
        ALIM_ON_CHANGE_YES,
        /**
         * 알림설정 이벤트 완료
         */
        ALIM_ON_EVENT_COMPLETE,
        /**
         * 알림설정 이벤트 종료
         */
        ALIM_ON_EVENT_END;
        /**
         * Unknown or null names fall back to DEFAULT instead of propagating the exception from
         * valueOf.
         */
        public static AlimState parse(String state) {
            try {
                return AlimState.valueOf(state);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return AlimState.DEFAULT;
        }
    }

    static Context appContext;

    //  수직 방향 스크롤 위치
    private float touchStartScrollY, touchEndScrollY;
    //  현재 열린 메뉴 리스트가 있는지 여부 확인용
    private boolean isMenuOpen, hideFolderIcon, clickBlocked;
    //  북마크용 스크린 위드

    private int screenWidth;

    private String pendingData;
    private SessionManager loginManager;

    private boolean awaitingLoginCheck;
    private boolean awaitingSettingsReturn;
    private TimePickerDialog.OnTimeSetListener endTimeListener;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeVisibility(true, true);
        }
    }

    private void updateFolderState(boolean isOpen) {
    }

    private JSONObject getBookmarkAt(int position) {

        JSONObject bookmarkJObj = null;

        try {

            String jStr = AppConfig.configValues.get(AppConfig.KEY_BOOKMARK_LIST);
            JSONArray bookmarkJArr = new JSONArray(jStr);
            int bookmarkJArrLength = bookmarkJArr.length();

            for (int i = 0; i < bookmarkJArrLength; i++) {

                JSONObject bookmarkData = bookmarkJArr.getJSONObject(i);
                int bPosition = Integer.parseInt(bookmarkData.getString(AppConfig.KEY_BOOKMARK_POSITION));

                // Stored positions are 1-based while the grid index is 0-based, so cell 0 matches
                // the entry whose position is "1". If no entry matches, null is returned and the
                // caller's getString on it throws, which ends the whole grid build in the outer
                // catch.
                if (position+1 == bPosition) {
                    bookmarkJObj = bookmarkData;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  bookmarkJObj;
    }

    /**
     * Maps a bookmark type to the icon file stored in the app files directory; an unknown type or
     * a missing preference gives null.
     */
    private String getIconPath(String type) {

        PrefStore ps = new PrefStore(this);
        String iconName = null;
        if (type.equals("sns")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_SNS,  null);

        } else if (type.equals("delivery")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_DELIVERY,  null);

        } else if (type.equals("tel")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_TEL,  null);

        } else if (type.equals("product")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_PRODUCT,  null);

        } else if (type.equals("cartfree")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CARTFREE,  null);

        } else if (type.equals("bookmark")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_BOOKMARK,  null);

        } else if (type.equals("custom_1")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_1,  null);
        } else if (type.equals("custom_2")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_2,  null);
        } else if (type.equals("custom_3")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_3,  null);
        } else if (type.equals("custom_4")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_4,  null);
        } else if (type.equals("custom_5")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_5,  null);
        } else if (type.equals("custom_6")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_6,  null);

        } else if (type.equals("custom_7")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_7,  null);

        } else if (type.equals("custom_8")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_8,  null);

        } else if (type.equals("custom_9")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_9,  null);

        } else if (type.equals("custom_10")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_10,  null);

        } else if (type.equals("custom_11")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_11,  null);

        } else if (type.equals("custom_12")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_12,  null);

        } else if (type.equals("custom_13")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_13,  null);

        } else if (type.equals("custom_14")) {

            iconName =  ps.getString(AppConfig.KEY_ICON_CUSTOM_14,  null);

        } else {
            return  null;
        }

        if(iconName == null) {
            return null;
        } else {
            return  getFilesDir() + "/" + iconName + ".png";
        }
    }

    private void toggleFolder(boolean isOpen) {

        if (isOpen) {

            // 닫기 아이콘 변경
            String imagePath =  getFilesDir() + "/" + new PrefStore(this).getString(AppConfig.KEY_FOLDER_CLOSE_ICON, "FOLDER_TYPE_URL_CLOSE_PATH") + ".png";
            setImageFileOrDefault(bottomArrow, imagePath, R.drawable.powerfolder_close);

            //  웹뷰 터치 차단
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mainWebView.setOnClickListener(null);
            mainWebView.setOnLongClickListener(null);
            clickBlocked = true;

            //  화면 크기 조회 (결과는 사용하지 않음)
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            //  화면 가로 픽셀 크기
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            String bookmarkData = AppConfig.configValues.get(AppConfig.KEY_BOOKMARK_LIST);

            // With no bookmark list the method returns after the page touches are already blocked
            // and the close icon set, and the folder container is left as it was.
            if (bookmarkData == null || bookmarkData.isEmpty()) {
                return;
            }

            try {
                //  1. 즐겨찾기 사이즈 가져오기
                JSONArray bookmarkArray = new JSONArray(bookmarkData);
                int bookmarkArraySize = bookmarkArray.length();

                //  2. 행, 열 갯수 확인하기
                int rows, cols;
                int currentOrientation = getResources().getConfiguration().orientation;

                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    cols = 5;
                    alarmSelection = screenWidth/ cols;
                } else {
                    // In landscape the column count reuses the tile width saved as alarmSelection
                    // from the last portrait layout, so tiles keep their portrait size and more
                    // fit across; e.g. portrait width 1080 gives 216, then landscape width 1920
                    // gives 1920/216 = 8 columns. If no portrait layout has run yet, a fifth of
                    // the field screenWidth is used instead, and that must be nonzero or this
                    // divides by zero.
                    cols = screenWidth / (alarmSelection == 0 ? this.screenWidth/5 : alarmSelection);
                }
                if (bookmarkArraySize <= cols) {
                    rows = 1;
                } else {
                    // An exact multiple of the column count needs no extra row, but only when
                    // there are more than five bookmarks; e.g. 10 bookmarks in 5 columns give 2
                    // rows, while 7 give 7/5+1 = 2.
                    if (5 < bookmarkArraySize &&
                            (bookmarkArraySize % cols) == 0) {
                        rows = bookmarkArraySize/cols;
                    } else {
                        rows = bookmarkArraySize/cols + 1;
                    }
                }

                // Landscape always gets at least two rows, so a single row of bookmarks is
                // followed by a row of empty cells.
                if ((currentOrientation != Configuration.ORIENTATION_PORTRAIT) && rows == 1) {
                    rows += 1;
                }

                //  3. 하단 그리드 레이아웃에 들어갈 이미지뷰 크기를 화면 폭과 열 수로 나눈다.
                float perSize = screenWidth / cols;
                // Cell height keeps a 200:300 width-to-height ratio; e.g. a 216 px cell gives 324,
                // and 57 px is taken off that when the cell is laid out.
                float normalSwipeBarHeight = perSize / 200.0f * 300.0f;

                String bg_style = AppConfig.configValues.get( AppConfig.KEY_FOLDER_BG_COLOR );
                String alpha = AppConfig.configValues.get( AppConfig.KEY_FOLDER_ALPHA );

                // 최상단
                LinearLayout restoreContainer = new LinearLayout(appContext);
                LinearLayout.LayoutParams restoreContainerParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );

                float topR = 45f; float rightBottomR = 75f; float bottomLeftR = 75f;
                float[] radii1 = { topR, topR, topR, topR, 0f, 0f, 0f, 0f};
                float[] radii2 = { bottomLeftR, bottomLeftR, bottomLeftR, bottomLeftR, rightBottomR, rightBottomR, rightBottomR, rightBottomR };

                restoreContainer.setOrientation(LinearLayout.VERTICAL);
                restoreContainer.setLayoutParams(restoreContainerParams);

                ShapeDrawable whiteBackground = new ShapeDrawable(new RoundRectShape(radii1, null, null));
                ShapeDrawable colorDrawable = new ShapeDrawable(new RoundRectShape(radii1, null, radii2));

                // 배경 색상 설정
                colorDrawable.getPaint().setColor(Color.parseColor("#" + bg_style));
                colorDrawable.getPaint().setStyle(Paint.Style.FILL);
                colorDrawable.getPaint().setAntiAlias(true);

                // 레이어 배열 생성
                Drawable[] layers = new Drawable[2];
                layers[0] = whiteBackground;
                layers[1] = colorDrawable;

                // 레이어 드로어블 생성
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                // contentContainer 초기화
                contentContainer.removeAllViews();

                LinearLayout colorLayout2 = new LinearLayout(appContext);
                colorLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // contentContainer에 레이아웃 추가
                colorLayout2.setBackground(layerDrawable);
                // The alpha setting must parse as a float and the background setting must be a hex
                // colour without the leading "#"; either failing throws into the outer catch and
                // the folder is not shown.
                colorLayout2.setAlpha(Float.parseFloat(alpha));
                contentContainer.addView(colorLayout2);

                //  4. 리니어 컨테이너 생성하기
                int bookmarkDataIndex = 0;

                for (int i = 0; i < rows; i++) {
                    LinearLayout buttonContainer = new LinearLayout(this);
                    LinearLayout.LayoutParams bContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonContainer.setLayoutParams(bContainerParams);
                    buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                    buttonContainer.setBackgroundColor(Color.parseColor("#00000000"));

                    for (int j = 0; j < cols; j++) {

                        LinearLayout linearLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams((int)perSize, (int)normalSwipeBarHeight-57);
                        linearLayout.setLayoutParams(lContainerParams);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setBackgroundColor(Color.parseColor("#00000000"));

                        int v = (screenWidth / 25);

                        // 가로모드이거나 밀도가 2인 기기에서는 패딩을 절반으로 줄인다.
                        if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) || getResources().getDisplayMetrics().density == 2) {
                            v = v / 2;
                        }
                        linearLayout.setPadding(v, v, v, v);

                        ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams iViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageView.setLayoutParams(iViewParams);

                        // Cells past the last bookmark are still added as transparent placeholders
                        // so every row keeps the full column count.
                        if (bookmarkArraySize <= bookmarkDataIndex) {
                            imageView.setBackgroundColor(Color.parseColor("#00000000"));
                        } else {
                            JSONObject bookmarkObj = getBookmarkAt(bookmarkDataIndex);

                            String type = bookmarkObj.getString(AppConfig.KEY_BOOKMARK_TYPE);
                            String iconPath =  getIconPath(type);
                            String folderValue = bookmarkObj.getString(AppConfig.KEY_BOOKMARK_VALUE);

                            try {

                                setImageFileOrDefault(imageView, iconPath, R.drawable.powerfolder_bookmark);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Skipping here leaves this cell out of the row and does not
                                // advance bookmarkDataIndex, so the next cell retries the same
                                // bookmark.
                                continue;
                            }

                            imageView.setTag(type);

                            //  버튼에 기능 부여
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The folder is closed before the action runs, which restores
                                    // the web view's touch handling before any new page loads.
                                    toggleFolder(false);

                                    String tag = (String) v.getTag();

                                    if (tag.equals("bookmark")) {

                                        mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:title') { " +
                                                "return metas[i].getAttribute('content'); }} })();", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String title) {
                                                // 가져온 title 사용
                                                if(title == null || title.isEmpty() || title.equals("null")) {
                                                    pendingData = mainWebView.getTitle();
                                                } else {
                                                    pendingData = title;
                                                    // The script result comes back JSON-encoded, so the
                                                    // surrounding quotes are stripped; a page with no
                                                    // og:title yields the string "null" and falls back
                                                    // to the page title.
                                                    pendingData = pendingData.substring(1, pendingData.length()-1);
                                                }
                                                mainWebView.evaluateJavascript("(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:image') { " +
                                                        "return metas[i].getAttribute('content'); }} })();", new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String imageurl) {
                                                        // 가져온 imageurl 사용
                                                        String targaetUrl = mainWebView.getUrl();
                                                        // The quote characters are removed from the
                                                        // JSON-encoded image URL; the string "null" is not
                                                        // filtered out and is passed on as is.
                                                        String imagePath = (imageurl != null && !imageurl.isEmpty()) ? imageurl.replace("\"", "") : null;
                                                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                                        View inflate = inflater.inflate(R.layout.powerfolder_bookmark_dialog, null);
                                                        BookmarkDialog apd = new BookmarkDialog(MainActivity.this, inflate);
                                                        apd.setBookmark(-1, pendingData, targaetUrl, imagePath, true);
                                                        apd.show();
                                                    }
                                                });
                                            }
                                        });

                                    } else if (tag.equals("tel")) {

                                        String directTel = folderValue;
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + directTel));
                                        startActivity(intent);

                                    } else if (tag.equals("product")) {

                                        new ProductListLoader().execute(new String[0]);

                                    } else if (tag.equals("delivery")) {

                                        if (SessionManager.getInstance().isLoggedIn()) {
                                            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.delivery_toast), Toast.LENGTH_LONG).show();
                                            String sourceUrl = "";
                                            try {
                                                // The current URL is percent-encoded so it can be
                                                // passed safely as the return_url query value.
                                                sourceUrl = URLEncoder.encode(mainWebView.getUrl(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            mainWebView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + sourceUrl);
                                        }

                                        loginManager.setLoginReason(SessionManager.LoginReason.NONE);

                                    } else if (tag.equals("cartfree")) {

                                        toggleFolder(false);
                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/" + folderValue);

                                    } else if (tag.equals("sns")) {

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");

                                        String shareUrl = mainWebView.getUrl();
                                        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                                        Intent chooser = Intent.createChooser(intent, "퍼가기");
                                        startActivity(chooser);

                                    } else if (tag.startsWith("custom")) {

                                        mainWebView.loadUrl(AppConfig.baseUrl + "m/" + folderValue);

                                    }

                                }
                            });
                        }
                        linearLayout.addView(imageView);
                        buttonContainer.addView(linearLayout);
                        bookmarkDataIndex += 1;
                    }
                    restoreContainer.addView(buttonContainer);
                }

                // 가로일 때
                if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    // 행이 2개를 넘으면 스크롤 뷰에 넣기
                    if (rows > 2) {
                        ScrollView sv = new ScrollView(appContext);
                        // The scroll view is two tile heights tall, so only two rows show at once
                        // and the rest scroll.
                        int val2 = (int) normalSwipeBarHeight * 2;
                        FrameLayout.LayoutParams svParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, val2);
                        sv.setLayoutParams(svParams);
                        sv.addView(restoreContainer);
                        contentContainer.addView(sv);
                    } else {
                        contentContainer.addView(restoreContainer);
                    }
                } else {
                    // 그 외 일반적인
                    contentContainer.addView(restoreContainer);
                }

                folderContainer.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 메뉴창 닫기 분기
            String imagePath =  getFilesDir() + "/" + new PrefStore(this).getString(AppConfig.KEY_FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
            // 열기 아이콘 변경
            setImageFileOrDefault(bottomArrow, imagePath, R.drawable.powerfolder_open);
            // 스크롤 방향에 따라 폴더 아이콘 애니메이션을 주는 터치 리스너
            mainWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    //  파워 스와이프 숨김 처리
                    if (hideFolderIcon) {
                        // While the icon is set to be hidden, each touch keeps it gone and none of
                        // the scroll animation logic runs.
                        if (bottomArrow != null) {
                            bottomArrow.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    if (isMenuOpen) {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                touchStartScrollY = mainWebView.getScrollY();
                                break;

                            case MotionEvent.ACTION_UP:
                                touchEndScrollY = mainWebView.getScrollY();
                                float calculateDir = touchEndScrollY - touchStartScrollY;
                                //  스크롤 값이 내려가면 작게 접히는 애니메이션
                                if(0 < calculateDir && !smallAnimPlayed) {
                                    Animation smallAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_small_animation);
                                    smallAnimPlayed = true;
                                    bigAnimPlayed = false; // 크게 커지는 플래그 off
                                    smallAnim.setFillAfter(true);
                                    bottomArrow.startAnimation(smallAnim);
                                    // 스크롤 값이 올라가면 크게 펼쳐지는 애니메이션
                                } else if(calculateDir < 0 && !bigAnimPlayed) {
                                    Animation bigAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.powerfolder_ss_big_animation);
                                    bigAnimPlayed = true;
                                    smallAnimPlayed = false; // 작게 줄어드는 플래그 off
                                    bigAnim.setFillAfter(true);
                                    bottomArrow.startAnimation(bigAnim);
                                }
                                break;
                        }
                    }

                    return false;
                }
            });
            clickBlocked = false;
            folderContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns true whatever the login state is.
     */
    private boolean checkLoginState(String url) {
        SessionManager.getInstance().isLoggedIn();

        return true;

    }

    private void openCallPage(String urlStr) {

        boolean networkConnected = AppUtils.isNetworkAvailable(this);

        // Without a network an alert is shown and the call page is not opened; the static fields
        // keep the dialog and its state.
        if (!networkConnected) {

            clickListener2	= new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(v.getId() == R.id.commonAlertDialog_okLayout){
                        AppUtils.dismissAlertDialog();

                        dialogShowing = false;
                    }
                }
            };
            alertMessage2 = AppUtils.getResString(appContext, R.string.networkError_txt);
            alertDialog2 = AppUtils.createAlertDialog(appContext, alertMessage2, clickListener2, true);
            dialogShowing = true;
            alertDialog2.show();
            return;
        }

        Intent intent = new Intent(this, BlankActivity.class);
        intent.putExtra("return_url", mainWebView.getUrl());
        // The call page is opened with the current URL so it has a place to return to.
        intent.putExtra("call_url", AppConfig.baseUrl + "/m/" + urlStr);
        startActivity(intent);

    }
}
