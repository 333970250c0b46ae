/*
 * Lets the user ask for a text code for a phone number and confirm the pair. The code request goes
 * through ServiceFactory's API, and BaseObserver's code check picks which toast shows. Confirming
 * checks both fields. It then passes them to BindPhoneHelper, which notifies any waiting listener
 * and returns to LoginActivity, and it closes this page. This page has no presenter and no
 * resource title, so the title comes from the intent's isLogin flag.
 */
package cn.evvonex.activity;

import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evvonex.R;
import cn.evvonex.base.BaseObserver;
import cn.evvonex.base.BasePresenter;
import cn.evvonex.base.BaseTitleActivity;
import cn.evvonex.base.BaseView;
import cn.evvonex.bean.CaptchaBean;
import cn.evvonex.network.ServiceFactory;
import cn.evvonex.utils.BindPhoneHelper;
import cn.evvonex.utils.CommonUtils;

/**
 * The bind-phone page: a phone and the code sent to it go back through BindPhoneHelper.
 */
public class BindPhoneActivity extends BaseTitleActivity {
    @BindView(R.id.et_phone)
    TextView mEtPhone;
    @BindView(R.id.et_code)
    TextView mEtCode;

    @Override
    protected void afterCreate() {
        ButterKnife.bind(this);
        // The title is set after BaseTitleActivity's onCreate, which has already set an empty
        // title because getPageTitle returns 0.
        setTitle(getIntent().getBooleanExtra("isLogin", false) ? "绑定手机号登录" : "绑定手机号");
    }

    @OnClick(R.id.tv_code)
    void getCode() {
        // The phone is trimmed but not checked before sending, so an empty or malformed number
        // still reaches the server, and the server's reply picks the toast.
        addDisposable(ServiceFactory.getApiService().getaliyunCaptcha(mEtPhone.getText().toString().trim()),
                new BaseObserver<CaptchaBean>() {
                    @Override
                    public void onSuccess(CaptchaBean o) {
                        CommonUtils.showShortToast(R.string.get_captcha_success);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        CommonUtils.showShortToast(R.string.get_captcha_fail);
                    }
                });
    }

    @OnClick(R.id.btn_confirm)
    void confirm() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        // The phone is checked before the code, so only the first problem found is reported, with
        // one toast per tap.
        if (!CommonUtils.isPhoneNumber(phone)) {
            CommonUtils.showShortToast(R.string.input_valid_phone_number);
        } else if (TextUtils.isEmpty(code)) {
            CommonUtils.showShortToast(R.string.input_pwd);
        } else {
            // The result is handed off before finishing, so that bindPhoneSuccess can still start
            // LoginActivity from this activity.
            BindPhoneHelper.bindPhoneSuccess(this, phone, code);
            finish();
        }
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected int getPageTitle() {
        return 0;
    }
}
