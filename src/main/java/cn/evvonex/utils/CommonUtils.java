/*
 * Static helpers that share one application Context. init stores it, and App.onCreate calls init
 * before anything else. Every helper that reads sContext needs that call first. One Gson instance
 * is shared: ServiceFactory's converter and BaseObserver both take it from here, so replies are
 * parsed and re-read with the same settings. The phone check and SIM check need no context from
 * here.
 */
package cn.evvonex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;

public class CommonUtils {
    private static final Gson GSON = new Gson();
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so no screen is held after it
        // closes.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Resources getResource() {
        return sContext.getResources();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static void showShortToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetWorkConnected() {
        NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean hasSimCard(Context context) {
        int state = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
        // Only an absent or unknown SIM counts as none; other states, such as one locked with a
        // PIN, count as present.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit: "13800138000" passes; "12800138000" and a
        // 12-digit number fail. A null phone throws.
        return phone.matches("1[3-9]\\d{9}");
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
