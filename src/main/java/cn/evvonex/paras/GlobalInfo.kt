/*
 * Keeps the logged-in user's profile in memory, loading it lazily from shared preferences as JSON
 * under one key and writing the whole profile back after each field update. Reading userBean or
 * calling an update method triggers the load first. If the stored JSON is missing or fails to
 * parse, the user is logged out and sent to the login screen. Update methods ignore null input,
 * change the field only when the profile's data is present, and then persist the profile.
 */
package cn.evvonex.paras

import android.content.Intent
import android.text.TextUtils
import cn.evvonex.activity.LoginActivity
import cn.evvonex.bean.UserBean
import cn.evvonex.umeng.ThirdLoginHelper
import cn.evvonex.utils.AppManager
import cn.evvonex.utils.CommonUtils
import cn.evvonex.utils.SPUtils

object GlobalInfo {
    var userInfo: UserBean? = null
    /**
     * Each read may load from storage, and it can return null after a logout.
     */
    val userBean: UserBean?
        get() {
            loadUserBean()
            return userInfo
        }

    fun reset() {
        userInfo = null
    }

    fun updateLocalAmount(amount: Double?) {

        if (amount == null) {
            return
        }

        // The load runs first, so a missing stored profile logs the user out before any update.
        loadUserBean()
        if (userInfo?.data != null) {
            userInfo?.data?.balance = amount
        }
        saveUserInfoToSp()
    }

    fun updateLocalCoin(coin: Double?) {
        if (coin == null) {
            return
        }

        loadUserBean()
        if (userInfo?.data != null) {
            userInfo?.data?.coin = coin
        }
        saveUserInfoToSp()
    }

    fun updateLocalPhone(phone: String?) {
        if (phone == null) {
            return
        }

        loadUserBean()
        if (userInfo?.data != null) {
            userInfo?.data?.phone = phone
        }
        saveUserInfoToSp()
    }

    fun updateUserName(name: String?) {
        if (name == null) {
            return
        }

        loadUserBean()
        if (userInfo?.data != null) {
            userInfo?.data?.name = name
        }
        saveUserInfoToSp()
    }


    private fun saveUserInfoToSp() {
        if (userInfo != null) {
            val json = CommonUtils.getGson().toJson(userInfo)
            SPUtils.putSPString("yuelangame_userinfo", json)
        }
    }

    private fun loadUserBean() {
        // Storage is read only when nothing is cached, so stored changes are not picked up until
        // reset clears the cache.
        if (userInfo == null) {
            val json = SPUtils.getSPString("yuelangame_userinfo", "")
            if (!TextUtils.isEmpty(json)) {
                try {
                    userInfo = CommonUtils.getGson().fromJson(json, UserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    //json解析出错，跳转到登录页
                    logout()
                }

            } else {
                //未登录，跳转到登录页
                logout()
            }
        }
    }

    /**
     * 退出登录，跳转到登录页
     */
    private fun logout() {
        SPUtils.clearSPFromKey("yuelangame_userinfo")
        // Clearing the cache means the next read goes back to the now-empty storage.
        GlobalInfo.reset()
        val currentActivity = AppManager.getAppManager().currentActivity()
        //用户退出登录，删除微信授权记录
        ThirdLoginHelper(currentActivity).deleteWeChatAuth()
        currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
        AppManager.getAppManager().finishAllActivity()
    }
}
