/*
 * Requests a device invite code from the BM API, trying each configured base URL in order. For
 * every URL it builds a form body from brand, MAC, model and a hashed serial. It signs the request
 * with an MD5 over the BM token, the lowercased URL-encoded fields and a timestamp, posts it, then
 * decrypts the reply. A decoded success returns the code at once, and a server-reported error
 * stops the loop. Empty replies and exceptions move on to the next URL, and the last recorded
 * failure is thrown.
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
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.action.AppRegisterAction;
import com.weltevel.tv.api.bean.InviteCodeBean;
import com.weltevel.tv.utils.AppUtils;
import com.weltevel.tv.utils.DeviceConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Api Requests for App RegisterMac、GetInviteCode
 * 此 Utils 类中针对不用 Api Url 不可使用通用方法。
 */

public class AppRegisterApiUtils {

    //-------------------------Invite Code------------------------

    public static String getInviteCode() throws Throwable {
        // Default failure, thrown unchanged when the BM URL list is empty.
        String message = AppContext.getInstance().getString(R.string.network_not_connected);
        AppException exception = new AppException(-10023, message);
        ArrayList<String> apiUrls = AppContext.getBmApiUrls(); //Bm Api
        for (int i = 0; i < apiUrls.size(); ++i) {
            // Base URL and path are concatenated directly, with no separator added between them.
            String url = String.format("%s%s", apiUrls.get(i), ApiUtils.getBMInviteCodeUrl());
            try {
                // Spaces are stripped once here, so the form body, the serial hash and the
                // signature all use identical brand and model values.
                String brand = AppContext.getAppBrand().replaceAll(" ", "");
                String mac = AppContext.getAppMac();//Mac
                String model = AppContext.getAppModel().replaceAll(" ", ""); //Model
                // serial starts empty, so the isEmpty check always falls back to
                // DeviceConfiguration.getRealMac().
                String serial = "";
                //Serial Number
                if (TextUtils.isEmpty(serial)) serial = new DeviceConfiguration().getRealMac();
                // The sent serial is the calcMD5Lim2 digest of MAC, model, brand and a fixed
                // suffix, not the raw MAC.
                serial = AppUtils.calcMD5Lim2(serial + model + brand + "lch");

                //请求处理及分析(注意：Form表单提交模式)
                AppRegisterAction action = new AppRegisterAction(mac, brand, model, serial);
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                        action.getRequestParamStr()
                );

                // Token and timestamp go into the request and into the signature, so both must be
                // the same values used below.
                String bmToken = LoginApiUtils.getBMToken();
                String timestamp = String.valueOf(System.currentTimeMillis());
                // sign = md5(<bm_oauth_token>-brand=<brand>&mac=<mac>&model=<model>&sn=<sn>-<timestamp>)
                String signWord = new StringBuffer().append(bmToken)
                        .append("-").append("brand=")
                        .append(URLEncoder.encode(brand.toLowerCase(), "UTF-8")).append("&").append("mac=")
                        .append(URLEncoder.encode(mac.toLowerCase(), "UTF-8")).append("&").append("model=")
                        .append(URLEncoder.encode(model.toLowerCase(), "UTF-8")).append("&").append("sn=")
                        .append(URLEncoder.encode(serial.toLowerCase(), "UTF-8"))
                        .append("-").append(timestamp).toString();
                // The whole sign string is lowercased again before hashing, so the token and
                // timestamp are also hashed in lowercase; a brand "ABC" contributes "brand=abc".
                String sign = MD5Util.MD5(signWord.toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", sign));

                // A null body, a transport error or any later decryption or parsing error falls
                // into the catch below. It is recorded via AppException.network, and the loop
                // tries the next URL.
                ResponseBody body = Networks.getInstance().getApi()
                        .post(url, bmToken, timestamp, sign, requestBody).execute().body();
                //网络请求返回后，执行Json数据的解密操作
                String result = body.string();
                // Reply format is ciphertext "." encrypted key. A reply without a dot makes
                // split[1] throw, which is handled like any other failure of this URL.
                if (!TextUtils.isEmpty(result)) {
                    /* 解密处理过程:
                     * 1-解密的时候，安卓端拿到返回的字符串，使用"."字符分割开
                     * 2-分割后的字符为两部分，第一部分为原始Json部分，第二部分为AES密钥部分
                     * 3-先解密第二部分（使用私钥和算法RSA），解密之后得到AES的key
                     * 4-使用解密得到的key值和算法AES来对数据进行解密
                     * 5-解密完成得到 json 明文数据
                     */
                    String[] split = result.split("\\.");
                    //先解密秘钥部分
                    String keyStr = RSAUtils.decryptByPrivateKey(split[1]);
                    //再通过解密后的秘钥对原始数据进行解密操作
                    String json = AESV2Utils.aesDecrypt(keyStr, split[0]);
                    // Round-tripping through JSONObject makes the decrypted text fail here unless
                    // it is a JSON object.
                    JSONObject object = new JSONObject(json);
                    json = object.toString();
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", json));

                    InviteCodeBean inviteCode = JSON.parseObject(json, InviteCodeBean.class);
                    // error 0 means success; any other code is a server-side rejection.
                    if (inviteCode.error == 0)
                        return inviteCode.data.invitation_code;
                    else {
                        String errmsg = String.format("%s(%s)", inviteCode.message, inviteCode.error);
                        exception = new AppException(-10021, errmsg);
                        // Breaking ends the retries, so the remaining URLs are not tried and this
                        // server error is what gets thrown.
                        break;
                    }
                } else {
                    // An empty reply is recorded, but the loop continues with the next URL.
                    exception = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable e) {
                exception = AppException.network(e);
            }
        }
        // Reached after every URL failed or after a break; carries the most recently recorded
        // failure.
        throw exception;
    }

}
