// Stand-in for the Umeng share SDK (not served here): the platforms that the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
