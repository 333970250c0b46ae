/*
 * Covers WeChat sign-in on the login screen against the test server. A WeChat profile only comes
 * back after a test sets an account on the share API. An openid the server has not joined to a
 * phone leads to the bind-phone page. That page sends the user back to login with a code, which
 * then completes the sign-in. forceBindingPhone opens the bind page only for an install that came
 * through a channel, and shows a network error when the server is down.
 */
package cn.evvonex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import cn.evvonex.activity.BindPhoneActivity;
import cn.evvonex.activity.LoginActivity;
import cn.evvonex.activity.MainActivity;
import cn.evvonex.network.ServiceFactory;
import cn.evvonex.utils.SPUtils;

import com.bytedance.applog.GameReportHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xinstall.XInstall;
import com.xinstall.model.XAppData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** WeChat login, binding a phone and forceBindingPhone. */
public class WeChatLoginTest extends AppTest {
    /**
     * The WeChat profile that the share API hands back once it is set as the account.
     */
    private static final Map<String, String> ACCOUNT = new HashMap<>();

    static {
        ACCOUNT.put("openid", "wx-openid");
        ACCOUNT.put("name", "微信用户");
    }

    @Before
    public void allowWeChat() {
        SPUtils.putSPBoolean("first", false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Checks the order of WeChat outcomes: no request without the agreement, a local failure with
     * no account set, then success once the openid has been joined to a phone.
     */
    @Test
    public void weChatLoginOpensHomeAndReportsTheChannel() {
        XInstall.setInstallData(new XAppData("16", Collections.emptyMap()));
        LoginActivity activity = launch();
        click(activity, R.id.img_wexin);
        assertEquals("请勾选用户协议与隐私政策", toast());
        assertNull(server.lastLogin);

        activity.findViewById(R.id.cb_userAgreement).performClick();
        click(activity, R.id.img_wexin);
        assertEquals(app().getString(R.string.login_fail), toast());
        assertNull(server.lastLogin);

        String phone = "13900139000";
        // blockingFirst waits for each call, so the code exists before the binding request reads
        // it, and the openid is joined before the tap.
        ServiceFactory.getApiService().getaliyunCaptcha(phone).blockingFirst();
        Map<String, Object> binding = new HashMap<>(ACCOUNT);
        binding.put("phone", phone);
        binding.put("code", server.codes.get(phone));
        ServiceFactory.getApiService().wechatLogin(binding).blockingFirst();
        UMShareAPI.get(app()).setAccount(ACCOUNT);
        click(activity, R.id.img_wexin);
        assertEquals(MainActivity.class.getName(), className(nextStarted()));
        assertTrue(activity.isFinishing());
        // Exactly one register event is recorded, for the one successful WeChat login.
        assertEquals(Collections.singletonList("register:wechat:true"), GameReportHelper.EVENTS);
    }

    @Test
    public void newWeChatUserBindsAPhoneThenLogsIn() {
        Map<String, String> account = new HashMap<>(ACCOUNT);
        // This openid is not joined to any user, so the server answers 1100 and the app must open
        // the bind page.
        account.put("openid", "wx-new");
        UMShareAPI.get(app()).setAccount(account);
        LoginActivity activity = launch();
        activity.findViewById(R.id.cb_userAgreement).performClick();
        click(activity, R.id.img_wexin);
        // The profile call granted authorization, so false here shows the app dropped it after the
        // bind answer.
        assertFalse(UMShareAPI.get(app()).isAuthorize(activity, SHARE_MEDIA.WEIXIN));
        Intent page = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), className(page));
        assertTrue(page.getBooleanExtra("isLogin", false));

        String phone = "13700137000";
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, page).setup().get();
        ((TextView) bind.findViewById(R.id.et_phone)).setText(phone);
        click(bind, R.id.tv_code);
        assertEquals(app().getString(R.string.get_captcha_success), toast());
        ((TextView) bind.findViewById(R.id.et_code)).setText(server.codes.get(phone));
        click(bind, R.id.btn_confirm);
        assertTrue(bind.isFinishing());
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), className(back));
        // Hands the return intent from the bind page to the waiting login activity before WeChat
        // is tapped again.
        login.newIntent(back);

        click(activity, R.id.img_wexin);
        // The kept code arrives as accessToken, which the server also accepts; the request carries
        // the phone, so the openid is joined and login succeeds.
        assertEquals(server.codes.get(phone), server.lastLogin.get("accessToken").getAsString());
        assertEquals(MainActivity.class.getName(), className(nextStarted()));

        LoginActivity again = launch();
        again.findViewById(R.id.cb_userAgreement).performClick();
        // The same return intent, but with its captcha set to "0". The request still carries a
        // phone, so the server checks the code first and rejects it, even though wx-new is now
        // joined.
        login.newIntent(new Intent(back).putExtra("captcha", "0"));
        click(again, R.id.img_wexin);
        assertEquals("验证码错误", toast());
        page = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), className(page));
        // After a failed code, the bind page reopens with isLogin false rather than true.
        assertFalse(page.getBooleanExtra("isLogin", true));
    }

    @Test
    public void forceBindingPhoneOpensTheBindPageForAChannel() {
        // Without a channel the install parameter is not a qudaoId object ("1024", for example,
        // parses as a number), so the server answers isBindPhone false and no page starts.
        launch().forceBindingPhone();
        idle();
        assertNull(nextStarted());

        // Channel "18" is sent as {"qudaoId":"18"}, which the server answers with isBindPhone
        // true.
        XInstall.setInstallData(new XAppData("18", Collections.emptyMap()));
        launch().forceBindingPhone();
        idle();
        Intent page = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), className(page));
        assertFalse(page.getBooleanExtra("isLogin", true));

        // With the server stopped, the request fails and the generic network error toast is shown.
        stopServer();
        launch().forceBindingPhone();
        idle();
        assertEquals("请求数据失败，请检查网络和重启app", toast());
    }
}
