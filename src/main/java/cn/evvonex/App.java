/*
 * Sets up the process when it starts: it stores the application context for the static helpers,
 * then sends Logger output to Logcat.
 */
package cn.evvonex;

import android.app.Application;

import cn.evvonex.utils.CommonUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
