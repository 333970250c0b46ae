/*
 * Holds, unchanged, the profile values from a third-party sign-in: an open id, a nickname, a
 * gender, an icon address and a union id. ThirdLoginHelper fills them from the SDK's result map,
 * so a key missing from that map arrives here as null.
 */
package cn.evvonex.umeng;

/**
 * The profile that a third-party sign-in gives.
 */
public class ThirdLoginData {
    private final String openId;
    private final String nickName;
    private final String mGender;
    private final String iconUrl;
    private final String mUnionid;

    public ThirdLoginData(String openId, String nickName, String gender, String iconUrl, String unionid) {
        this.openId = openId;
        this.nickName = nickName;
        this.mGender = gender;
        this.iconUrl = iconUrl;
        this.mUnionid = unionid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getmGender() {
        return mGender;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getmUnionid() {
        return mUnionid;
    }
}
