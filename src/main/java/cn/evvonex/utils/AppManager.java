/*
 * Keeps one process-wide stack of open screens, which BaseTitleActivity pushes in onCreate and
 * removes in onDestroy. currentActivity gives the newest screen, and finishAllActivity closes
 * every screen.
 */
package cn.evvonex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens, newest last.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> mActivityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    public Activity currentActivity() {
        // An empty stack throws NoSuchElementException rather than returning null.
        return mActivityStack.lastElement();
    }

    public void finishAllActivity() {
        // Loops over a copy, so screens leaving the stack while finishing don't upset the loop.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            activity.finish();
        }
        mActivityStack.clear();
    }
}
