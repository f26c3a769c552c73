/*
 * Fetches one video's details by id, trying each base URL from AppContext.getBmApiUrls in order
 * until one answers with a success. Each attempt builds a form body from VideoInfoAction, signs
 * the token, parameters and timestamp with MD5 and posts them with the token and timestamp. It
 * then splits the reply on a dot, RSA-decrypts the second part into an AES key and AES-decrypts
 * the first part into JSON for VideoInfoBean. A failed attempt only replaces the pending
 * exception, which is thrown once every URL has been tried.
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
import com.weltevel.tv.api.action.VideoInfoAction;
import com.weltevel.tv.api.bean.VideoInfoBean;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class VideoInfoApiUtils {

    /**
     * 获取视频详情
     *
     * @param id 视频id
     */
    public static VideoInfoBean getVideoInfo(long id) throws Throwable {
        // Thrown unchanged when the URL list is empty, because the loop then never runs.
        AppException outExp = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        // Each failed URL overwrites outExp, so the caller sees only the failure from the last URL
        // tried.
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoInfoUrl());
            try {
                //封装需要请求的参数
                VideoInfoAction videoInfoAction = new VideoInfoAction(id);
                //封装请求参数表单
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                        videoInfoAction.getVideoInfoRequestParamStr());
                //获取AppID的Token
                String bmToken = LoginApiUtils.getBMToken();
                //获取时间戳
                String timeStamp = "" + System.currentTimeMillis();
                //是否过滤MAC
                int isFilterMac = AppContext.isNotMineMac();
                //生成请求头明文
                StringBuffer headStringSrc = new StringBuffer();
                // Signed text is token, "-", params, "-", timestamp, lowercased as a whole before
                // MD5. Example: token "ab", id 7, timestamp 1000 gives "ab-id=7-1000", or
                // "ab-id=7&not_mac=1-1000" when filtering.
                headStringSrc.append(bmToken);
                headStringSrc.append("-");
                headStringSrc.append("id=");
                headStringSrc.append(id);
                // not_mac is signed only when isNotMineMac returns exactly 1; any other value
                // leaves it out of the signed text.
                if (isFilterMac == 1) {
                    headStringSrc.append("&");
                    headStringSrc.append("not_mac=");
                    headStringSrc.append(isFilterMac);
                }
                headStringSrc.append("-");
                headStringSrc.append(timeStamp);
                //生成MD5加密的请求头signature
                String headSignatureMD5 = MD5Util.MD5(headStringSrc.toString().toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", headSignatureMD5));

                //执行请求
                String sourceData = Networks.getInstance().getApi().post(nowRequestUrl, bmToken, timeStamp, headSignatureMD5, requestBody).execute().body().string();
                // An empty reply records -10020 and moves on to the next URL instead of stopping.
                if (!TextUtils.isEmpty(sourceData)) {
                    // The reply must look like "<AES data>.<RSA-encrypted key>"; with no dot,
                    // encString[1] throws and the catch below turns it into a network exception
                    // for this URL.
                    String[] encString = sourceData.split("\\.");
                    String deviceAESKey = RSAUtils.decryptByPrivateKey(encString[1]);
                    String encryptedData = encString[0];
                    String results = AESV2Utils.aesDecrypt(deviceAESKey, encryptedData);
                    JSONObject resultsJSONObject = new JSONObject(results);
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", resultsJSONObject.toString()));
                    VideoInfoBean serverBean = JSON.parseObject(resultsJSONObject.toString(), VideoInfoBean.class);
                    // Only error 0 counts as success; otherwise the server message and code are
                    // combined, e.g. message "bad id" with error 3 gives "bad id(3)".
                    if (serverBean.error == 0) {
                        return serverBean.data;
                    } else {
                        String message = String.format("%s(%s)", serverBean.message, serverBean.error);
                        outExp = new AppException(-10021, message);
                    }
                } else {
                    outExp = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable ex) {
                // Any Throwable here, from the network, decryption, JSON parsing or a missing
                // body, is wrapped and the loop tries the next URL.
                outExp = AppException.network(ex);
            }
        }
        throw outExp;
    }

}
