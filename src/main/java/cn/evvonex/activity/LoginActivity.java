/*
 * Runs the login screen, offering WeChat authorization or phone-number login with a
 * countdown-gated verification code, behind a consent checkbox and a first-launch privacy dialog.
 * afterCreate binds views, registers throttled RxBinding click chains in initData and creates
 * ThirdLoginHelper, whose onSucceed callback posts the WeChat profile to wechatLogin. Each
 * successful login response is stored as JSON under "yuelangame_userinfo" and set on GlobalInfo,
 * then MainActivity opens and this screen finishes. Install attribution from XInstall lands in
 * installUo and in preferences, and later requests send it as installParam.
 */
package cn.evvonex.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.evvonex.R;
import cn.evvonex.base.BaseObserver;
import cn.evvonex.base.BasePresenter;
import cn.evvonex.base.BaseTitleActivity;
import cn.evvonex.base.BaseView;
import cn.evvonex.base.BaseWebViewActivity;
import cn.evvonex.bean.CaptchaBean;
import cn.evvonex.bean.UserBean;
import cn.evvonex.network.ServiceFactory;
import cn.evvonex.paras.GlobalInfo;
import cn.evvonex.umeng.ThirdLoginData;
import cn.evvonex.umeng.ThirdLoginHelper;
import cn.evvonex.utils.BindPhoneHelper;
import cn.evvonex.utils.CommonUtils;
import cn.evvonex.utils.DeviceIdUtils;
import cn.evvonex.utils.SPUtils;

import com.blankj.utilcode.util.SpanUtils;
import com.bytedance.applog.GameReportHelper;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xinstall.XInstall;
import com.xinstall.listener.XInstallAdapter;
import com.xinstall.model.XAppData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ThirdLoginCallback so the helper created in afterCreate can report WeChat
 * authorization results to onSucceed and onFail; onActivityResult forwards activity results to
 * that helper for this.
 */
public class LoginActivity extends BaseTitleActivity implements ThirdLoginHelper.ThirdLoginCallback {
    private static final String TAG = "LoginActivity：";

    @BindView(R.id.et_username)
    TextView mTvUsername;
    @BindView(R.id.et_password)
    TextView mTvPassword;
    @BindView(R.id.tv_code)
    TextView mTvCode;
    @BindView(R.id.img_wexin)
    ImageView mImgWexin;
    @BindView(R.id.btn_phone_login)
    Button mBtnPhoneLogin;
    @BindView(R.id.tv_method_switch)
    TextView mTvMethodSwitch;
    @BindView(R.id.ll_phone)
    LinearLayout mLlPhone;
    @BindView(R.id.cb_userAgreement)
    CheckBox mCbUserAgreement;
    @BindView(R.id.tv_userAgreement)
    TextView mTvUserAgreement;
    @BindView(R.id.tv_method_title)
    TextView mTvMethodTitle;

    /**
     * Created in afterCreate after initData; the WeChat click chain reads it only when a tap
     * passes every check, so it is set by then.
     */
    private ThirdLoginHelper mThirdLoginHelper;
    /**
     * Length of the verification-code countdown in seconds: the mTvCode chain emits this many
     * ticks, one per second, and it is also the first label shown.
     */
    private int MAX_COUNT_TIME = 60;
    /**
     * Filled by checkPermission or read back from "device_uuid" on a phone-login tap;
     * loginByTourist and loginByCaptcha send whatever it holds at call time.
     */
    private String uuid;

    /**
     * True while the WeChat view is shown; switchMethodView reads it to pick the other view and
     * then flips it.
     */
    private boolean isOneClickLogin = true;
    /**
     * Token from the phone-binding page opened by openAuthPage, sent as accessToken by both
     * wechatLogin requests; it stays empty until that callback fires.
     */
    private String bindPhoneToken = "";
    /**
     * Phone and captcha are set in onNewIntent and sent only by the WeChat request in onSucceed;
     * getStringExtra returns null for an absent extra, so these can become null.
     */
    private String phone = "";
    private String captcha = "";
    /**
     * Install parameter sent by newPhonePasswordLogin; keeps "1024" unless the XInstall callback
     * replaces it with a JSON channel object or the raw "uo" extra.
     */
    private String installUo = "1024";

