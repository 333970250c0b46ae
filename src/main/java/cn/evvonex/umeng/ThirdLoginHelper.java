/*
 * Drives WeChat sign-in through the Umeng SDK for one activity. authWeChat asks the SDK for the
 * platform profile. A result becomes a ThirdLoginData passed to the callback, and an error is
 * passed on with the action code. The host activity must forward onActivityResult here so the SDK
 * gets the WeChat reply. deleteWeChatAuth revokes the stored authorization.
 */
package cn.evvonex.umeng;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * WeChat sign-in through the Umeng share API.
 */
public class ThirdLoginHelper {
    private final Activity mActivity;
    private ThirdLoginCallback mCallback;

    public ThirdLoginHelper(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(ThirdLoginCallback callback) {
        mCallback = callback;
    }

    public void authWeChat() {
        // setCallback must come first: both listener methods call mCallback without a null check.
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The map keys are the SDK's profile names; any key that is absent gives null in
                // that field.
                mCallback.onSucceed(platform, new ThirdLoginData(data.get("openid"), data.get("name"),
                        data.get("gender"), data.get("iconurl"), data.get("unionid")));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Only the platform and action reach the callback; the Throwable is dropped.
                mCallback.onFail(platform, action);
            }
        });
    }

    public void deleteWeChatAuth() {
        UMShareAPI.get(mActivity).deleteOauth(mActivity, SHARE_MEDIA.WEIXIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    public interface ThirdLoginCallback {
        void onSucceed(SHARE_MEDIA platform, ThirdLoginData thirdLoginData);

        void onFail(SHARE_MEDIA platform, int errorCode);
    }
}
