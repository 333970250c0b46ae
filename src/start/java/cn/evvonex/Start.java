/*
 * Starts the app in Robolectric with native graphics on a 360 by 640 dp xhdpi screen. The
 * ApiServer listens on the port taken from the app's own base URL. The manifest's launcher
 * activity is built and run through its lifecycle. Pending main-thread work then runs, and the
 * activity's window and every shown dialog are drawn to PNG files.
 */
package cn.evvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.evvonex.stub.ApiServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the host, Robolectric, boots the manifest's Application and launches its launcher activity,
 * with the API stand-in server on this machine, and saves a PNG of each window that shows under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the api_base_url resource, so the app's requests reach this server
        // without any change to the URL.
        ApiServer server = new ApiServer(URI.create(app.getString(R.string.api_base_url)).getPort()).start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs posted main-thread tasks, so dialogs shown after startup are open before the
        // capture.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "target/" + activity.getClass().getSimpleName() + ".png");
        int i = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialog files are numbered from 1 in the order that ShadowDialog lists them, for
            // example dialog-1.png and dialog-2.png.
            save(dialog.getWindow().getDecorView(), "target/dialog-" + ++i + ".png");
        }
        server.stop();
    }

    private static void save(View view, String path) throws Exception {
        // At xhdpi, 2 pixels per dp, the laid-out window is 720 by 1280 pixels; a view with zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
