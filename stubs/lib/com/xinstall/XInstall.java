// Stand-in for the XInstall install-attribution SDK (not served here). It answers as for an install
// that came with no attribution data, unless a test has given some with setInstallData.
package com.xinstall;

import com.xinstall.listener.XInstallAdapter;
import com.xinstall.model.XAppData;

import java.util.HashMap;

public class XInstall {
    private static XAppData sInstallData;

    public static void setInstallData(XAppData data) {
        sInstallData = data;
    }

    public static void getInstallParam(XInstallAdapter adapter) {
        adapter.onInstall(sInstallData != null ? sInstallData : new XAppData("", new HashMap<>()));
    }
}
