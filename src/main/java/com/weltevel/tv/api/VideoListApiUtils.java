/*
 * Requests video lists: keyword search, filtered listing, hot, latest or updated lists, and a rank
 * list. Every request walks the base URLs from AppContext.getBmApiUrls in order, signs the token,
 * parameters and timestamp with MD5, posts a form body and decrypts a dot-separated reply
 * (RSA-encrypted AES key after the dot, AES data before it) into VideoListBean. Both public
 * getVideoList overloads funnel into the private ten-argument one, the only path that uses
 * TEMP_VIDEO_LIST_DATA. The hot/latest/update and rank methods always go to the network and copy a
 * type-specific list into a common field before returning.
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
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.action.BaseAction;
import com.weltevel.tv.api.action.VideoListAction;
import com.weltevel.tv.api.action.VideoRankAction;
import com.weltevel.tv.api.action.VideoRankListAction;
import com.weltevel.tv.api.bean.VideoListBean;
import com.weltevel.tv.main.bean.KeyboardBean;
import com.weltevel.tv.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class VideoListApiUtils {

    /**
     * Cache from the signed text without its timestamp (token plus parameters) to the raw
     * encrypted reply. Entries are added only after a reply decodes with error 0 and nothing here
     * removes them; because the token is part of the key, a new token never matches older entries.
     */
    public static ArrayMap<String, String> TEMP_VIDEO_LIST_DATA = new ArrayMap<>();

    /**
     * Search entry point. Each KeyboardBean's showStr is replaced by its valueStr in list order,
     * so a later pair also sees text produced by earlier ones. The result is lowercased and sent
     * as the keyword with sub-category -1, hd 0 and no other filters. When searchStr is empty,
     * keyboardList is not read.
     */
    public static VideoListBean getVideoList(int actionPage, long actionCategoryId, String searchStr, ArrayList<KeyboardBean> keyboardList) throws Throwable {
        String str;
        if (!TextUtils.isEmpty(searchStr)) {
            str = searchStr;
            //将键盘显示字符替换为对应的取值
            for (int i = 0; i < keyboardList.size(); i++) {
                KeyboardBean keyboardBean = keyboardList.get(i);
                // Example: with pairs ("1","a") then ("a","b"), input "1" becomes "a" and then
                // "b".
                str = str.replace(keyboardBean.showStr,keyboardBean.valueStr);
            }
        } else {
            // A null searchStr keeps str null, so toLowerCase below throws NullPointerException
            // before any request is made.
            str = searchStr;
        }
        String actionKeyword = str.toLowerCase();
        StringUtils.isLetter(str);

        // Arguments are category, sub-category, region, year, keyword, pinyin, tag, mosaic, hd,
        // page, so the search text goes into the keyword slot.
        return getVideoList(actionCategoryId, -1, "", "", actionKeyword, "", "", "", 0, actionPage);
    }

    /**
     * Filter listing without keyword or pinyin; tag and mosaic are passed through and signed as
     * given.
     */
    public static VideoListBean getVideoList(long actionCategoryId, long actionSubCategoryId, String actionRegion, String actionYear, String actionTag, String actionMosaic, int hd, int actionPage) throws Throwable {
        return getVideoList(actionCategoryId, actionSubCategoryId, actionRegion, actionYear, "", "", actionTag, actionMosaic, hd, actionPage);
    }

    /**
     * actionKeyword and actionPinyin must be non-null because replaceAll is called on them; the
     * other strings are tested with TextUtils.isEmpty, so null there just omits the parameter from
     * the signed text.
     */
    private static VideoListBean getVideoList(long actionCategoryId, long actionSubCategoryId, String actionRegion, String actionYear, String actionKeyword, String actionPinyin, String actionTag, String actionMosaic, int hd, int actionPage) throws Throwable {
        AppException outExp = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));
        //去除空格
        actionKeyword = actionKeyword.replaceAll(" ", "");
        actionPinyin = actionPinyin.replaceAll(" ", "");
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoListUrl());
            try {
                //封装需要请求的参数
                VideoListAction videoListAction = new VideoListAction(actionCategoryId, actionSubCategoryId, actionRegion, actionYear, actionKeyword, actionPinyin, actionTag, actionMosaic, hd, actionPage);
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
                // Parameters are signed in alphabetical order of name: category_id, hd, keyword,
                // mosaic, not_mac, page, pagesize, parent_category_id, pinyin, region, tag, year.
                // Those before page end with "&"; those after pagesize start with "&".
                headStringSrc.append(bmToken);
                headStringSrc.append("-");
                // A sub-category of -1 omits it; any other value is signed under the name
                // category_id.
                if(actionSubCategoryId != -1)
                {
                    headStringSrc.append("category_id=");
                    headStringSrc.append(actionSubCategoryId);
                    headStringSrc.append("&");
                }
                // hd 0 is left out of the signed text; any other value is signed as is.
                if(hd != 0)
                {
                    headStringSrc.append("hd=");
                    headStringSrc.append(hd);
                    headStringSrc.append("&");
                }
                if (!TextUtils.isEmpty(actionKeyword)) {
                    // Lowercased, then URL-encoded as UTF-8, e.g. "AB" signs as "keyword=ab&";
                    // spaces were already removed above.
                    String keyword = URLEncoder.encode(actionKeyword.toLowerCase(),"UTF-8");
                    headStringSrc.append("keyword=");
                    headStringSrc.append(keyword);
                    headStringSrc.append("&");
                }
                if (!TextUtils.isEmpty(actionMosaic)) {
                    String mosaic = URLEncoder.encode(actionMosaic.toLowerCase(),"UTF-8");
                    headStringSrc.append("mosaic=");
                    headStringSrc.append(mosaic);
                    headStringSrc.append("&");
                }
                if (isFilterMac == 1) {
                    headStringSrc.append("not_mac=");
                    headStringSrc.append(isFilterMac);
                    headStringSrc.append("&");
                }
                headStringSrc.append("page=");
                headStringSrc.append(actionPage);
                headStringSrc.append("&");
                headStringSrc.append("pagesize=");
                headStringSrc.append(BaseAction.PAGE_SIZE);
                // parent_category_id comes from the built action, not from an argument, and -1
                // leaves it out.
                if(videoListAction.parent_category_id != -1)
                {
                    headStringSrc.append("&");
                    headStringSrc.append("parent_category_id=");
                    headStringSrc.append(videoListAction.parent_category_id);
                }
                // The separator goes in only when both parent_category_id and pinyin were
                // appended.
                if(videoListAction.parent_category_id != -1 && !TextUtils.isEmpty(actionPinyin))
                {
                    headStringSrc.append("&");
                }
                if (!TextUtils.isEmpty(actionPinyin)) {
                    headStringSrc.append("pinyin=");
                    // Pinyin is lowercased but, unlike keyword, mosaic, region, tag and year, not
                    // URL-encoded.
                    headStringSrc.append(actionPinyin.toLowerCase());
                }

                // Region, tag and year each follow the same rule: signed only when non-empty,
                // lowercased, URL-encoded as UTF-8 and prefixed with "&".
                if(!TextUtils.isEmpty(actionRegion))
                {
                    String region = URLEncoder.encode(actionRegion.toLowerCase(),"UTF-8");
                    headStringSrc.append("&");
                    headStringSrc.append("region=");
                    headStringSrc.append(region);
                }

                if(!TextUtils.isEmpty(actionTag))
                {
                    String tag = URLEncoder.encode(actionTag.toLowerCase(),"UTF-8");
                    headStringSrc.append("&");
                    headStringSrc.append("tag=");
                    headStringSrc.append(tag);
                }

                if(!TextUtils.isEmpty(actionYear))
                {
                    String year = URLEncoder.encode(actionYear.toLowerCase(),"UTF-8");
                    headStringSrc.append("&");
                    headStringSrc.append("year=");
                    headStringSrc.append(year);
                }

                //不带时间戳参数
                String key = headStringSrc.toString();
                headStringSrc.append("-");
                headStringSrc.append(timeStamp);
                //生成MD5加密的请求头signature
                String headSignatureMD5 = MD5Util.MD5(headStringSrc.toString().toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", headSignatureMD5));

                // A cache hit skips the post, but the signature is still built and the cached
                // reply is decrypted and parsed again. The key holds no base URL, so an entry
                // stored after a reply from one URL is also used when the loop is on any other
                // URL.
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
                        // Stored only after error 0, so failed or empty replies are retried on the
                        // next call.
                        TEMP_VIDEO_LIST_DATA.put(key,sourceData);
                        return serverBean.data;
                    } else {
                        // Unlike the other methods, this message is fixed and does not include the
                        // server's message or error code.
                        outExp = new AppException(-10021, "服務端返回數據解密出錯");
                    }
                } else {
                    outExp = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable ex) {
                // Any Throwable in this attempt is wrapped and the loop moves to the next URL; the
                // last one is thrown after the loop.
                outExp = AppException.network(ex);
            }
        }
        throw outExp;
    }

    /**
     * type 1 requests the hot list, type 2 the latest list, and any other value the update list.
     * This path neither reads nor fills the cache.
     */
    public static VideoListBean getVideoListByType(long actionCategoryId,long type, int actionPage) throws Throwable {
        AppException outExp = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl;
            if(type == 1)
            {
                nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoHotListUrl());
            }else if(type == 2)
            {
                nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoLatestListUrl());
            }else
            {
                nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoUpdateListUrl());
            }

            try {
                //封装需要请求的参数
                VideoRankListAction videoListAction = new VideoRankListAction(actionCategoryId,-1, actionPage);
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
                // Example: token "ab", page 2, parent category 3, timestamp 1000 and no MAC
                // filtering give "ab-page=2&pagesize=P&parent_category_id=3-1000", with P the
                // value of BaseAction.PAGE_SIZE; parent_category_id is always signed here, even
                // when it is -1.
                if (isFilterMac == 1) {
                    headStringSrc.append("not_mac=");
                    headStringSrc.append(isFilterMac);
                    headStringSrc.append("&");
                }
                headStringSrc.append("page=");
                headStringSrc.append(actionPage);
                headStringSrc.append("&");
                headStringSrc.append("pagesize=");
                headStringSrc.append(BaseAction.PAGE_SIZE);
                headStringSrc.append("&");
                headStringSrc.append("parent_category_id=");
                headStringSrc.append(videoListAction.parent_category_id);
                headStringSrc.append("-");
                headStringSrc.append(timeStamp);
                //生成MD5加密的请求头signature
                String headSignatureMD5 = MD5Util.MD5(headStringSrc.toString().toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", headSignatureMD5));

                //执行请求
                String sourceData = Networks.getInstance().getApi().post(nowRequestUrl, bmToken, timeStamp, headSignatureMD5,requestBody).execute().body().string();
                if (!TextUtils.isEmpty(sourceData)) {
                    String[] encString = sourceData.split("\\.");
                    String deviceAESKey = RSAUtils.decryptByPrivateKey(encString[1]);
                    String encryptedData = encString[0];
                    //解析数据
                    String results = AESV2Utils.aesDecrypt(deviceAESKey, encryptedData);
                    JSONObject resultsJSONObject = new JSONObject(results);
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", resultsJSONObject.toString()));
                    VideoListBean serverBean = JSON.parseObject(resultsJSONObject.toString(), VideoListBean.class);
                    if (serverBean.error == 0) {
                        // Copies the type-specific list into video_list so callers read one field;
                        // type 2 and every other type besides 1 read video_latest_list.
                        if(type == 1)
                        {
                            serverBean.data.video_list = serverBean.data.video_hot_list;
                        }else if(type == 2)
                        {
                            serverBean.data.video_list = serverBean.data.video_latest_list;
                        }else
                        {
                            serverBean.data.video_list = serverBean.data.video_latest_list;
                        }
                        return serverBean.data;
                    } else {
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



    /**
     * Always requests the category stored in FilterListApiUtils.CATEGORY_ID_LIST under
     * FilterListApiUtils.MOVIE, for the given page.
     */
    public static VideoListBean getVideoRankList(int actionPage) throws Throwable {
        AppException outExp = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));
        // 依次使用各域名请求数据，直到其中一个请求成功
        ArrayList<String> bmApiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < bmApiUrls.size(); i++) {
            String nowRequestUrl = String.format("%s%s", bmApiUrls.get(i), ApiUtils.getBMVideoRankListUrl());
            try {
                //封装需要请求的参数
                VideoRankAction videoListAction = new VideoRankAction(FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.MOVIE), actionPage);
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
                // hd is always signed as 1 here, whatever the action puts in the body.
                headStringSrc.append("hd=");
                headStringSrc.append(1);
                headStringSrc.append("&");
                if (isFilterMac == 1) {
                    headStringSrc.append("not_mac=");
                    headStringSrc.append(isFilterMac);
                    headStringSrc.append("&");
                }
                headStringSrc.append("page=");
                headStringSrc.append(actionPage);
                headStringSrc.append("&");
                headStringSrc.append("pagesize=");
                headStringSrc.append(BaseAction.PAGE_SIZE);
                headStringSrc.append("&");
                headStringSrc.append("parent_category_id=");
                headStringSrc.append(videoListAction.parent_category_id);
                headStringSrc.append("-");
                headStringSrc.append(timeStamp);
                //生成MD5加密的请求头signature
                String headSignatureMD5 = MD5Util.MD5(headStringSrc.toString().toLowerCase());
                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", headSignatureMD5));
                //执行请求
                String sourceData = Networks.getInstance().getApi().post(nowRequestUrl, bmToken, timeStamp, headSignatureMD5,requestBody).execute().body().string();
                if (!TextUtils.isEmpty(sourceData)) {
                    String[] encString = sourceData.split("\\.");
                    String deviceAESKey = RSAUtils.decryptByPrivateKey(encString[1]);
                    String encryptedData = encString[0];
                    //解析数据
                    String results = AESV2Utils.aesDecrypt(deviceAESKey, encryptedData);
                    JSONObject resultsJSONObject = new JSONObject(results);
                    LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", resultsJSONObject.toString()));
                    VideoListBean serverBean = JSON.parseObject(resultsJSONObject.toString(), VideoListBean.class);
                    if (serverBean.error == 0) {

                        // The rank list is filled from video_latest_list before the data is
                        // returned.
                        serverBean.data.video_rank_list = serverBean.data.video_latest_list;

                        return serverBean.data;
                    } else {
                        String message = String.format("%s(%s)", serverBean.message, serverBean.error);
                        outExp = new AppException(-10021, message);
                    }
                } else {
                    outExp = new AppException(-10020, "服務端返回數據為空");
                }
            } catch (Throwable ex) {
                // Any failure is wrapped and the next URL is tried; after the loop, the last
                // recorded exception is thrown.
                outExp = AppException.network(ex);
            }
        }
        throw outExp;
    }
}
