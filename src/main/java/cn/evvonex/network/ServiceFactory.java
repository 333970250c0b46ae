/*
 * Builds the one Retrofit-backed ApiService on first use and returns it after that. The base URL
 * comes from the api_base_url string resource. Replies are parsed with CommonUtils' shared Gson
 * and returned as RxJava 2 Observables.
 */
package cn.evvonex.network;

import cn.evvonex.R;
import cn.evvonex.utils.CommonUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {
    private static ApiService sApiService;

    public static synchronized ApiService getApiService() {
        // Needs CommonUtils.init to have run already, because both the resource lookup and the
        // Gson instance come from there.
        if (sApiService == null) {
            sApiService = new Retrofit.Builder()
                    .baseUrl(CommonUtils.getResource().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create(CommonUtils.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return sApiService;
    }
}
