/*
 * Lazily builds one OkHttp client and one Retrofit proxy for NetworksApi behind double-checked
 * locking, and hands the same proxy to every caller.
 */
package com.weltevel.baselib.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 网络请求单例。所有请求都传完整地址，baseUrl 只是 Retrofit 要求的占位。
 * 调用处都在子线程中同步 execute()。
 */
public class Networks {

    private static volatile Networks instance;

    private final NetworksApi api;

    private Networks() {
        // A connect waits up to 10 s, and reads and writes wait up to 15 s each.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // No converter is added, so calls return a raw ResponseBody; a full address passed through
        // @Url replaces this base.
        api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1/")
                .client(client)
                .build()
                .create(NetworksApi.class);
    }

    public static Networks getInstance() {
        if (instance == null) {
            synchronized (Networks.class) {
                if (instance == null) {
                    instance = new Networks();
                }
            }
        }
        return instance;
    }

    public NetworksApi getApi() {
        return api;
    }
}
