package com.daldaro.pinksisly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public class FullscreenChromeClient extends WebChromeClient {
        private Activity activity = null;
        private View customView;
        private int originalOrientation;
        private CustomViewCallback customViewCallback;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        private FrameLayout customViewContainer;

        public FullscreenChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // A second show request while one is active is refused at once via its callback,
                // so only one custom view is attached at a time.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Saved so onHideCustomView can put the activity's orientation back as it was.
                originalOrientation = activity.getRequestedOrientation();
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                // Wrapped in a black container that swallows touches, so the page under the
                // fullscreen view cannot be touched through it.
                customViewContainer = new MainActivity.FullscreenChromeClient.FullscreenContainer(activity);
                customViewContainer.addView(view, layoutParams);
                customViewContainer.setBackgroundColor(Color.BLACK);
                decorView.addView(customViewContainer, layoutParams);
                customView = view;
                setFullscreen(true);
                customViewCallback = callback;
            }
            // The super call still runs when the SDK check fails, so on older versions nothing is
            // attached.
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo unless a view was shown; repeated hide calls are ignored.
            if (customView == null) return;

            // Must run before customView is cleared, since setFullscreen only resets the view's
            // system UI flags while it is set.
            setFullscreen(false);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            // Tells WebChromeClient the view is gone only after it is detached and the state
            // reset, so a new show request is accepted.
            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(originalOrientation);
        }

        // Consumes every touch so nothing beneath the fullscreen view receives it.
        private class FullscreenContainer extends FrameLayout {
            public FullscreenContainer(Context context) {
                super(context);
            }

            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

        /**
         * Sets or clears only FLAG_FULLSCREEN, leaving all other window flags as they were.
         */
        private void setFullscreen(boolean enabled) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                if (customView != null) {
                    customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
            win.setAttributes(winParams);
        }
    }

    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE,
    }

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
         * Any name that is not an exact constant, including null, falls back to DEFAULT instead of
         * throwing.
         */
        public static AlimState parse(String val) {
            AlimState state;
            try {
                state = AlimState.valueOf(val);
            } catch (Exception e){
                e.printStackTrace();
                state = DEFAULT;
            }
            return state;
        }
    }

}
