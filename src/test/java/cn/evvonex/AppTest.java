/*
 * Base for the app's Robolectric tests. Before each test it makes sure the ApiServer is running on
 * the base URL's port. It clears the server's last login, the install data, the WeChat account,
 * the recorded report events and GlobalInfo's cache. It routes RxJava's io work onto the calling
 * thread and its computation clock onto a TestScheduler. After each test it finishes every screen
 * in AppManager and resets RxJava's hooks. The server is stopped only after the whole class has
 * run. Helpers launch the login screen, click with the clock moved on, read started intents and
 * toasts, follow links and authorize WeChat.
 */
package cn.evvonex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.evvonex.activity.LoginActivity;
import cn.evvonex.base.BaseWebViewActivity;
import cn.evvonex.paras.GlobalInfo;
import cn.evvonex.stub.ApiServer;
import cn.evvonex.utils.AppManager;

import com.bytedance.applog.GameReportHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xinstall.XInstall;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it starts, against the API stand-in server; server calls run on the calling thread and
 * RxJava's clock is a test scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server is shared by every test in a class; it starts on first use and stops
     * in stopServer.
     */
    protected static ApiServer server;
    protected final TestScheduler time = new TestScheduler();
    protected ActivityController<LoginActivity> login;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new ApiServer(URI.create(app().getString(R.string.api_base_url)).getPort()).start();
        }
        // Cleared so that each test sees only the logins it makes itself.
        server.lastLogin = null;
        // Computation work, such as timers and throttles, moves only when the test advances time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        // With io set to trampoline, BaseTitleActivity's subscribeOn(Schedulers.io()) runs the
        // request on the calling thread; the answer is still posted to the main looper, so idle()
        // delivers it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        XInstall.setInstallData(null);
        UMShareAPI.get(app()).setAccount(null);
        GameReportHelper.EVENTS.clear();
        // Drops GlobalInfo's cached user, so the next read goes back to the stored record.
        GlobalInfo.INSTANCE.reset();
    }

    @After
    public void stopApp() {
        // Finishes every registered screen, so none remains open into the next test.
        AppManager.getAppManager().finishAllActivity();
        // Puts back RxJava's normal schedulers, so the handlers set above don't carry over.
        RxJavaPlugins.reset();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity as a launcher would. */
    protected LoginActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Builds LoginActivity directly, but with the launcher intent, so it gets the same extras
        // and action a launcher would give.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Lets posted work run, such as dialogs shown after startup.
        idle();
        return login.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the click throttle open again. */
    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second is taken to be past the click throttle, so the next click in the same test is
        // not dropped.
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Taps each link of the text in turn and gives the addresses that the web screen was opened with. */
    protected static List<String> openLinks(TextView view) {
        Spanned text = (Spanned) view.getText();
        List<String> urls = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(view);
            // getNextStartedActivity takes the intent off the queue, so each tap is matched with
            // the intent it started.
            Intent intent = nextStarted();
            assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
            urls.add(intent.getStringExtra("url"));
        }
        return urls;
    }

    /** Signs in to the WeChat stand-in, as an earlier login would have. */
    protected static void authorizeWeChat(Map<String, String> account) {
        // The account is set first, and the platform info request then marks WeChat as authorized
        // for it.
        UMShareAPI.get(app()).setAccount(account);
        // Nothing handles the result; the empty listener only satisfies the call.
        UMShareAPI.get(app()).getPlatformInfo(null, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }
        });
    }
}
