/*
 * Requests one episode's play address from each BM host in turn, signing the call with the device
 * token, a timestamp and an MD5 of both together with the parameters in name order. The reply is
 * split into an AES part and an RSA-encrypted key, decrypted, and parsed into VideoSourceBean. On
 * error 0 the URL is passed through P2pUtils.parseStreamUrl and returned; otherwise the last
 * host's failure is thrown.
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
import com.weltevel.tv.api.action.VideoSourceAction;
import com.weltevel.tv.api.bean.VideoSourceBean;
import com.weltevel.tv.utils.P2pUtils;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Fetches the play URL of one episode on one route, trying each API host from
 * AppContext.getBmApiUrls() in order and returning the first answer whose error is 0, through
 * P2pUtils (the P2P engine when the settings turn it on).
 */
public class VideoSourceApiUtils {

    /**
     * 获取分集播放地址
     *
     * @param videoId    视频id
     * @param fragmentId 分集id
     * @param hdIndex    线路（1~4）
     */
    public static String getVideoSource(long videoId, long fragmentId, int hdIndex) throws Throwable {
        // Thrown as is when the host list is empty; each failed host below replaces it, so the
        // exception thrown at the end describes the last host tried.
        AppException outExp = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoSourceUrl());
            try {
                //封装需要请求的参数
                VideoSourceAction videoSourceAction = new VideoSourceAction(videoId, fragmentId, hdIndex);
                //封装请求参数表单
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                        videoSourceAction.getRequestParamStr());
                //获取AppID的Token
                String bmToken = LoginApiUtils.getBMToken();
                //获取时间戳
                String timeStamp = "" + System.currentTimeMillis();
                //是否过滤MAC
                int isFilterMac = AppContext.isNotMineMac();
                //生成请求头明文: token-fragment_id=..&hd=..&id=..[&not_mac=1]-timestamp
                StringBuffer headStringSrc = new StringBuffer();
                headStringSrc.append(bmToken);
                headStringSrc.append("-");
                headStringSrc.append("fragment_id=");
                headStringSrc.append(fragmentId);
                headStringSrc.append("&");
                headStringSrc.append("hd=");
                headStringSrc.append(hdIndex);
                headStringSrc.append("&");
                headStringSrc.append("id=");
                headStringSrc.append(videoId);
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
                if (!TextUtils.isEmpty(sourceData)) {
                    // "<AES data>.<RSA-encrypted AES key>"
                    String[] encString = sourceData.split("\\.");
                    String deviceAESKey = RSAUtils.decryptByPrivateKey(encString[1]);
                    String encryptedData = encString[0];
                    // The RSA result is the AES key, and the two-argument aesDecrypt uses it as
                    // the IV as well.
                    String results = AESV2Utils.aesDecrypt(deviceAESKey, encryptedData);
                    JSONObject resultsJSONObject = new JSONObject(results);
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", resultsJSONObject.toString()));
                    VideoSourceBean serverBean = JSON.parseObject(resultsJSONObject.toString(), VideoSourceBean.class);
                    // The first host that answers with error 0 ends the loop, and later hosts are
                    // not asked.
                    if (serverBean.error == 0) {
                        return P2pUtils.parseStreamUrl(serverBean.data.video_soruce.url);
                    } else {
                        // The server's message and error code are shown as "message(error)" under
                        // the client code -10021.
                        String message = String.format("%s(%s)", serverBean.message, serverBean.error);
                        outExp = new AppException(-10021, message);
                    }
                } else {
                    outExp = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable ex) {
                outExp = AppException.network(ex);
            }
        }
        throw outExp;
    }

}
