/*
 * Checks the login screen at startup. The app is the App class, the screen is on top of
 * AppManager's stack with its action bar hidden, and the agreement dialog shows on first run.
 * Accepting stores the "first" flag as false; declining closes the screen and keeps it true. The
 * dialog and the agreement line link to the same two pages in order. The method switch moves
 * between the WeChat and phone forms, changing the labels and the top icon.
 */
package cn.evvonex;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.evvonex.activity.LoginActivity;
import cn.evvonex.utils.AppManager;
import cn.evvonex.utils.SPUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start, the agreement dialog and line, and switching the login method. */
public class LoginScreenTest extends AppTest {
    /**
     * The two links, in the order their spans are tapped.
     */
    private static final List<String> LINKS = Arrays.asList(
            "http://static.example/app/agreement.html", "http://static.example/app/privacy.html");

    @Test
    public void appStartsOnLoginScreenWithAgreementDialog() {
        LoginActivity activity = launch();
        assertTrue(app() instanceof App);
        assertSame(activity, AppManager.getAppManager().currentActivity());
        assertFalse(activity.getSupportActionBar().isShowing());
        // No "first" flag is stored yet, so the dialog shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementDialogStoresConsentOrClosesTheScreen() {
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(LINKS, openLinks(dialog.findViewById(android.R.id.message)));
        // Accepting hides the dialog and stores false, which stops it showing on later launches.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(SPUtils.getSPBoolean("first", true));

        // Forgets earlier dialogs, so the next check only sees dialogs from the new launch.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the flag back to true makes the next launch show the dialog again.
        SPUtils.putSPBoolean("first", true);
        LoginActivity declined = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());
        // Declining leaves the flag true, so the dialog shows again on the next start.
        assertTrue(SPUtils.getSPBoolean("first", false));
    }

    @Test
    public void agreementLineOpensBothLinks() {
        LoginActivity activity = launch();
        assertEquals(LINKS, openLinks(activity.findViewById(R.id.tv_userAgreement)));
    }

    @Test
    public void switchesBetweenWeChatAndPhoneForm() {
        LoginActivity activity = launch();
        TextView title = activity.findViewById(R.id.tv_method_title);
        TextView switcher = activity.findViewById(R.id.tv_method_switch);
        // From the WeChat form, the first click shows the phone form and hides the WeChat button.
        click(activity, R.id.tv_method_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_wexin).getVisibility());
        assertEquals("手机号密码登录", title.getText().toString());
        assertEquals("微信登录", switcher.getText().toString());
        // Index 1 is the top compound drawable: an icon shows only while the phone form is
        // visible.
        assertNotNull(switcher.getCompoundDrawables()[1]);

        // A second click goes back to the WeChat form and removes the icon.
        click(activity, R.id.tv_method_switch);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_wexin).getVisibility());
        assertEquals("微信登录", title.getText().toString());
        assertEquals("手机号密码登录", switcher.getText().toString());
        assertNull(switcher.getCompoundDrawables()[1]);
    }
}
