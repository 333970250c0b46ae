/*
 * Checks how GlobalInfo handles the stored user under key "yuelangame_userinfo". It reads the
 * record once and keeps it until reset. Setters write back to the stored record. When the record
 * is missing or can't be parsed, a read gives null and logs out. Logging out clears the record,
 * revokes WeChat, starts LoginActivity and finishes the screen stack. Each test starts from an
 * open login screen with a WeChat account already authorized, so the sign-out can be seen.
 */
package cn.evvonex;

import static org.junit.Assert.*;

import cn.evvonex.activity.LoginActivity;
import cn.evvonex.bean.UserBean;
import cn.evvonex.paras.GlobalInfo;
import cn.evvonex.utils.SPUtils;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** The stored user that GlobalInfo reads, updates and logs out. */
public class GlobalInfoTest extends AppTest {
    private static final String KEY = "yuelangame_userinfo";
    private LoginActivity screen;

    @Before
    public void openScreen() {
        // First-run flag false means the login screen opens without the agreement dialog, as
        // LoginScreenTest shows.
        SPUtils.putSPBoolean("first", false);
        screen = launch();
        // Authorizing first means a logout has something to revoke, which assertLoggedOut then
        // checks.
        authorizeWeChat(Collections.singletonMap("openid", "wx-stored"));
    }

    /**
     * Builds a code 200 record with id 1, the given name and a fixed phone, as the server returns
     * it.
     */
    private static String storedName(String name) {
        return "{\"code\":200,\"data\":{\"id\":1,\"name\":\"" + name + "\",\"phone\":\"13800138000\"}}";
    }

    /** The record was cleared, WeChat signed out, the login page opened and the stack finished. */
    private void assertLoggedOut() {
        assertEquals("", SPUtils.getSPString(KEY, ""));
        assertFalse(UMShareAPI.get(app()).isAuthorize(screen, SHARE_MEDIA.WEIXIN));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void readsTheStoredUserOnceAndLogsOutWithoutOne() {
        SPUtils.putSPString(KEY, storedName("甲"));
        assertEquals("甲", GlobalInfo.INSTANCE.getUserBean().getData().getName());
        SPUtils.putSPString(KEY, storedName("乙"));
        // The second stored record is not seen yet, because the first read is cached until reset.
        assertEquals("甲", GlobalInfo.INSTANCE.getUserBean().getData().getName());
        GlobalInfo.INSTANCE.reset();
        assertEquals("乙", GlobalInfo.INSTANCE.getUserBean().getData().getName());
        // A successful read leaves the WeChat authorization alone.
        assertTrue(UMShareAPI.get(app()).isAuthorize(screen, SHARE_MEDIA.WEIXIN));

        SPUtils.clearSPFromKey(KEY);
        GlobalInfo.INSTANCE.reset();
        // With no stored record the user is null, and the read logs out.
        assertNull(GlobalInfo.INSTANCE.getUserBean());
        assertLoggedOut();
    }

    @Test
    public void unparsableRecordLogsOut() {
        // Cut-off JSON is treated like a missing record: null and logout.
        SPUtils.putSPString(KEY, "{\"data\":[");
        assertNull(GlobalInfo.INSTANCE.getUserBean());
        assertLoggedOut();
    }

    @Test
    public void updatesChangeTheStoredRecordOnly() {
        SPUtils.putSPString(KEY, storedName("甲"));
        GlobalInfo.INSTANCE.updateLocalAmount(12.5);
        GlobalInfo.INSTANCE.updateLocalCoin(3.0);
        GlobalInfo.INSTANCE.updateLocalPhone("13900139000");
        GlobalInfo.INSTANCE.updateUserName("乙");
        // The test expects a null name to leave the name set just before unchanged.
        GlobalInfo.INSTANCE.updateUserName(null);
        GlobalInfo.INSTANCE.reset();
        UserBean.Data data = GlobalInfo.INSTANCE.getUserBean().getData();
        assertEquals(12.5, data.getBalance(), 0);
        assertEquals(3.0, data.getCoin(), 0);
        assertEquals("13900139000", data.getPhone());
        assertEquals("乙", data.getName());

        SPUtils.clearSPFromKey(KEY);
        GlobalInfo.INSTANCE.reset();
        // The test expects a null coin to start nothing when there is no record, while a real
        // value, 5.0, logs out.
        GlobalInfo.INSTANCE.updateLocalCoin(null);
        assertNull(nextStarted());
        GlobalInfo.INSTANCE.updateLocalCoin(5.0);
        assertLoggedOut();
    }
}
