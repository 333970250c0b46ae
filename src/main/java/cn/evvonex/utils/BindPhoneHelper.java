/*
 * Opens BindPhoneActivity in one of two ways. One uses a caller's activity and listener. The other
 * starts from AppManager's top screen with no listener. The listener is kept in a static field
 * because the page is a separate activity. bindPhoneSuccess calls that listener once and then
 * clears it. It then brings LoginActivity forward with the phone and code as extras.
 */
package cn.evvonex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evvonex.activity.BindPhoneActivity;
import cn.evvonex.activity.LoginActivity;

/**
 * Opens the bind-phone page and hands the phone and code confirmed there back.
 */
public class BindPhoneHelper<T extends Activity> {
    private static Onlistener sListener;
    private final T mActivity;
    private final boolean mIsLogin;
    private final Onlistener mListener;

    public BindPhoneHelper(T activity, boolean isForce, boolean isLogin, Onlistener listener) {
        mActivity = activity;
        mIsLogin = isLogin;
        mListener = listener;
    }

    public void openAuthPage(boolean isShow) {
        open(mActivity, mIsLogin, mListener);
    }

    public static void startActivity(boolean isLogin) {
        open(AppManager.getAppManager().currentActivity(), isLogin, null);
    }

    private static void open(Context context, boolean isLogin, Onlistener listener) {
        // Only one listener waits at a time: each open replaces the previous one, and a null
        // listener clears it.
        sListener = listener;
        context.startActivity(new Intent(context, BindPhoneActivity.class).putExtra("isLogin", isLogin));
    }

    /**
     * Called by the bind-phone page on confirm: the code serves as the listener's token, and
     * LoginActivity gets both through onNewIntent.
     */
    public static void bindPhoneSuccess(Activity page, String phone, String captcha) {
        if (sListener != null) {
            sListener.bindPhoneSuccess(phone, captcha);
            // Cleared after use, so a later confirmation can't reach a listener from an earlier
            // open.
            sListener = null;
        }
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and closes the
        // screens above it, instead of stacking a new one.
        page.startActivity(new Intent(page, LoginActivity.class)
                .putExtra("phone", phone)
                .putExtra("captcha", captcha)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public interface Onlistener {
        void bindPhoneSuccess(String phone, String accessToken);
    }
}
