package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.daldaro.pinksisly.util.AppConfig;
import com.daldaro.pinksisly.util.AppUtils;
import com.daldaro.pinksisly.util.CustomMenuStore;
import com.daldaro.pinksisly.util.LoginManager;
import com.daldaro.pinksisly.util.PrefStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    static Context mContext;
    private ImageView alimToggleImage;
    private Bitmap barcodeBitmap;
    private LinearLayout closeLayout;
    private LinearLayout closeButtonLayout;
    private LinearLayout alimButton;
    private LinearLayout updateButton;
    private LinearLayout reviewButton;
    private LinearLayout deliveryButton;
    private LinearLayout languageButton;
    private FrameLayout userInfoFrame;
    private LinearLayout userDetailLayout;
    private TextView nameText;
    private TextView userIdText;
    private TextView groupText;
    private LinearLayout menuGroupLayout;
    private LinearLayout reserveLayout;
    private LinearLayout emoneyLayout;
    private LinearLayout pointLayout;
    private LinearLayout couponLayout;
    private TextView reserveText;
    private TextView emoneyText;
    private TextView pointText;
    private TextView couponText;
    private LinearLayout loginButton;
    private TextView childLoginText;
    private LinearLayout alarmSettingLayout;
    private LinearLayout joinLayout;
    private TextView joinButtonText;
    private LinearLayout bottomLayout;
    private LinearLayout alimDetailLayout;
    private LinearLayout alimLocationLayout;
    private ImageView locationToggle;
    private TextView openSourceText;
    private LinearLayout slideScrollLayout;
    private LoginManager loginManager;
    private LinearLayout pushButton;
    private ImageView badgeImage;
    private String alimValue;
    private String managerValue;
    private LinearLayout barcodeButton;
    private String currentUrl;
    ValueCallback<Uri> fileUploadCallback;
    private TextView barcodeText;
    private LinearLayout inviteButton;
    private LinearLayout eventLayout;
    private LinearLayout barcodeLine;
    private LinearLayout alimMannerLayout;
    private EditText managerStartInput;
    private EditText managerEndInput;
    private LinearLayout alarmTimeRow;
    private ImageView managerToggleImage;
    private CoordinatorLayout.LayoutParams params;
    private int screenWidth;
    private int buttonHeight;
    private LinearLayout viewBarLayout;
    private TextView titleText;
    private TextView subtitleText;
    ImageView fab;
    private LinearLayout folderLayout;
    private FrameLayout folderFrameLayout;
    private ImageView barcodeImage;
    String pendingUrl = null;
    private ArrayList<String> mMenus;
    private final int loadTimeoutMs;
    private boolean isDoubleBackKeyPressed;
    private PageState pageState;
    private String alertTitle;
    private String alertMessage;
    private String searchKeyWord;
    private String menuSubtitle;
    private boolean isSmallFolder;
    String powerFolderUse;
    private String barotalkTermsLink;
    private CompoundButton.OnCheckedChangeListener alimSwitchListener;
    private boolean drawerOpening;
    private TimePickerDialog.OnTimeSetListener endTimeListener;
    boolean hasPushMenu;

    public enum AlimState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END,
        ;

        /**
         * Maps a stored name to a state. An unknown name throws IllegalArgumentException and a
         * null throws NullPointerException; both are caught and return DEFAULT, so this never
         * throws.
         */
        public static AlimState parse(String text) {
            try {
                return valueOf(text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Callers can rely on always getting a non-null state.
            return DEFAULT;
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

    /**
     * Builds the bottom bar from menuMap and binds the side menu views. Items are appended to
     * mMenus in the iteration order of AppUtils.sortedKeys(menuMap), so that order is the
     * left-to-right order of the bar. mMenus is only appended to here and never cleared, so every
     * call adds more entries.
     */
    private void setupMenu(Map<String, Integer> menuMap, boolean isMaintain) {
        this.powerFolderUse = AppConfig.values.get(AppConfig.POWER_FOLDER_USE);
        PrefStore prefStore = new PrefStore(this);
        for (String menuKey : (List<String>) AppUtils.sortedKeys(menuMap)) {
            // Every menu key and its value is logged at error level, whether or not it produces an
            // item.
            AppUtils.log(AppUtils.LogLevel.ERROR, menuKey + "///" + String.valueOf(menuMap.get(menuKey)));
            // Keys carry their surrounding double quotes, so a key without them matches no branch.
            // Unknown keys are skipped without adding anything.
            if (menuKey.equals("\"back_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_BACK).equals("true")) {
                    this.mMenus.add("back");
                }
            } else if (menuKey.equals("\"forward_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_FORWARD).equals("true")) {
                    // The token "forword" must stay spelled as it is. It is both the drawable name
                    // used for the item id and the string compared again in the icon loop below.
                    this.mMenus.add("forword");
                }
            } else if (menuKey.equals("\"delivery_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_DELIVERY).equals("true")) {
                    // The delivery key produces the "search" item, which uses the delivery icon
                    // file and the search drawable.
                    this.mMenus.add("search");
                }
            } else if (menuKey.equals("\"invite_path\"")) {
                // Invite needs both INVITE_USE and MENU_INVITE set to "true". Review, below, needs
                // REVIEW_USE set to "YES", not "true".
                if (AppConfig.values.get(AppConfig.INVITE_USE).equals("true")) {
                    if (AppConfig.values.get(AppConfig.MENU_INVITE).equals("true")) {
                        this.mMenus.add("invite");
                    }
                }
            } else if (menuKey.equals("\"review_path\"")) {
                if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                    if (AppConfig.values.get(AppConfig.MENU_REVIEW).equals("true")) {
                        this.mMenus.add("review");
                    }
                }
            } else if (menuKey.equals("\"push_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_PUSH).equals("true")) {
                    this.mMenus.add("push");
                }
            } else if (menuKey.equals("\"menu_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_MORE).equals("true")) {
                    this.mMenus.add("more");
                }
            } else if (menuKey.equals("\"home_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_HOME).equals("true")) {
                    this.mMenus.add("home");
                }
            } else if (menuKey.equals("\"mypage_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_MYPAGE).equals("true")) {
                    this.mMenus.add("my");
                }
            } else if (menuKey.equals("\"basket_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_BASKET).equals("true")) {
                    this.mMenus.add("basket");
                }
            } else if (menuKey.equals("\"refresh_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_REFRESH).equals("true")) {
                    this.mMenus.add("refresh");
                }
            } else if (menuKey.equals("\"custom_menu_1_path\"")) {
                // Custom menus are indexed from 0, so custom_menu_N maps to getMenu(N - 1). A null
                // MenuItem adds no item. In maintain mode, only an item whose type is exactly
                // "barotalk" is dropped; an item with a null type is still shown.
                CustomMenuStore.MenuItem customMenuInfo = CustomMenuStore.getInstance().getMenu(0);
                if (customMenuInfo != null) {
                    if (!isMaintain || customMenuInfo.type == null || !customMenuInfo.type.equals("barotalk")) {
                        this.mMenus.add("custom_1");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_2_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo2 = CustomMenuStore.getInstance().getMenu(1);
                if (customMenuInfo2 != null) {
                    if (!isMaintain || customMenuInfo2.type == null || !customMenuInfo2.type.equals("barotalk")) {
                        this.mMenus.add("custom_2");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_3_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo3 = CustomMenuStore.getInstance().getMenu(2);
                if (customMenuInfo3 != null) {
                    if (!isMaintain || customMenuInfo3.type == null || !customMenuInfo3.type.equals("barotalk")) {
                        this.mMenus.add("custom_3");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_4_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo4 = CustomMenuStore.getInstance().getMenu(3);
                if (customMenuInfo4 != null) {
                    if (!isMaintain || customMenuInfo4.type == null || !customMenuInfo4.type.equals("barotalk")) {
                        this.mMenus.add("custom_4");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_5_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo5 = CustomMenuStore.getInstance().getMenu(4);
                if (customMenuInfo5 != null) {
                    if (!isMaintain || customMenuInfo5.type == null || !customMenuInfo5.type.equals("barotalk")) {
                        this.mMenus.add("custom_5");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_6_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo6 = CustomMenuStore.getInstance().getMenu(5);
                if (customMenuInfo6 != null) {
                    if (!isMaintain || customMenuInfo6.type == null || !customMenuInfo6.type.equals("barotalk")) {
                        this.mMenus.add("custom_6");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_7_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo7 = CustomMenuStore.getInstance().getMenu(6);
                if (customMenuInfo7 != null) {
                    if (!isMaintain || customMenuInfo7.type == null || !customMenuInfo7.type.equals("barotalk")) {
                        this.mMenus.add("custom_7");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_8_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo8 = CustomMenuStore.getInstance().getMenu(7);
                if (customMenuInfo8 != null) {
                    if (!isMaintain || customMenuInfo8.type == null || !customMenuInfo8.type.equals("barotalk")) {
                        this.mMenus.add("custom_8");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_9_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo9 = CustomMenuStore.getInstance().getMenu(8);
                if (customMenuInfo9 != null) {
                    if (!isMaintain || customMenuInfo9.type == null || !customMenuInfo9.type.equals("barotalk")) {
                        this.mMenus.add("custom_9");
                    }
                }
            } else if (menuKey.equals("\"custom_menu_10_path\"")) {
                CustomMenuStore.MenuItem customMenuInfo10 = CustomMenuStore.getInstance().getMenu(9);
                if (customMenuInfo10 != null) {
                    if (!isMaintain || customMenuInfo10.type == null || !customMenuInfo10.type.equals("barotalk")) {
                        this.mMenus.add("custom_10");
                    }
                }
            } else if (menuKey.equals("\"category_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_CATEGORY).equals("true")) {
                    this.mMenus.add("category");
                }
            } else if (menuKey.equals("\"scrap_path\"")) {
                if (AppConfig.values.get(AppConfig.MENU_SCRAP).equals("true")) {
                    this.mMenus.add("scrap");
                }
            }
        }
        // Reserve the middle slot of the bottom bar for the power folder button
        if (this.powerFolderUse != null && this.powerFolderUse.equals("Y")) {
            // The placeholder counts toward mMenus.size(), so the bar gets one more equal-width
            // cell.
            this.mMenus.add(this.mMenus.size() / 2, "powerFolder_empty");
        }
        // hasPushMenu has to be known before the layout loop. That loop gives the notice overlay
        // to "more" only when no "push" item exists.
        int size = this.mMenus.size();
        for (int i = 0; i < size; i++) {
            if (this.mMenus.get(i).equals("push")) {
                this.hasPushMenu = true;
                break;
            }
        }
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With a weight of 1, every item takes an equal
        // share of the bar width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.weight = 1.0f;
        String heightLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
        if (heightLevel != null && !heightLevel.equals("basic") && !heightLevel.equals("middle")) {
            heightLevel.equals("high");
        }
        // Unit 1 is dip, so icons are 40dp square. At density 2.75, that is 40 × 2.75 = 110 px.
        iconParams.width = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        iconParams.height = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        // buttonHeight holds the icon height in pixels, not the height of the bar.
        this.buttonHeight = iconParams.height;
        // Besides building the bar, this loop binds the side menu views and listeners once per
        // menu item. With an empty mMenus list, none of those views are looked up or given
        // listeners.
        for (int position = 0; position < this.mMenus.size(); position++) {
            ImageView imageView = new ImageView(this);
            LinearLayout itemLayout = new LinearLayout(this);
            LinearLayout iconLayout = new LinearLayout(this);
            itemLayout.setLayoutParams(layoutParams);
            iconLayout.setLayoutParams(layoutParams);
            // MENU_BG_COLOR is stored without a leading '#', and it must be a hex colour that
            // Color.parseColor accepts, or the call throws. Maintain mode always uses #F5F5F5. An
            // empty value falls back to white outside maintain mode.
            itemLayout.setBackgroundColor(Color.parseColor(!AppConfig.values.get(AppConfig.MENU_BG_COLOR).isEmpty() ? !isMaintain ? "#" + AppConfig.values.get(AppConfig.MENU_BG_COLOR) : "#F5F5F5" : !isMaintain ? "#ffffff" : "#F5F5F5"));
            // 17 is Gravity.CENTER, which centres the icon inside its cell.
            iconLayout.setGravity(17);
            // The item id is the resource id of the drawable named after the menu token.
            // getIdentifier returns 0 when no drawable has that name.
            itemLayout.setId(getResources().getIdentifier(this.mMenus.get(position), "drawable", getPackageName()));
            itemLayout.setOnClickListener(this);
            if (this.mMenus.get(position).equals("back")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_back.png");
                // An icon file in the app files directory takes priority. The bundled drawable is
                // used when that file is not available.
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.back);
            }
            if (this.mMenus.get(position).equals("forword")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_forward.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.forword);
            }
            if (this.mMenus.get(position).equals("home")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_home.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.home);
            }
            if (this.mMenus.get(position).equals("category")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_category.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.category);
            }
            if (this.mMenus.get(position).equals("basket")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_basket.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.basket);
            }
            if (this.mMenus.get(position).equals("search")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_delivery.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.search);
            }
            if (this.mMenus.get(position).equals("my")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_mypage.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.my);
            }
            if (this.mMenus.get(position).equals("invite")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_invite.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.invite);
            }
            if (this.mMenus.get(position).equals("review")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_review.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.review);
            }
            if (this.mMenus.get(position).equals("push")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_push.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.push);
            }
            if (this.mMenus.get(position).equals("more")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_menu.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.more);
            }
            if (this.mMenus.get(position).equals("custom_1")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                // Custom icon file names come from stored preferences, falling back to
                // powerapp_custom_menu_N, and always get ".png" appended.
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_1_ICON, "powerapp_custom_menu_1"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_1);
            }
            if (this.mMenus.get(position).equals("custom_2")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_2_ICON, "powerapp_custom_menu_2"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_2);
            }
            if (this.mMenus.get(position).equals("custom_3")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_3_ICON, "powerapp_custom_menu_3"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_4")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_4_ICON, "powerapp_custom_menu_4"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_5")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_5_ICON, "powerapp_custom_menu_5"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_6")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_6_ICON, "powerapp_custom_menu_6"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_7")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_7_ICON, "powerapp_custom_menu_7"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_8")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_8_ICON, "powerapp_custom_menu_8"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_9")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_9_ICON, "powerapp_custom_menu_9"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("custom_10")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/");
                iconPath.append(prefStore.getString(AppConfig.CUSTOM_MENU_10_ICON, "powerapp_custom_menu_10"));
                iconPath.append(".png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.custom_3);
            }
            if (this.mMenus.get(position).equals("refresh")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_refresh.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.refresh);
            }
            if (this.mMenus.get(position).equals("scrap")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/powerapp_scrap.png");
                setImageFileOrDefault(imageView, iconPath.toString(), R.drawable.scrap);
            }
            if (this.mMenus.get(position).equals("powerFolder_empty")) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(getFilesDir());
                iconPath.append("/test.png");
                // The placeholder passes 0 as the fallback resource, so it has no bundled icon. It
                // only reserves the space the floating folder button sits over.
                setImageFileOrDefault(imageView, iconPath.toString(), 0);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(iconParams);
            // The push item, or the more item when there is no push item, carries the notice overlay
            if (!this.mMenus.get(position).equals("push") && !this.mMenus.get(position).equals("more")) {
                iconLayout.addView(imageView);
                itemLayout.addView(iconLayout);
                this.bottomLayout.addView(itemLayout);
            } else if (this.hasPushMenu && this.mMenus.get(position).equals("push")) {
                // The notice overlay wraps the icon layout, and the wrapper replaces the plain
                // icon layout as the child of the item.
                itemLayout.addView(wrapWithNoticeOverlay(iconLayout, imageView));
                this.bottomLayout.addView(itemLayout);
            } else if (this.hasPushMenu || !this.mMenus.get(position).equals("more")) {
                iconLayout.addView(imageView);
                itemLayout.addView(iconLayout);
                this.bottomLayout.addView(itemLayout);
            } else {
                // This branch is reached only for "more" when there is no push item, so exactly
                // one item carries the overlay.
                itemLayout.addView(wrapWithNoticeOverlay(iconLayout, imageView));
                this.bottomLayout.addView(itemLayout);
            }

            this.closeLayout = (LinearLayout) findViewById(R.id.ly_close);
            this.closeButtonLayout = findViewById(R.id.ly_close2);
            this.alimButton = (LinearLayout) findViewById(R.id.btn_alim);
            this.alimMannerLayout = (LinearLayout) findViewById(R.id.btn_alim_manner);
            this.managerStartInput = (EditText) findViewById(R.id.start_edit);
            this.managerEndInput = (EditText) findViewById(R.id.end_edit);
            this.updateButton = (LinearLayout) findViewById(R.id.btn_update);
            this.languageButton = (LinearLayout) findViewById(R.id.btn_language);
            this.reviewButton = (LinearLayout) findViewById(R.id.btn_review);
            this.deliveryButton = (LinearLayout) findViewById(R.id.btn_delivery);
            this.pushButton = (LinearLayout) findViewById(R.id.btn_push);
            this.alimToggleImage = (ImageView) findViewById(R.id.iconAlim);
            this.managerToggleImage = (ImageView) findViewById(R.id.iconAlim2);
            this.inviteButton = (LinearLayout) findViewById(R.id.btn_invite);
            this.locationToggle = (ImageView) findViewById(R.id.locationAlim2);
            this.alimLocationLayout = (LinearLayout) findViewById(R.id.btn_alim_location_setting);
            this.userDetailLayout = (LinearLayout) findViewById(R.id.user_info_linear);
            this.userDetailLayout.setOnClickListener(this);
            this.userInfoFrame = (FrameLayout) findViewById(R.id.menu_user_info_frame);
            this.slideScrollLayout = (LinearLayout) findViewById(R.id.slide_scroll);
            this.slideScrollLayout.setOnClickListener(this);
            this.nameText = (TextView) findViewById(R.id.user_name_text);
            this.userIdText = (TextView) findViewById(R.id.user_id_text);
            this.groupText = (TextView) findViewById(R.id.user_group_text);
            this.menuGroupLayout = (LinearLayout) findViewById(R.id.menu_group_linear);
            this.reserveLayout = (LinearLayout) findViewById(R.id.user_reserve_linear);
            this.reserveLayout.setOnClickListener(this);
            this.emoneyLayout = (LinearLayout) findViewById(R.id.user_emoney_linear);
            this.emoneyLayout.setOnClickListener(this);
            this.pointLayout = (LinearLayout) findViewById(R.id.user_point_linear);
            this.pointLayout.setOnClickListener(this);
            this.couponLayout = (LinearLayout) findViewById(R.id.user_coupon_linear);
            this.couponLayout.setOnClickListener(this);
            this.reserveText = (TextView) findViewById(R.id.user_reserve_text);
            this.emoneyText = (TextView) findViewById(R.id.user_emoney_text);
            this.pointText = (TextView) findViewById(R.id.user_point_text);
            this.couponText = (TextView) findViewById(R.id.user_coupon_text);
            this.loginButton = (LinearLayout) findViewById(R.id.btn_login);
            this.childLoginText = (TextView) findViewById(R.id.btn_child_login);
            this.childLoginText.setOnClickListener(this);
            // "NOT" is the only value that hides invite. Any other value leaves the layout default
            // visibility in place.
            if (AppConfig.values.get(AppConfig.INVITE_DISPLAY).equals("NOT")) {
                this.inviteButton.setVisibility(8);
            }
            this.joinButtonText = (TextView) findViewById(R.id.join_txt);
            this.alarmTimeRow = (LinearLayout) findViewById(R.id.btn_alim_manager_setting);
            this.joinLayout = (LinearLayout) findViewById(R.id.btn_join);
            if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                this.reviewButton.setVisibility(0);
            } else {
                this.reviewButton.setVisibility(8);
            }
            this.alarmSettingLayout = (LinearLayout) findViewById(R.id.btn_alim_keyword);
            if (AppConfig.values.get(AppConfig.REVIEW_USE).equals("YES")) {
                this.reviewButton.setVisibility(0);
            } else {
                this.reviewButton.setVisibility(8);
            }
            this.badgeImage = (ImageView) findViewById(R.id.pushBadgeBtn);
            // The push badge starts hidden every time this runs.
            this.badgeImage.setVisibility(View.GONE);
            this.alimDetailLayout = (LinearLayout) findViewById(R.id.noti_config_ly);
            // All four notification switches default to on when no preference has been saved.
            boolean ledEnabled = prefStore.getBoolean("PREF_LED_VALUE", true);
            boolean vibrationEnabled = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean soundEnabled = prefStore.getBoolean("PREF_SOUND_VALUE", true);
            boolean screenEnabled = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
            CheckBox ledCheckBox = (CheckBox) findViewById(R.id.select_led);
            CheckBox vibrationCheckBox = (CheckBox) findViewById(R.id.select_vibration);
            CheckBox soundCheckBox = (CheckBox) findViewById(R.id.select_sound);
            CheckBox screenCheckBox = (CheckBox) findViewById(R.id.select_screen);
            // The checked states are restored before the listener is attached. This way, restoring
            // them does not trigger alimSwitchListener as if the user had tapped.
            screenCheckBox.setChecked(screenEnabled);
            ledCheckBox.setChecked(ledEnabled);
            vibrationCheckBox.setChecked(vibrationEnabled);
            soundCheckBox.setChecked(soundEnabled);
            ledCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            vibrationCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            soundCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            screenCheckBox.setOnCheckedChangeListener(this.alimSwitchListener);
            this.joinLayout.setOnClickListener(this);
            this.closeLayout.setOnClickListener(this);
            LinearLayout closeButton = this.closeButtonLayout;
            // ly_close2 may be absent from the layout, so it is null-checked. The other looked-up
            // views are used without a check and must exist.
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
            }
            this.alimButton.setOnClickListener(this);
            this.alimMannerLayout.setOnClickListener(this);
            this.alarmTimeRow.setOnClickListener(this);
            this.updateButton.setOnClickListener(this);
            this.languageButton.setOnClickListener(this);
            this.reviewButton.setOnClickListener(this);
            this.deliveryButton.setOnClickListener(this);
            this.pushButton.setOnClickListener(this);
            this.inviteButton.setOnClickListener(this);
            this.alarmSettingLayout.setOnClickListener(this);
            this.managerStartInput.setOnTouchListener(this);
            this.managerEndInput.setOnTouchListener(this);
            this.alimLocationLayout.setOnClickListener(this);
            this.barcodeImage = (ImageView) findViewById(R.id.bacode_img);
            this.barcodeButton = (LinearLayout) findViewById(R.id.bacode_btn);
            this.barcodeLine = (LinearLayout) findViewById(R.id.bacode_line);
            this.barcodeText = (TextView) findViewById(R.id.bacode_txt);
            this.eventLayout = (LinearLayout) findViewById(R.id.btn_event);
            this.openSourceText = (TextView) findViewById(R.id.open_source_text);
            // The footer text is HTML, so the bold tag is rendered rather than shown literally.
            this.openSourceText.setText(Html.fromHtml("Serviced by <b>Storefront.</b> opensource license."));
            this.openSourceText.setOnClickListener(this);
            String barcodeUse = AppConfig.values.get(AppConfig.BARCODE_USE);
            this.eventLayout.setOnClickListener(this);
            // BARCODE_USE must be present in AppConfig.values; only "YES" shows the barcode views
            // and fills in the saved user id.
            if (!barcodeUse.equals("YES")) {
                this.barcodeButton.setVisibility(8);
                this.barcodeText.setVisibility(8);
                this.barcodeLine.setVisibility(8);
            } else {
                this.barcodeButton.setVisibility(0);
                this.barcodeLine.setVisibility(0);
                this.barcodeText.setVisibility(0);
                // An empty default means a user who is not logged in sees an empty barcode label.
                String savedUserId = prefStore.getString("PREF_USER_ID", "");
                this.barcodeText.setText(savedUserId);
            }
            LinearLayout qnaLayout = (LinearLayout) findViewById(R.id.btn_qna);
            // This makes the barcode line visible regardless of the BARCODE_USE branch above.
            this.barcodeLine.setVisibility(View.VISIBLE);
            this.eventLayout.setVisibility(View.GONE);
            qnaLayout.setVisibility(View.GONE);
            // Any stored value other than "Y" is normalised to "N", so later code can compare
            // against these two values only.
            this.alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
            if (this.alimValue.equals("Y")) {
                this.alimValue = "Y";
                // With notifications on, the detail, manner and time rows are shown. The manager
                // branch below may hide the manner row again.
                this.alimDetailLayout.setVisibility(0);
                this.alimMannerLayout.setVisibility(0);
                this.alarmTimeRow.setVisibility(0);
            } else {
                this.alimValue = "N";
                this.alimDetailLayout.setVisibility(8);
                this.alimMannerLayout.setVisibility(8);
                this.alarmTimeRow.setVisibility(8);
            }
            this.managerValue = prefStore.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = prefStore.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = prefStore.getString("PREF_MANAGER_END_VALUE", "");
            // This runs after the notification branch and has the final say on alimMannerLayout.
            // The manner row is visible only when both the manager value and the notification
            // value are "Y".
            if (this.managerValue.equals("Y")) {
                this.managerValue = "Y";
                if (this.alimValue.equals("N")) {
                    this.alimMannerLayout.setVisibility(View.GONE);
                } else {
                    this.alimMannerLayout.setVisibility(View.VISIBLE);
                }
                this.managerStartInput.setText(managerStart);
            } else {
                // When the manager is off, both time fields are shown empty. The saved start and
                // end values stay in preferences untouched.
                this.managerValue = "N";
                this.alimMannerLayout.setVisibility(View.GONE);
                this.managerStartInput.setText("");
                managerEnd = "";
            }
            this.managerEndInput.setText(managerEnd);
            this.barcodeButton.setOnClickListener(this);
            // A fresh PrefStore reads the same preference as the barcode text above. If no id is
            // stored, the barcode is generated from an empty string.
            String userId = new PrefStore(this).getString("PREF_USER_ID", "");
            int charIndex = 0;
            // Hide the barcode when the user id holds a character of type OTHER_LETTER
            while (charIndex < userId.length()) {
                if (Character.getType(userId.charAt(charIndex)) == 5) {
                    this.barcodeButton.setVisibility(View.GONE);
                    this.barcodeText.setVisibility(View.GONE);
                    this.barcodeLine.setVisibility(View.GONE);
                    // Writing "NO" back into AppConfig.values changes BARCODE_USE for every later
                    // reader of that map, not just for this screen.
                    AppConfig.values.put(AppConfig.BARCODE_USE, "NO");
                    break;
                }
                charIndex++;
            }
            // The bitmap is reset first so that a WriterException leaves it null, rather than
            // keeping an earlier barcode. The barcode is still generated when the views above are
            // hidden. It is a 400 × 100 CODE_128 image, stretched with FIT_XY to fill the view.
            this.barcodeBitmap = null;
            try {
                this.barcodeBitmap = AppUtils.createBarcode(userId, BarcodeFormat.CODE_128, 400, 100);
                this.barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                this.barcodeImage.setImageBitmap(this.barcodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // A missing LANGUAGE_USE value leaves the language button at its layout default. Only
            // "Y" makes it visible.
            String languageUse = AppConfig.values.get(AppConfig.LANGUAGE_USE);
            if (languageUse != null) {
                if (languageUse.equals("Y")) {
                    this.languageButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The folder button is set up only when the bottom bar is displayed and both
        // POWER_FOLDER_USE and a non-empty FOLDER_URL are present.
        if (!new PrefStore(this).getString("PREF_BOTTOM_DISPLAY", "Y").equals("N")) {
            String folderUse = this.powerFolderUse;
            if (folderUse != null) {
                if (folderUse.equals("Y")) {
                    this.folderLayout = (LinearLayout) findViewById(R.id.folderParentLayout);
                    this.folderFrameLayout = (FrameLayout) findViewById(R.id.folderFrameLayout);
                    this.fab = (ImageView) findViewById(R.id.fab);
                    String folderUrl = AppConfig.values.get(AppConfig.FOLDER_URL);
                    if (folderUrl != null) {
                        if (!folderUrl.isEmpty()) {
                            StringBuilder folderIconPath = new StringBuilder();
                            folderIconPath.append(getFilesDir());
                            folderIconPath.append("/");
                            // The open-icon file name comes from preferences. The bundled
                            // powerfolder_open drawable is the fallback.
                            folderIconPath.append(prefStore.getString(AppConfig.FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH"));
                            folderIconPath.append(".png");
                            setImageFileOrDefault(this.fab, folderIconPath.toString(), R.drawable.powerfolder_open);
                            this.params = new CoordinatorLayout.LayoutParams(-2, -2);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            // Only the metrics width is used. The Point filled by getSize is
                            // discarded.
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            getWindowManager().getDefaultDisplay().getSize(new Point());
                            // screenWidth is the display width in pixels at the time this runs.
                            this.screenWidth = displayMetrics.widthPixels;
                            String folderSizeType = AppConfig.values.get(AppConfig.FOLDER_SIZE_TYPE);
                            float density = getResources().getDisplayMetrics().density;
                            CoordinatorLayout.LayoutParams folderParams = this.params;
                            // The base size is 68.5dp, truncated to whole pixels. At density 3.0,
                            // that is 205 px square.
                            double scale = (double) density;
                            folderParams.width = (int) (scale * 68.5d);
                            folderParams.height = (int) (scale * 68.5d);
                            // FOLDER_SIZE_TYPE must be set. "B" keeps the base size, "S" shrinks
                            // it, and "SS" keeps the base size but sets isSmallFolder. Any other
                            // value keeps the base size with no bottom margin.
                            if (folderSizeType.equals("B")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        // The bottom margin follows the bar height level. "basic"
                                        // or a missing level leaves the margin at 0.
                                        this.params.bottomMargin = getDensityPadding(false);
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = getDensityPadding(true);
                                    }
                                }
                            } else if (folderSizeType.equals("S")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        // The "S" size uses fixed pixel margins of 12 and 25,
                                        // which are not scaled by density, unlike "B" and "SS".
                                        this.params.bottomMargin = 12;
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = 25;
                                    }
                                }
                                CoordinatorLayout.LayoutParams sizeParams = this.params;
                                double width = (double) sizeParams.width;
                                // Dividing by 1.5 shrinks the button to two thirds of its size. A
                                // 205 px button becomes (int)(205 / 1.5) = 136 px.
                                sizeParams.width = (int) (width / 1.5d);
                                double height = (double) sizeParams.height;
                                sizeParams.height = (int) (height / 1.5d);
                            } else if (folderSizeType.equals("SS")) {
                                String bottomLevel = AppConfig.values.get(AppConfig.BOTTOM_HEIGHT_LEVEL);
                                if (bottomLevel != null) {
                                    if (bottomLevel.equals("middle")) {
                                        this.params.bottomMargin = getDensityPadding(false);
                                    } else if (bottomLevel.equals("high")) {
                                        this.params.bottomMargin = getDensityPadding(true);
                                    }
                                }
                                // isSmallFolder is set only for "SS". Switching to "S" or "B" does
                                // not reset it here.
                                this.isSmallFolder = true;
                            }
                            // The button is anchored to the child container, so it is positioned
                            // relative to that view rather than to the screen.
                            this.params.setAnchorId(R.id.fl_activity_child_container);
                            this.params.d = 81;
                            this.fab.setLayoutParams(this.params);
                            // The listener reads folderLayout when it runs, so folderLayout must
                            // be bound before the first tap.
                            this.fab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A visibility of 0 is VISIBLE. A tap closes the folder when
                                    // it is showing and opens it otherwise.
                                    if ((MainActivity.this.folderLayout.getVisibility() == 0 ? 1 : 0) != 0) {
                                        MainActivity.this.toggleFolder(false);
                                    } else {
                                        MainActivity.this.toggleFolder(true);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

}
