/*
 * Declares four raw-body calls to full addresses: a POST with no headers, a POST with timestamp
 * and signature headers, a POST that also sends the token, and a GET.
 */
package com.weltevel.baselib.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit 接口，地址均为完整地址（@Url）。表单内容由调用处拼好，以 RequestBody 提交。
 * BM 请求的签名信息放在请求头：bm_oauth_token / bm_timestamp / bm_sign。
 */
public interface NetworksApi {

    String HEADER_TOKEN = "bm_oauth_token";
    String HEADER_TIME = "bm_timestamp";
    String HEADER_SIGN = "bm_sign";

    /**
     * UB 登录配置，无签名
     */
    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body);

    /**
     * BM 设备登录，尚无 token
     */
    @POST
    Call<ResponseBody> post(@Url String url, @Header(HEADER_TIME) String time, @Header(HEADER_SIGN) String sign, @Body RequestBody body);

    /**
     * 其余 BM 请求
     */
    @POST
    Call<ResponseBody> post(@Url String url, @Header(HEADER_TOKEN) String token, @Header(HEADER_TIME) String time, @Header(HEADER_SIGN) String sign, @Body RequestBody body);

    /**
     * OSS 地址列表、VOD 配置
     */
    @GET
    Call<ResponseBody> get(@Url String url);
}
