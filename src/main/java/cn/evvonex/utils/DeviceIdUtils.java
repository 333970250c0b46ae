package cn.evvonex.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * An id made on the first call and stored, so it stays the same across starts.
     */
    public static String getUUID(Context context) {
        String uuid = SPUtils.getSPString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.putSPString("uuid", uuid);
        }
        return uuid;
    }

    public static String getOneDeviceId(Context context) {
        return getUUID(context);
    }
}
