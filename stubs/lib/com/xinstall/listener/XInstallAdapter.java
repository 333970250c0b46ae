// Stand-in for the XInstall install-attribution SDK (not served here): the install callback.
package com.xinstall.listener;

import com.xinstall.model.XAppData;

public abstract class XInstallAdapter {
    public abstract void onInstall(XAppData appData);
}
