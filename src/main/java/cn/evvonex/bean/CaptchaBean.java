/*
 * The captcha reply: its code and msg fields are what BaseObserver checks.
 */
package cn.evvonex.bean;

public class CaptchaBean {
    private int code;
    private String msg;

    public String getMsg() {
        return msg;
    }
}
