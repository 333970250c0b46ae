/*
 * Declares the server calls for Retrofit. Each returns an RxJava Observable that makes the request
 * only when subscribed, as in BaseTitleActivity.addDisposable. Paths are relative to the base URL
 * that ServiceFactory sets. The form-encoded login calls all send the device uuid and a platform
 * value, and the replies parse into CaptchaBean or UserBean.
 */
package cn.evvonex.network;

import java.util.Map;

import cn.evvonex.bean.CaptchaBean;
import cn.evvonex.bean.UserBean;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Both captcha calls send a GET to "captcha" with the phone as a query parameter.
     */
    @GET("captcha")
    Observable<CaptchaBean> getCaptcha(@Query("phone") String phone);

    @GET("captcha")
    Observable<CaptchaBean> getaliyunCaptcha(@Query("phone") String phone);

    /**
     * The map goes as the JSON request body, written by the Gson converter.
     */
    @POST("wechatLogin")
    Observable<UserBean> wechatLogin(@Body Map<String, Object> map);

    @FormUrlEncoded
    @POST("phoneLogin")
    Observable<UserBean> phoneNumberPasswordLogin(@Field("uuid") String uuid, @Field("platform") String platform,
                                                  @Field("phone") String phone, @Field("pwd") String pwd);

    @FormUrlEncoded
    @POST("touristLogin")
    Observable<UserBean> loginByTourist(@Field("uuid") String uuid, @Field("platform") String platform);

    @FormUrlEncoded
    @POST("captchaLogin")
    Observable<UserBean> loginByCaptcha(@Field("uuid") String uuid, @Field("platform") String platform,
                                        @Field("phone") String phone, @Field("captcha") String captcha);

    /**
     * Typed as Object, so the reply is not bound to a bean; BaseObserver still reads its code
     * field.
     */
    @FormUrlEncoded
    @POST("forceBindingPhone")
    Observable<Object> forceBindingPhone(@Field("installParam") String installParam);
}
