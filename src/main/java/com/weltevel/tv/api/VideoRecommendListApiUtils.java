/*
 * Fetches videos recommended alongside a given video. The tag is stripped of special characters by
 * PatternUtils.regReplace, then each base URL from AppContext.getBmApiUrls is tried in order. Each
 * attempt signs category, tag, MAC filter and parent category with the token and timestamp, posts
 * a form body from VideoRecommendListAction and decrypts the dot-separated reply with RSA and AES.
 * A static cache keyed by the signed text without timestamp lets a repeated query skip the
 * network. Only video_recommend_list from the parsed VideoListBean is returned.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.weltevel.baselib.api.AESV2Utils;
import com.weltevel.baselib.api.ApiUtils;
import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.api.MD5Util;
import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.RSAUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.baselib.utils.PatternUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.action.VideoRecommendListAction;
import com.weltevel.tv.api.bean.VideoBean;
import com.weltevel.tv.api.bean.VideoListBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class VideoRecommendListApiUtils {

    /**
     * Its own map, separate from the one in VideoListApiUtils, from signed text without timestamp
     * to the raw encrypted reply; filled only on error 0 and never cleared here.
     */
    public static ArrayMap<String, String> TEMP_VIDEO_LIST_DATA = new ArrayMap<>();

    /**
     * id goes only into the action and the request body, not into the signed text or the cache
     * key.
     */
    public static List<VideoBean> getVideoList(long id, Long category_id,String tag)
            throws Throwable {
        //去除标签内的特殊字符
        tag = PatternUtils.regReplace(tag);
        // Thrown as is when there are no base URLs to try.
        AppException outExp = new AppException(-10023,
                AppContext.getInstance().getString(R.string.network_not_connected));
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoRecommendListUrl());
            try {
                //封装需要请求的参数
                VideoRecommendListAction videoListAction = new VideoRecommendListAction(id,category_id,tag);
                //封装请求参数表单
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                        videoListAction.getVideoListRequestParamStr());
                //获取AppID的Token
                String bmToken = LoginApiUtils.getBMToken();
                //获取时间戳
                String timeStamp = "" + System.currentTimeMillis();
                //是否过滤MAC
                int isFilterMac = AppContext.isNotMineMac();
                //生成请求头明文
                StringBuffer headStringSrc = new StringBuffer();
                headStringSrc.append(bmToken);
                headStringSrc.append("-");
                headStringSrc.append("category_id=");
                // category_id is a Long, so a null value is appended as the text "null" instead of
                // throwing.
                headStringSrc.append(category_id);
                headStringSrc.append("&");
                // The tag is signed under the name keyword, lowercased and URL-encoded as UTF-8.
                // Example key with an empty tag and MAC filtering:
                // "ab-category_id=4&not_mac=1&parent_category_id=3".
                if (!TextUtils.isEmpty(tag)) {
                    String keyword = URLEncoder.encode(tag.toLowerCase(), "UTF-8");
                    headStringSrc.append("keyword=");
                    headStringSrc.append(keyword);
                    headStringSrc.append("&");

                }
                if (isFilterMac == 1) {
                    headStringSrc.append("not_mac=");
                    headStringSrc.append(isFilterMac);
                    headStringSrc.append("&");
                }
                headStringSrc.append("parent_category_id=");
                // Always signed, with the value read back from the built action.
                headStringSrc.append(videoListAction.parent_category_id);
                //不带时间戳参数
                String key = headStringSrc.toString();
                headStringSrc.append("-");
                headStringSrc.append(timeStamp);
                //生成MD5加密的请求头signature
                String headSignatureMD5 = MD5Util.MD5(headStringSrc.toString().toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", headSignatureMD5));

                // A hit skips the post but is still decrypted and parsed; the key holds no base
                // URL, so an entry stored after a reply from one URL is also used when the loop is
                // on any other URL.
                String sourceData = TEMP_VIDEO_LIST_DATA.get(key);
                if(TextUtils.isEmpty(sourceData))
                {
                    sourceData = Networks.getInstance().getApi().post(nowRequestUrl, bmToken, timeStamp, headSignatureMD5,requestBody).execute().body().string();
                }

                if (!TextUtils.isEmpty(sourceData)) {
                    String[] encString = sourceData.split("\\.");
                    String deviceAESKey = RSAUtils.decryptByPrivateKey(encString[1]);
                    String encryptedData = encString[0];
                    String results = AESV2Utils.aesDecrypt(deviceAESKey, encryptedData);
                    JSONObject resultsJSONObject = new JSONObject(results);
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", resultsJSONObject.toString()));
                    VideoListBean serverBean = JSON.parseObject(resultsJSONObject.toString(), VideoListBean.class);
                    if (serverBean.error == 0) {
                        // Only successful replies are cached, so errors are retried on later
                        // calls.
                        TEMP_VIDEO_LIST_DATA.put(key,sourceData);
                        return serverBean.data.video_recommend_list;
                    } else {
                        String message = String.format("%s(%s)", serverBean.message, serverBean.error);
                        outExp = new AppException(-10021, message);
                    }
                } else {
                    outExp = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable ex) {
                // Any failure in this attempt is wrapped and the next URL is tried.
                outExp = AppException.network(ex);
            }
        }
        // Reached only when every URL failed or none were configured.
        throw outExp;
    }

}
