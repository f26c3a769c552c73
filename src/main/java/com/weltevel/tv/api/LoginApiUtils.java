/*
 * Logs the device in against two sets of api hosts and keeps the results. getLoginInfoBean fetches
 * the app configuration from the UB hosts and stores its fields in MMKV. onVodBMLogin obtains the
 * BM token that FilterListApiUtils signs its BM requests with. The token is held in memory and in
 * MMKV; getBMToken reads the memory copy and falls back to MMKV, so it also works after a restart.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import com.weltevel.baselib.api.AESV2Utils;
import com.weltevel.baselib.api.ApiUtils;
import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.MD5Util;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.RSAUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.action.LoginAction;
import com.weltevel.tv.api.action.LoginInfoAction;
import com.weltevel.tv.api.bean.BaseResultBean;
import com.weltevel.tv.api.bean.LoginInfoBean;
import com.weltevel.tv.api.bean.TokenInfoBean;
import com.weltevel.tv.main.utils.VideoInfoUtils;
import com.weltevel.tv.utils.MMKVUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginApiUtils {

    private static final String LOGIN_TOKEN_INFO = "LOGIN_TOKEN_INFO";

    public static final String LOGIN_INFO_DATA_KEY = "CONFIG_INFO_DATA_KEY";
    public static final String PLAY_TOKEN_KEY = "PLAY_TOKEN_KEY";
    public static final String CUSTOMER_QR_URL_DATA_KEY = "return_qr";

    public static final String CUSTOMER_QR_2_URL_DATA_KEY = "return_qr2";
    public static final String CUSTOMER_QR_3_URL_DATA_KEY = "return_qr3";

    public static final String APP_ENABLE_KEY = "APP_ENABLE_KEY";
    public static final String DEVICE_TYPE_KEY = "DEVICE_TYPE_KEY";

    public static final String IFLYTEK_KEY = "IFLYTEK_KEY";

    private static TokenInfoBean mTokenInfoBean = null;

    /**
     * Runs the foreign-site probe first, which blocks this thread, then asks each UB host in
     * order. Results go to MMKV only after content was obtained, so a failed call leaves earlier
     * stored values in place.
     */
    public static LoginInfoBean getLoginInfoBean() throws Throwable {
        ForeignUrlUtils.setIsForeign();
        ArrayList<String> apiUrls = AppContext.getUbApiUrls();
        AppException resultException = new AppException(-10012, AppContext.getInstance().getString(R.string.network_not_connected));
        String loginResultContent = "";
        String loginResponseJsonString = "";
        for (int i = 0; i < apiUrls.size(); i++) {
            String baseUrl = apiUrls.get(i);
            String requestUrl = String.format("%s%s", baseUrl, ApiUtils.getULoginInfoUrl());
            try {
                LoginInfoAction loginAction = new LoginInfoAction();
                RequestBody requestParamBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), loginAction.getRequestParamStr());
                loginResponseJsonString = Networks.getInstance().getApi().post(requestUrl, requestParamBody).execute().body().string();
                if (TextUtils.isEmpty(loginResponseJsonString)) {
                    resultException = new AppException(-10020, "服務端返回數據為空");
                    continue;
                }
                BaseResultBean baseResultBean = JSON.parseObject(loginResponseJsonString, BaseResultBean.class);
                // A success with empty content still stops the loop and ends in the -10021 error
                // below. A failure from the server passes its own code and message into the
                // exception.
                if (baseResultBean.isSuccess()) {
                    loginResultContent = baseResultBean.getResultContent();
                    if (TextUtils.isEmpty(loginResultContent)) {
                        resultException = new AppException(-10021, "服務端返回數據解密出錯");
                    }
                } else {
                    resultException = new AppException(baseResultBean.code, baseResultBean.msg);
                }
                // any non-empty server answer ends the retry over the urls
                break;
            } catch (Throwable ex) {
                // A thrown exception does not stop the loop, so the next host is tried.
                resultException = new AppException(-10403, "LOGIN_NETWORK_DATA_PARSER_ERROR");
            }
        }

        // Empty content here covers every failure path: no hosts, all hosts throwing, or a server
        // error.
        if (TextUtils.isEmpty(loginResultContent)) {
            throw resultException;
        }

        // The whole raw response is stored here, not just the extracted content.
        MMKVUtil.setValue(LOGIN_INFO_DATA_KEY, loginResponseJsonString);

        LoginInfoBean loginInfoBean = JSON.parseObject(loginResultContent, LoginInfoBean.class);

        MMKVUtil.setValue(PLAY_TOKEN_KEY, loginInfoBean.token);

        MMKVUtil.setValue(CUSTOMER_QR_URL_DATA_KEY, loginInfoBean.app_service_qr);
        MMKVUtil.setValue(CUSTOMER_QR_2_URL_DATA_KEY, loginInfoBean.app_service_qr1);
        MMKVUtil.setValue(CUSTOMER_QR_3_URL_DATA_KEY, loginInfoBean.app_service_qr2);

        MMKVUtil.setValue(IFLYTEK_KEY, loginInfoBean.app_iflytek);

        MMKVUtil.setValue(APP_ENABLE_KEY, loginInfoBean.app_enable);

        MMKVUtil.setValue(DEVICE_TYPE_KEY, loginInfoBean.deviceType);

        return loginInfoBean;
    }

    /**
     * Logs in with the device MAC to get the BM token, after first calling
     * VideoInfoUtils.setVODUrls. It returns once a token is stored and otherwise throws the last
     * error, or -10022 when no host was tried.
     */
    public static void onVodBMLogin() throws Throwable {
        AppException resultException = new AppException(-10022, "登录失败！");
        VideoInfoUtils.setVODUrls();
        ArrayList<String> apiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < apiUrls.size(); i++) {
            String baseUrl = apiUrls.get(i);
            String requestUrl = String.format("%s%s", baseUrl, ApiUtils.getBMLoginUrl());
            try {
                LoginAction loginAction = new LoginAction(AppContext.getAppMac());
                RequestBody requestParamBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), loginAction.getRequestParamStr());
                String time = "" + System.currentTimeMillis();
                // sign plain text: -mac=<encoded mac>-time
                String plainSign = String.format("%s-mac=%s-%s", "", URLEncoder.encode(AppContext.getAppMac().toLowerCase(), "UTF-8"), time);
                String sign = MD5Util.MD5(plainSign.toLowerCase());
                String responseData = Networks.getInstance().getApi().post(requestUrl, time, sign, requestParamBody).execute().body().string();

                if (TextUtils.isEmpty(responseData)) {
                    resultException = new AppException(-10020, "服務端返回數據為空");
                    continue;
                }

                // Same layout as the filter responses: the data comes before the dot and the
                // RSA-encrypted key after it.
                String[] encryptedParts = responseData.split("\\.");
                String encryptedKey = encryptedParts[1];
                String encryptedData = encryptedParts[0];

                //解析key得到AES密钥
                String aesKeyDate = RSAUtils.decryptByPrivateKey(encryptedKey);
                //AES解密data数据
                String plainContent = AESV2Utils.aesDecrypt(aesKeyDate, encryptedData);

                JSONObject responseBodyJson = new JSONObject(plainContent);

                // The token field holds a JSON text of its own, which setBMTokenInfo parses as a
                // TokenInfoBean. getJSONObject throws when data is missing, which ends in -10403.
                String loginResponseJsonString = responseBodyJson.getJSONObject("data").optString("token");
                if (TextUtils.isEmpty(loginResponseJsonString)) {
                    resultException = new AppException(-10021, "服務端返回數據解密出錯");
                } else {
                    setBMTokenInfo(loginResponseJsonString);
                    return;
                }
            } catch (Throwable ex) {
                resultException = new AppException(-10403, "LOGIN_NETWORK_DATA_PARSER_ERROR");
            }
        }
        throw resultException;
    }

    /**
     * If parsing throws, nothing is stored, and the previous memory and MMKV values stay in place.
     */
    private static void setBMTokenInfo(String content) {
        try {
            mTokenInfoBean = JSON.parseObject(content, TokenInfoBean.class);
            MMKVUtil.setValue(LOGIN_TOKEN_INFO, content);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads from MMKV only while mTokenInfoBean is null, so after setBMTokenInfo the fresh
     * in-memory bean is used.
     */
    private static TokenInfoBean getBMTokenInfo() {
        try {
            if (mTokenInfoBean == null) {
                mTokenInfoBean = JSON.parseObject((String) MMKVUtil.getValue(LOGIN_TOKEN_INFO, ""), TokenInfoBean.class);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return mTokenInfoBean;
    }

    /**
     * When no token info is available, the field access throws and is caught, so "" is returned;
     * the signs in FilterListApiUtils are then built from an empty token.
     */
    public static String getBMToken() {
        String token = "";
        try {
            token = getBMTokenInfo().token;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return token;
    }

    /**
     * Uses the same fallback as getBMToken and gives 0 when no token info is loaded.
     */
    private static long getBMTokenTime() {
        long expiredTime = 0;
        try {
            expiredTime = getBMTokenInfo().expired_time;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return expiredTime;
    }

}
