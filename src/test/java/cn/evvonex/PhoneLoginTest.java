/*
 * Drives the login screen's phone form against the test server: the code button's checks and
 * countdown, the order of the login checks, the install parameter sent by both login paths, and
 * the home screen reading the stored user. Before each test the first-run flag is turned off, a
 * LoginActivity is launched and switched to the phone method. The tests read back the code the
 * server kept for each phone and the last login body the server received.
 */
package cn.evvonex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import cn.evvonex.activity.LoginActivity;
import cn.evvonex.activity.MainActivity;
import cn.evvonex.paras.GlobalInfo;
import cn.evvonex.utils.SPUtils;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import com.xinstall.XInstall;
import com.xinstall.model.XAppData;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The verification code, phone login, install attribution and the home screen. */
public class PhoneLoginTest extends AppTest {
    /**
     * Eleven digits starting with 13, so it passes the form's phone check where "12345" does not.
     */
    private static final String PHONE = "13800138000";
    private LoginActivity activity;

    /**
     * The install test also calls this directly to get a fresh activity for each case, so it must
     * work when run more than once.
     */
    @Before
    public void openPhoneForm() {
        SPUtils.putSPBoolean("first", false);
        activity = launch();
        click(activity, R.id.tv_method_switch);
    }

    /**
     * Writes both fields each time; passing "" clears the code field so a value from an earlier
     * step does not carry over.
     */
    private void fill(String phone, String code) {
        ((TextView) activity.findViewById(R.id.et_username)).setText(phone);
        ((TextView) activity.findViewById(R.id.et_password)).setText(code);
    }

    @Test
    public void verificationCodeCountsDownAndIsSent() {
        TextView button = activity.findViewById(R.id.tv_code);
        // A malformed number is refused before any request: the toast appears and the button stays
        // enabled.
        fill("12345", "");
        click(activity, R.id.tv_code);
        assertEquals(app().getString(R.string.input_valid_phone_number), toast());
        assertTrue(button.isEnabled());

        fill(PHONE, "");
        button.performClick();
        idle();
        assertFalse(button.isEnabled());
        // The countdown starts at 60 and drops by one per second of test clock: 60 s, then 59 s
        // after 1 s, and after 59 more seconds (60 in all) the button is enabled again with its
        // normal label.
        assertEquals("60 s", button.getText().toString());
        assertEquals(app().getString(R.string.get_captcha_success), toast());
        assertTrue(server.codes.containsKey(PHONE));
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals("59 s", button.getText().toString());
        time.advanceTimeBy(59, TimeUnit.SECONDS);
        idle();
        assertTrue(button.isEnabled());
        assertEquals(app().getString(R.string.get_verification_code), button.getText().toString());
    }

    @Test
    public void phoneAndCodeLogIn() {
        // The code is asked for first, so the server holds a code for PHONE to read back below.
        fill(PHONE, "");
        click(activity, R.id.tv_code);
        String code = server.codes.get(PHONE);
        fill(PHONE, code);
        click(activity, R.id.btn_phone_login);
        // The agreement check comes before the code check: even with a valid code, nothing reaches
        // the server.
        assertEquals("请勾选用户协议与隐私政策", toast());
        assertNull(server.lastLogin);

        activity.findViewById(R.id.cb_userAgreement).performClick();
        fill(PHONE, "");
        click(activity, R.id.btn_phone_login);
        // With the agreement ticked, an empty code is refused locally, still with no request.
        assertEquals(app().getString(R.string.input_pwd), toast());
        assertNull(server.lastLogin);

        // "0" plus the code can never match the kept code, so the server rejects it, the error
        // toast shows and the screen stays open.
        fill(PHONE, "0" + code);
        click(activity, R.id.btn_phone_login);
        assertEquals("验证码错误", toast());
        assertFalse(activity.isFinishing());

        fill(PHONE, code);
        click(activity, R.id.btn_phone_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, GlobalInfo.INSTANCE.getUserInfo().getData().getPhone());
        // The login result is stored under the same key that the home screen test seeds by hand.
        assertTrue(SPUtils.getSPString("yuelangame_userinfo", "").contains(PHONE));
        JsonObject sent = server.lastLogin;
        // No install data was given in this test, and the sent parameter is "1024", the same as
        // the last case of the install test.
        assertEquals("1024", sent.get("installParam").getAsString());
        assertEquals(SPUtils.getSPString("uuid", ""), sent.get("imei").getAsString());
        assertEquals("", sent.get("oaid").getAsString());
    }

    @Test
    public void installCallbackSetsTheInstallParameterOfBothPaths() {
        // Each row is channel code, "uo" extra and expected installParam: a channel gives
        // {"qudaoId":...}, no channel falls back to the uo value, and neither gives "1024".
        String[][] cases = {{"16", "u1", "{\"qudaoId\":\"16\"}"}, {"", "u1", "u1"}, {"", "", "1024"}};
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A WeChat account is set so the WeChat tap below gets a profile and sends a request
        // instead of failing locally.
        UMShareAPI.get(app()).setAccount(Collections.singletonMap("openid", "wx-install"));
        for (String[] install : cases) {
            // The install data is set before the form is reopened, so each case's activity is
            // launched with it.
            XInstall.setInstallData(new XAppData(install[0], Collections.singletonMap("uo", install[1])));
            openPhoneForm();
            activity.findViewById(R.id.cb_userAgreement).performClick();
            // Code "1" is wrong, but the body is still recorded as the last login, which is all
            // this test checks.
            fill(PHONE, "1");
            click(activity, R.id.btn_phone_login);
            assertEquals(install[2], server.lastLogin.get("installParam").getAsString());
            // Cleared so the next assertion can only see the WeChat request, not the phone one
            // left over.
            server.lastLogin = null;
            click(activity, R.id.tv_method_switch);
            click(activity, R.id.img_wexin);
            assertEquals(install[2], server.lastLogin.get("installParam").getAsString());
        }
    }

    @Test
    public void homeScreenShowsTheUserName() {
        // Seeds the stored user directly, so the home screen is shown without any login.
        SPUtils.putSPString("yuelangame_userinfo", "{\"code\":200,\"data\":{\"id\":7,\"name\":\"小明\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
