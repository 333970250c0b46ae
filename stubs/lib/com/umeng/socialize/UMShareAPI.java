// Stand-in for the Umeng share SDK's WeChat sign-in service (not served here). It answers as a phone
// without WeChat, unless a test has given it an account with setAccount; then authorization grants
// and answers with that account's profile. Deleting the authorization drops the grant, not the account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private Map<String, String> mAccount;
    private boolean mAuthorized;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setAccount(Map<String, String> account) {
        mAccount = account;
        mAuthorized = false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (mAccount == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("没有安装应用"));
        } else {
            mAuthorized = true;
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(mAccount));
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return mAuthorized;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform) {
        mAuthorized = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
