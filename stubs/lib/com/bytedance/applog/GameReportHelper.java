// Stand-in for the ByteDance AppLog ad-conversion report (not served here): it keeps the events given.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void onEventRegister(String method, boolean isSuccess) {
        EVENTS.add("register:" + method + ":" + isSuccess);
    }
}