    @Override
    protected void afterCreate() {
        // Views must be bound before initData subscribes to clicks on them; binding later would
        // hand null views to RxView.clicks.
        ButterKnife.bind(this);
        hideTitleBar();
        initData();
        mThirdLoginHelper = new ThirdLoginHelper(this);
        mThirdLoginHelper.setCallback(this);
        // The "first" flag defaults to true and only the dialog's agree button clears it, so the
        // dialog comes back on each launch until it is accepted.
        if (SPUtils.getSPBoolean("first", true)) {
            showFirstDialog();
        }
    }

    /**
     * Shows the consent dialog whose message holds two clickable spans opening BaseWebViewActivity
     * with the agreement and privacy pages; declining dismisses it and finishes the activity,
     * agreeing stores first=false.
     */
    private void showFirstDialog() {
        SpannableStringBuilder sp = new SpanUtils()
                .append("请您务必审慎阅读、充分理解“隐私政策”各条款，包括但不限于：为了向您提供及时通讯、内容分享等服务。您可阅读")
                .append("《用户协议》")
                .setClickSpan(CommonUtils.getResource().getColor(R.color.blue), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, BaseWebViewActivity.class);
                        intent.putExtra("url", "http://static.example/app/agreement.html");
                        startActivity(intent);
                    }
                })
                .append("和")
                .append("《隐私政策》")
                .setClickSpan(CommonUtils.getResource().getColor(R.color.blue), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, BaseWebViewActivity.class);
                        intent.putExtra("url", "http://static.example/app/privacy.html");
                        startActivity(intent);
                    }
                })
                .append("了解详细信息，如您同意，请点击“同意”开始接受我们的服务。")
                .create();
        // show() is called inside the builder chain so the dialog's views exist before
        // findViewById below; looking up the message view before showing would return null.
        final AlertDialog firstDialog = new AlertDialog.Builder(this)
                .setTitle("服务协议和隐私政策")
                .setMessage(sp)
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPUtils.putSPBoolean("first", false);
                        dialog.dismiss();
                    }
                })
                .show();
        TextView msgText = firstDialog.findViewById(android.R.id.message);
        // Without LinkMovementMethod the TextView ignores taps on ClickSpan ranges, so the two
        // links in the message would not open.
        msgText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /*
     * 权限申请
     * */
    private void checkPermission() {
        // The subscriber ignores the grant result: it reads the device UUID either way, assigns it
        // to uuid inside the condition, and stores it under "device_uuid" only when it is
        // non-empty.
        RxPermissions rxPermissions = new RxPermissions(this);
        addDisposable(rxPermissions
                .request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (!TextUtils.isEmpty(uuid = DeviceIdUtils.getUUID(getApplication()))) {
                        SPUtils.putSPString("device_uuid", uuid);
                        Logger.d("第一次获取getUUID:" + uuid);
                    } else {
                        Logger.d("获取不到uuid:");
                    }
                }));
    }

    /*
     * 初始化数据
     * */
    private void initData() {
        // XInstall reports install parameters through this callback: a non-empty channel code wins
        // and is wrapped as {"qudaoId": channel}, otherwise a non-empty "uo" extra is used,
        // otherwise installUo keeps its current value. The result is written to
        // "openInstall_installParam" in every case, which onSucceed and forceBindingPhone read
        // later.
        XInstall.getInstallParam(new XInstallAdapter() {
            @Override
            public void onInstall(XAppData appData) {
                String channel = appData.getChannelCode();//获取渠道信息
                String uo = appData.getExtraData().get("uo");
                if (channel != null && !channel.isEmpty()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("qudaoId", channel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    installUo = object.toString();
                } else if (uo != null && !uo.isEmpty()) {
                    installUo = uo;
                }
                SPUtils.putSPString("openInstall_installParam", installUo);
            }
        });

        //微信一键登录
        addDisposable(RxView.clicks(mImgWexin)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMap(o -> {
                    // throttleFirst drops repeat taps within 500 ms. Each following step passes
                    // false straight on once an earlier check failed, so only the first failing
                    // check shows a toast: agreement box, then network, then SIM card.
                    boolean isChecked = mCbUserAgreement.isChecked();
                    if (!isChecked) {
                        CommonUtils.showShortToast("请勾选用户协议与隐私政策");
                    }
                    return Observable.just(isChecked);
                })
                .flatMap(o -> {
                    if (!o) {
                        return Observable.just(false);
                    }
                    boolean isConnected = CommonUtils.isNetWorkConnected();
                    if (!isConnected) {
                        CommonUtils.showShortToast(R.string.network_error);
                    }
                    return Observable.just(isConnected);
                })
                .flatMap(o -> {
                    if (!o) {
                        return Observable.just(false);
                    }
                    boolean hasSimCard = CommonUtils.hasSimCard(CommonUtils.getContext());
                    if (!hasSimCard) {
                        CommonUtils.showShortToast(R.string.sim_card_not_exist);
                    }
                    return Observable.just(hasSimCard);
                })
                .subscribe(o -> {
                    if (o) {
                        // READ_PHONE_STATE is requested again at tap time; a denied request does
                        // nothing, and a granted one still needs a non-empty UUID before
                        // authWeChat starts authorization.
                        addDisposable(new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    if (!TextUtils.isEmpty(DeviceIdUtils.getUUID(getApplication()))) {
                                        mThirdLoginHelper.authWeChat();
                                    } else {
                                        CommonUtils.showShortToast("参数异常，请重启app");
                                    }
                                }
                            }
                        }));
                    }
                }));

        //切换登录方式
        addDisposable(RxView.clicks(mTvMethodSwitch)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> switchMethodView(isOneClickLogin))
        );

        //手机号密码登录
        addDisposable(RxView.clicks(mBtnPhoneLogin)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMap(o -> {
                    // Unlike the WeChat chain, the phone-number step below runs even when the
                    // agreement or network check failed, so its toast can follow theirs; the
                    // password step toasts only when everything before it passed.
                    boolean isChecked = mCbUserAgreement.isChecked();
                    if (!isChecked) {
                        CommonUtils.showShortToast("请勾选用户协议与隐私政策");
                    }
                    return Observable.just(isChecked);
                })
                .flatMap(o -> {
                    if (!o) {
                        return Observable.just(false);
                    }
                    boolean isConnected = CommonUtils.isNetWorkConnected();
                    if (!isConnected) {
                        CommonUtils.showShortToast(R.string.network_error);
                    }
                    return Observable.just(isConnected);
                })
                .flatMap(o -> {
                    boolean isPhone = CommonUtils.isPhoneNumber(mTvUsername.getText().toString().trim());
                    if (!isPhone) {
                        CommonUtils.showShortToast(R.string.input_valid_phone_number);
                    }
                    return Observable.just(o && isPhone);
                })
                .flatMap(o -> {
                    boolean isEmpty = TextUtils.isEmpty(mTvPassword.getText().toString().trim());
                    if (o && isEmpty) {
                        CommonUtils.showShortToast(R.string.input_pwd);
                    }
                    return Observable.just(o && !isEmpty);
                })
                .subscribe(o -> {
                    if (o) {
                        CommonUtils.hideSoftKeyboard(this);
                        // uuid is refreshed from preferences here and logged; the request built by
                        // newPhonePasswordLogin carries oaid and imei values instead.
                        uuid = SPUtils.getSPString("device_uuid", "");
                        // The password text is passed as the second argument, which
                        // newPhonePasswordLogin sends under the "code" key.
                        newPhonePasswordLogin(mTvUsername.getText().toString().trim(), mTvPassword.getText().toString().trim());
                        Logger.d("getUUID:" + uuid);
                    }
                }));

        //获取验证码
        addDisposable(RxView.clicks(mTvCode)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMap(o -> {
                    // No agreement check here: network first, then phone format, joined with && so
                    // a later step sees false after an earlier failure.
                    boolean isConnected = CommonUtils.isNetWorkConnected();
                    if (!isConnected) {
                        CommonUtils.showShortToast(R.string.network_error);
                    }
                    return Observable.just(isConnected);
                })
                .flatMap(o -> {
                    boolean isPhone = CommonUtils.isPhoneNumber(mTvUsername.getText().toString().trim());
                    if (!isPhone) {
                        CommonUtils.showShortToast(R.string.input_valid_phone_number);
                    }
                    return Observable.just(o && isPhone);
                })
                .flatMap(o -> {
                    if (o) {
                        // The button is disabled, grayed and labeled with the full count before
                        // the code request, so further taps cannot start a second countdown while
                        // this one runs.
                        mTvCode.setEnabled(false);
                        mTvCode.setBackground(getResources().getDrawable(R.drawable.shape_rect_round_gray_radius_verification));
                        RxTextView.text(mTvCode).accept(MAX_COUNT_TIME + " s");
                        aliCaptcha();
                    }
                    // Worked example with MAX_COUNT_TIME 60: interval emits 0, 1, …, 59 once per
                    // second, take(60) stops after the sixtieth, and 60 - (aLong + 1) maps them to
                    // 59, 58, …, 0, so the label counts down and ends at 0. A failed check yields
                    // a Boolean false instead.
                    return o ?
                            Observable.interval(1, TimeUnit.SECONDS).take(MAX_COUNT_TIME).map(aLong -> MAX_COUNT_TIME - (aLong + 1)) :
                            Observable.just(false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Only Long ticks touch the view, so the Boolean false from a failed check
                    // falls through. The observeOn above moves ticks from interval's computation
                    // thread to the main thread, which view updates need.
                    if (o instanceof Long) {
                        // Zero is the last tick: re-enable the button, restore the red background
                        // and the default label.
                        if ((long) o == 0) {
                            mTvCode.setEnabled(true);
                            mTvCode.setBackground(getResources().getDrawable(R.drawable.shape_rect_round_red_radius_verification));
                            RxTextView.text(mTvCode).accept(getString(R.string.get_verification_code));
                        } else {
                            RxTextView.text(mTvCode).accept((long) o + " s");
                        }
                    }
                }));

        // Same two links as the consent dialog, built into the agreement text next to the checkbox
        // and applied to mTvUserAgreement by create().
        SpanUtils.with(mTvUserAgreement)
                .append("同意")
                .append("《用户协议》")
                .setClickSpan(CommonUtils.getResource().getColor(R.color.blue), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, BaseWebViewActivity.class);
                        intent.putExtra("url", "http://static.example/app/agreement.html");
                        startActivity(intent);
                    }
                })
                .append("和")
                .append("《隐私政策》")
                .setClickSpan(CommonUtils.getResource().getColor(R.color.blue), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, BaseWebViewActivity.class);
                        intent.putExtra("url", "http://static.example/app/privacy.html");
                        startActivity(intent);
                    }
                })
                .create();
    }

    /**
     * Password login through phoneNumberPasswordLogin with the device UUID read at call time; a
     * null body or null data counts as failure, and an empty error message falls back to the
     * generic login-fail string.
     */
    private void phonePasswordLogin(String phone, String pwd) {
        addDisposable(ServiceFactory.getApiService().phoneNumberPasswordLogin(DeviceIdUtils
                .getUUID(this), "Android", phone, pwd), new BaseObserver<UserBean>(true) {
            @Override
            public void onSuccess(UserBean o) {
                if (o == null || o.getData() == null) {
                    CommonUtils.showShortToast(R.string.login_fail);
                    return;
                }
                Logger.d("phonePasswordLogin" + ":onSuccess:");
                SPUtils.putSPString("yuelangame_userinfo", CommonUtils.getGson().toJson(o));//全局登录用户
                GlobalInfo.INSTANCE.setUserInfo(o);//全局的userinfo
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                LoginActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    CommonUtils.showShortToast(R.string.login_fail);
                } else {
                    CommonUtils.showShortToast(msg);
                }
                Logger.d("oneClickLogin" + ":onError:" + msg);
            }
        });
    }

    /**
     * Requests a code for the trimmed phone field through getCaptcha; it only logs and toasts the
     * outcome and touches no countdown state.
     */
    private void captcha() {
        addDisposable(ServiceFactory.getApiService().getCaptcha(mTvUsername.getText()
                .toString().trim()), new BaseObserver<CaptchaBean>() {
            @Override
            public void onSuccess(CaptchaBean o) {
                Logger.d(TAG + "获取验证码onSuccess:" + o.getMsg());
                CommonUtils.showShortToast(R.string.get_captcha_success);
            }

            @Override
            public void onError(int code, String msg) {
                Logger.d(TAG + "获取验证码onError:" + msg);
                CommonUtils.showShortToast(R.string.get_captcha_fail);
            }
        });
    }

    /**
     * Posts to the same wechatLogin endpoint as onSucceed, with the WeChat profile keys blank, the
     * typed phone, the second argument as code, installUo and any bindPhoneToken; success stores
     * the user like the other login paths.
     */
    private void newPhonePasswordLogin(String phone, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", "");
        map.put("name", "");
        map.put("gender", "");
        map.put("iconurl", "");
        map.put("openid", "");
        map.put("unionid", "");
        // oaid comes from preferences under "key_oaid" with an empty default; imei is read from
        // DeviceIdUtils on each call.
        map.put("oaid", SPUtils.getSPString("key_oaid", ""));
        map.put("imei", DeviceIdUtils.getOneDeviceId(this));
        map.put("platform", "Android");
        map.put("installParam", installUo);
        map.put("accessToken", bindPhoneToken);
        map.put("phone", phone);
        map.put("code", code);
        addDisposable(ServiceFactory.getApiService().wechatLogin(map), new BaseObserver<UserBean>() {
            @Override
            public void onSuccess(UserBean o) {
                if (o == null || o.getData() == null) {
                    CommonUtils.showShortToast(R.string.login_fail);
                    return;
                }
                SPUtils.putSPString("yuelangame_userinfo", CommonUtils.getGson().toJson(o));//全局登录用户
                GlobalInfo.INSTANCE.setUserInfo(o);//全局的userinfo
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                LoginActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    CommonUtils.showShortToast(R.string.login_fail);
                } else {
                    CommonUtils.showShortToast(msg);
                }
            }
        });
    }

    //阿里云获取验证码
    private void aliCaptcha() {
        // Called once per accepted code tap, after the countdown UI is set; its result only shows
        // a toast, and a failure does not end the countdown, so the button stays disabled for the
        // full count.
        addDisposable(ServiceFactory.getApiService().getaliyunCaptcha(mTvUsername.getText()
                .toString().trim()), new BaseObserver<CaptchaBean>() {
            @Override
            public void onSuccess(CaptchaBean o) {
                Logger.d(TAG + "获取验证码onSuccess:" + o.getMsg());
                CommonUtils.showShortToast(R.string.get_captcha_success);
            }

            @Override
            public void onError(int code, String msg) {
                Logger.d(TAG + "获取验证码onError:" + msg);
                CommonUtils.showShortToast(R.string.get_captcha_fail);
            }
        });
    }

    /*
     * 手动设置按钮的点击回调
     * */
    @Override
    public void onClick(View v) {
        // Handles only tv_method_switch, toggling the same way as the RxView chain on that view;
        // other ids are ignored.
        int cid = v.getId();
        if (cid==R.id.tv_method_switch){
            Logger.e(TAG+mTvMethodTitle.getText().toString());
            switchMethodView(isOneClickLogin);
        }
    }

    private void loginByTourist() {
        // A stored user JSON counts as already logged in, so MainActivity opens with no request;
        // otherwise a tourist login is posted with uuid as it stands.
        String userInfo = SPUtils.getSPString("yuelangame_userinfo", "");
        if (TextUtils.isEmpty(userInfo)) {
            addDisposable(ServiceFactory.getApiService().loginByTourist(uuid, "android"), new BaseObserver<UserBean>(true) {
                @Override
                public void onSuccess(UserBean o) {
                    if (o == null || o.getData() == null) {
                        CommonUtils.showShortToast(R.string.login_fail);
                        return;
                    }
                    Logger.d("oneClickLogin" + ":onSuccess:" + o.getData().getId());
                    SPUtils.putSPString("yuelangame_userinfo", CommonUtils.getGson().toJson(o));//全局登录用户
                    GlobalInfo.INSTANCE.setUserInfo(o);//全局的userinfo
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    LoginActivity.this.finish();
                }

                @Override
                public void onError(int code, String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        CommonUtils.showShortToast(R.string.login_fail);
                    } else {
                        CommonUtils.showShortToast(msg);
                    }
                    Logger.d("oneClickLogin" + ":onError:" + msg);
                }
            });
        } else {
            Logger.d("oneClickLogin本地用户信息" + userInfo);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    //手机号验证码登录
    private void loginByCaptcha() {
        // Sends the password field's text as the captcha, with uuid as it stands; the success log
        // runs before the null check, so it appears even for an empty response.
        addDisposable(ServiceFactory.getApiService().loginByCaptcha(uuid, "Android",
                mTvUsername.getText().toString().trim(), mTvPassword.getText().toString().trim()),
                new BaseObserver<UserBean>(true) {
                    @Override
                    public void onSuccess(UserBean o) {
                        Logger.d(TAG + "验证码登陆onSuccess");
                        if (o == null || o.getData() == null) {
                            CommonUtils.showShortToast(R.string.login_fail);
                            return;
                        }
                        SPUtils.putSPString("yuelangame_userinfo", CommonUtils.getGson().toJson(o));//全局登录用户
                        GlobalInfo.INSTANCE.setUserInfo(o);//全局的userinfo
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.d(TAG + "验证码登陆onError");
                        if (TextUtils.isEmpty(msg)) {
                            CommonUtils.showShortToast(R.string.login_fail);
                        } else {
                            CommonUtils.showShortToast(msg);
                        }
                    }
                });
    }

    private void switchMethodView(boolean isOneClick) {
        // isOneClick true means WeChat is showing: switch to the phone form with the WeChat icon
        // on the switch text and flip the flag; false restores the WeChat view, removes the icon
        // and sets the flag back.
        if (isOneClick) {
            mLlPhone.setVisibility(View.VISIBLE);
            mImgWexin.setVisibility(View.GONE);
            mTvMethodTitle.setText("手机号密码登录");
            mTvMethodSwitch.setText("微信登录");
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_wx_method);
            // setCompoundDrawables draws nothing without bounds, so they are set from the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTvMethodSwitch.setCompoundDrawables(null, drawable, null, null);
            isOneClickLogin = false;
        } else {
            mLlPhone.setVisibility(View.GONE);
            mImgWexin.setVisibility(View.VISIBLE);
            mTvMethodTitle.setText("微信登录");
            mTvMethodSwitch.setText("手机号密码登录");
            mTvMethodSwitch.setCompoundDrawables(null, null, null, null);
            isOneClickLogin = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the helper so WeChat authorization can reach onSucceed or onFail.
        mThirdLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 成功，返回第三方登录所需的信息
     */
    @Override
    public void onSucceed(SHARE_MEDIA platform, ThirdLoginData thirdLoginData) {
        // Builds the wechatLogin body from the authorized profile; uid and openid both carry the
        // open id. bindPhoneToken, phone and captcha are sent as they stand, empty on a first
        // attempt.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", thirdLoginData.getOpenId());//用户id
        map.put("name", thirdLoginData.getNickName());//昵称
        map.put("gender", thirdLoginData.getmGender());//性别
        map.put("oaid", SPUtils.getSPString("key_oaid", ""));
        map.put("imei", DeviceIdUtils.getOneDeviceId(this));
        map.put("platform", "Android");
        map.put("iconurl", thirdLoginData.getIconUrl());//图标链接
        map.put("openid", thirdLoginData.getOpenId());
        map.put("unionid", thirdLoginData.getmUnionid());
        // The WeChat path reads installParam from stored preferences, where the install callback
        // keeps installUo, the value that the phone path sends.
        map.put("installParam", SPUtils.getSPString("openInstall_installParam", ""));
        map.put("accessToken", bindPhoneToken);
        map.put("phone", phone);
        map.put("code", captcha);
        addDisposable(ServiceFactory.getApiService().wechatLogin(map), new BaseObserver<UserBean>() {
            @Override
            public void onSuccess(UserBean o) {
                Logger.d(TAG + "微信登陆onSuccess");
                if (o == null || o.getData() == null) {
                    CommonUtils.showShortToast(R.string.login_fail);
                    return;
                }
                SPUtils.putSPString("yuelangame_userinfo", CommonUtils.getGson().toJson(o));//全局登录用户
                GlobalInfo.INSTANCE.setUserInfo(o);//全局的userinfo
                // Worked example: install channel "16" was stored as {"qudaoId":"16"}, optInt
                // reads 16, and the register event is reported. A raw stored value such as the
                // default "1024" is not a JSON object, so the constructor throws, the catch prints
                // it and no event is sent.
                String params = SPUtils.getSPString("openInstall_installParam", "");
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject obj = new JSONObject(params);
                        int channel = obj.optInt("qudaoId");
                        Logger.d(TAG + "channel:" + channel);
                        if (channel == 16 || channel == 18) {
                            GameReportHelper.onEventRegister("wechat", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Navigation happens whether or not the stored parameter was present or parsable.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                LoginActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.d(TAG + "微信登陆onError");
                // A new helper, not the field, clears the WeChat authorization before the error is
                // handled.
                new ThirdLoginHelper(getMContext()).deleteWeChatAuth();//清除授权
                // Code 1100 opens the phone-binding page in login mode with no toast; any other
                // code toasts, and -1 also starts BindPhoneHelper's activity.
                if (code == 1100) {
                    openAuthPage(true);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        CommonUtils.showShortToast(R.string.login_fail);
                    } else {
                        CommonUtils.showShortToast(msg);
                    }
                    if (code == -1) {
                        BindPhoneHelper.startActivity(false);
                    }
                }

            }
        });
    }

    @Override
    public void onFail(SHARE_MEDIA platform, int errorCode) {
        // Every authorization failure, whatever errorCode holds, shows the same login-fail toast.
        CommonUtils.showShortToast(R.string.login_fail);
    }

    /**
     * Asks the server, with the stored install parameter, whether a phone must be bound; the
     * response is turned back into JSON through Gson so data.isBindPhone can be read, and true
     * opens the binding page outside login mode.
     */
    public void forceBindingPhone() {
        addDisposable(ServiceFactory.getApiService().forceBindingPhone(SPUtils.getSPString("openInstall_installParam", "")), new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (o == null) return;
                try {
                    // getJSONObject and getBoolean throw when data or isBindPhone is missing or
                    // not convertible; the catch then prints it and no page opens.
                    JSONObject object = new JSONObject(CommonUtils.getGson().toJson(o));
                    JSONObject data = object.getJSONObject("data");
                    boolean isBindPhone = data.getBoolean("isBindPhone");
                    Logger.d(TAG + "forceBindingPhone:" + isBindPhone);
                    if (isBindPhone)
                        openAuthPage(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    CommonUtils.showShortToast("请求数据失败，请检查网络和重启app");
                } else {
                    CommonUtils.showShortToast(msg);
                }
            }
        });
    }


    /**
     * 绑定手机号
     */
    private void openAuthPage(boolean isLogin) {
        // The only place bindPhoneToken is written: the binding callback stores the returned token
        // for the next wechatLogin request and does not keep the phone argument. The log prints
        // only whether a token exists.
        BindPhoneHelper bindPhoneHelper = new BindPhoneHelper<>(LoginActivity.this, false, isLogin,
                new BindPhoneHelper.Onlistener() {
                    @Override
                    public void bindPhoneSuccess(String phone, String accessToken) {
                        bindPhoneToken = accessToken;
                        Logger.d(TAG + "bindPhoneToken:" + !TextUtils.isEmpty(bindPhoneToken));
                    }
                }
        );
        // isLogin only reaches the constructor; the page itself is opened with true in both cases.
        bindPhoneHelper.openAuthPage(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are read on each new intent, and both fields are overwritten even when an extra
        // is absent.
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            captcha = intent.getStringExtra("captcha");
            Logger.e(TAG + "获得手机：" + phone + "captcha:" + captcha);
        }
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        // No presenter; the base class receives null.
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected int getPageTitle() {
        // Zero means no page title; the title bar is hidden in afterCreate anyway.
        return 0;
    }

}
