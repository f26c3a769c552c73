/*
 * Fetches the category list and the filter options from the api hosts, decrypts the answers and
 * keeps them in shared static lists that screens read to build filter rows. getCategoryList and
 * getFilterList each try the hosts in order and sign the request with the stored login token. Once
 * a raw response has produced data it is cached and reused, and if no host succeeds the last
 * failure is thrown. initFilterList must run after getCategoryList, since it picks child
 * categories from ALL_CATEGORY_LIST, and it clears ALL_FILTER_LIST, which getFilterList then
 * appends regions to. getFilterMainName maps an id back to a localized name through
 * CATEGORY_ID_LIST.
 */
package com.weltevel.tv.api;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.annimon.stream.Stream;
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
import com.weltevel.tv.api.action.FilterListAction;
import com.weltevel.tv.api.bean.FilterBean;
import com.weltevel.tv.api.bean.FilterListBean;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FilterListApiUtils {

    /**
     * Symbol values as found in each category's symbol field; getCategoryList records ids only for
     * the nine symbols listed here, and ALL is a local key that is always mapped to -1.
     */
    public static final String MOVIE = "movie";
    public static final String TVS = "drama";
    public static final String VARIETY = "variety";
    public static final String CARTOON = "animation";
    public static final String SPORT = "sports";
    public static final String DOCUMENTARY = "documentary";
    public static final String CANTONESE = "microfilm";
    public static final String CHILDREN = "children";
    public static final String VIP = "night";
    public static final String ALL = "ALL";

    /**
     * Maps a category symbol to its server id. It is never cleared, so a symbol missing from a
     * later response keeps its old id.
     */
    public static final ArrayMap<String, Long> CATEGORY_ID_LIST = new ArrayMap<>();
    /**
     * These lists share FilterBean objects, and initFilterList and getFilterList change isSelect
     * and searchType on them in place, so a change made through one list shows in the others.
     */
    public static final ArrayList<FilterBean> ALL_CATEGORY_LIST = new ArrayList<>();
    /**
     * The area, date, VIP type and mosaic rows each start with a -1 "all" entry added by
     * getFilterList; TYPE_FILTER_LIST gets its own from initFilterList.
     */
    public static final ArrayList<FilterBean> TYPE_FILTER_LIST = new ArrayList<>();
    public static final ArrayList<FilterBean> AREA_FILTER_LIST = new ArrayList<>();
    public static final ArrayList<FilterBean> DATE_FILTER_LIST = new ArrayList<>();
    public static final ArrayList<FilterBean> VIP_TYPE_FILTER_LIST = new ArrayList<>();
    public static final ArrayList<FilterBean> MOSAIC_FILTER_LIST = new ArrayList<>();
    public static final ArrayList<FilterBean> ALL_FILTER_LIST = new ArrayList<>();

    /**
     * Raw encrypted responses kept after the first load that yielded data. While one is non-empty,
     * the next call decrypts this text instead of posting again, so the server is only asked again
     * after it is reset to "".
     */
    public static String TEMP_CATEGORY_LIST_DATA = "";
    private static String TEMP_FILTER_LIST_DATA = "";

    /**
     * Loads categories into ALL_CATEGORY_LIST and CATEGORY_ID_LIST and returns on the first host
     * whose decrypted answer has error 0. Otherwise it throws the exception recorded for the last
     * host tried, or the not-connected one (-10023) when the url list is empty.
     */
    public static void getCategoryList() throws Throwable {

        AppException resultException = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));

        ArrayList<String> apiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < apiUrls.size(); i++) {
            String baseUrl = apiUrls.get(i);
            String requestUrl = String.format("%s%s", baseUrl, ApiUtils.getBMCategoryUrl());
            try {
                FilterListAction filterListAction = new FilterListAction();
                RequestBody requestParamBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), filterListAction.getFilterListRequestParamStr());
                String token = LoginApiUtils.getBMToken();
                String time = "" + System.currentTimeMillis();
                // sign plain text: token-[not_mac=1]-time
                int notMine = AppContext.isNotMineMac();
                // Example: with token "abc" and time "123", the text is "abc-not_mac=1-123" when
                // notMine is 1 and "abc--123" otherwise; with no stored token getBMToken yields
                // "", so the text starts with "-".
                StringBuilder signPlainStringBuild = new StringBuilder();
                signPlainStringBuild.append(token).append("-");
                if (notMine == 1)
                    signPlainStringBuild.append("not_mac=").append(notMine);
                signPlainStringBuild.append("-").append(time);

                // The MD5 is sent together with the token and time it was built from, so all three
                // come from this same attempt.
                String sign = MD5Util.MD5(signPlainStringBuild.toString());

                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", sign));

                // a previously cached response is reused instead of requesting again
                String responseData = TEMP_CATEGORY_LIST_DATA;
                if (TextUtils.isEmpty(responseData))
                    responseData = Networks.getInstance().getApi().post(requestUrl, token, time, sign, requestParamBody).execute().body().string();

                if (TextUtils.isEmpty(responseData)) {
                    resultException = new AppException(-10020, "服務端返回數據為空");
                    continue;
                }

                // The response has the form "<AES data>.<RSA-encrypted AES key>"; a response
                // without a dot makes encryptedParts[1] throw, which lands in the catch as -10403.
                String[] encryptedParts = responseData.split("\\.");
                String encryptedKey = encryptedParts[1];
                String encryptedData = encryptedParts[0];
                //解析key得到AES密钥
                String aesKeyDate = RSAUtils.decryptByPrivateKey(encryptedKey);
                //AES解密data数据
                String plainContent = AESV2Utils.aesDecrypt(aesKeyDate, encryptedData);
                // Parsing into a JSONObject and back to text makes a decrypted text that is not
                // JSON fail here, before it is mapped to FilterListBean.
                JSONObject responseBodyJson = new JSONObject(plainContent);

                String responseText = responseBodyJson.toString();

                LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", responseText));

                FilterListBean responseBean = JSON.parseObject(responseText, FilterListBean.class);
                // Error 0 marks success. Any other value records the server message with its code,
                // for example "bad token(3)", and the next host is tried.
                if (responseBean.error == 0) {
                    ALL_CATEGORY_LIST.clear();
                    ALL_CATEGORY_LIST.addAll(responseBean.data.category_list);
                    // Only a non-empty list is cached, so an empty success does not stop later
                    // calls from asking the server again.
                    if (ALL_CATEGORY_LIST.size() > 0) {
                        TEMP_CATEGORY_LIST_DATA = responseData;
                    }
                    CATEGORY_ID_LIST.put(ALL, -1L);
                    Stream.of(ALL_CATEGORY_LIST).forEach(filterBean -> {
                        // Only the nine known symbols get an entry. Other categories stay in
                        // ALL_CATEGORY_LIST, but getFilterMainName cannot name them.
                        switch (filterBean.symbol) {
                            case MOVIE:
                            case TVS:
                            case VARIETY:
                            case CARTOON:
                            case SPORT:
                            case DOCUMENTARY:
                            case CANTONESE:
                            case CHILDREN:
                            case VIP:
                                CATEGORY_ID_LIST.put(filterBean.symbol, filterBean.id);
                                break;
                            default:
                                break;
                        }
                    });
                    return;
                } else {
                    resultException = new AppException(-10021, String.format("%s(%s)", responseBean.message, responseBean.error));
                }

            } catch (Throwable ex) {
                // Every exception from signing, the request, decryption or parsing is reduced to
                // the same code, so the cause is not kept, and the loop continues with the next
                // host.
                resultException = new AppException(-10403, "LOGIN_NETWORK_DATA_PARSER_ERROR");
            }
        }
        throw resultException;
    }

    /**
     * Rebuilds the type row and the combined row for the category with id categoryId: it clears
     * all selections, then collects as children the categories whose pid equals that id. Example:
     * with categoryId 5 and two categories of pid 5 (ids 11 and 12), TYPE_FILTER_LIST becomes
     * [all, 11, 12].
     */
    public static void initFilterList(long categoryId) {

        // TYPE_FILTER_LIST is skipped here because it is rebuilt below; the other rows keep their
        // entries and only lose their selection.
        Stream.of(ALL_CATEGORY_LIST).forEach(filterBean -> filterBean.isSelect = false);
        Stream.of(AREA_FILTER_LIST).forEach(filterBean -> filterBean.isSelect = false);
        Stream.of(DATE_FILTER_LIST).forEach(filterBean -> filterBean.isSelect = false);
        Stream.of(VIP_TYPE_FILTER_LIST).forEach(filterBean -> filterBean.isSelect = false);
        Stream.of(MOSAIC_FILTER_LIST).forEach(filterBean -> filterBean.isSelect = false);

        TYPE_FILTER_LIST.clear();
        ALL_FILTER_LIST.clear();

        // A single "all" bean with id -1 heads TYPE_FILTER_LIST and, in the second branch,
        // ALL_FILTER_LIST too, so selecting it in one row shows in the other.
        FilterBean filterBean = new FilterBean(-1, AppContext.getInstance().getString(R.string.all));
        TYPE_FILTER_LIST.add(filterBean);

        // The branches differ in what fills ALL_FILTER_LIST: the first copies the current area
        // row, and the second uses fixed sort options followed by the child categories.
        if (TextUtils.equals("com.ubdata.hdvod", "com.ubdata.uvod")) {
            for (int i = 0; i < ALL_CATEGORY_LIST.size(); i++) {
                FilterBean myFilterBean = ALL_CATEGORY_LIST.get(i);
                // Children are marked with searchType 1 in place, so the beans in
                // ALL_CATEGORY_LIST change too; a categoryId that no child points to leaves only
                // the "all" entry.
                if (myFilterBean.pid == categoryId) {
                    myFilterBean.searchType = 1;
                    TYPE_FILTER_LIST.add(myFilterBean);
                }
            }
            ALL_FILTER_LIST.addAll(AREA_FILTER_LIST);
        } else {
            ALL_FILTER_LIST.add(filterBean);
            // Fixed sort entries with ids 1 to 4, shown as hot, HD, new and updated. The third
            // constructor argument is 7 for HD and 6 for the rest.
            ALL_FILTER_LIST.add(new FilterBean(1, AppContext.getInstance().getString(R.string.filter_video_hot), 6));
            ALL_FILTER_LIST.add(new FilterBean(4, AppContext.getInstance().getString(R.string.filter_video_hd), 7));
            ALL_FILTER_LIST.add(new FilterBean(2, AppContext.getInstance().getString(R.string.filter_video_new), 6));
            ALL_FILTER_LIST.add(new FilterBean(3, AppContext.getInstance().getString(R.string.filter_video_update), 6));
            for (int i = 0; i < ALL_CATEGORY_LIST.size(); i++) {
                FilterBean myFilterBean = ALL_CATEGORY_LIST.get(i);
                if (myFilterBean.pid == categoryId) {
                    myFilterBean.searchType = 1;
                    TYPE_FILTER_LIST.add(myFilterBean);
                    ALL_FILTER_LIST.add(myFilterBean);
                }
            }
        }
    }

    /**
     * Loads the region, year, tag and mosaic options into their rows, using the same host loop,
     * signing, caching and decryption as getCategoryList. It throws the last error if no host
     * answers with error 0.
     */
    public static void getFilterList() throws Throwable {

        AppException resultException = new AppException(-10023, AppContext.getInstance().getString(R.string.network_not_connected));

        ArrayList<String> apiUrls = AppContext.getBmApiUrls();
        for (int i = 0; i < apiUrls.size(); i++) {
            String baseUrl = apiUrls.get(i);
            String requestUrl = String.format("%s%s", baseUrl, ApiUtils.getBMFilterUrl());
            try {
                FilterListAction filterListAction = new FilterListAction();
                // Uses getRequestParamStr, while the category load uses
                // getFilterListRequestParamStr on the same action class.
                RequestBody requestParamBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), filterListAction.getRequestParamStr());
                String token = LoginApiUtils.getBMToken();
                String time = "" + System.currentTimeMillis();
                // sign plain text: token-[not_mac=1]-time
                int notMine = AppContext.isNotMineMac();
                StringBuilder signPlainStringBuild = new StringBuilder();
                signPlainStringBuild.append(token).append("-");
                if (notMine == 1)
                    signPlainStringBuild.append("not_mac=").append(notMine);
                signPlainStringBuild.append("-").append(time);

                String sign = MD5Util.MD5(signPlainStringBuild.toString());

                LogUtils.i("OKHTTP_LOGINFO", String.format("签名MD5加密=====%s", sign));

                // a previously cached response is reused instead of requesting again
                String responseData = TEMP_FILTER_LIST_DATA;
                if (TextUtils.isEmpty(responseData))
                    responseData = Networks.getInstance().getApi().post(requestUrl, token, time, sign, requestParamBody).execute().body().string();

                if (TextUtils.isEmpty(responseData)) {
                    resultException = new AppException(-10020, "服務端返回數據為空");
                    continue;
                }

                String[] encryptedParts = responseData.split("\\.");
                String encryptedKey = encryptedParts[1];
                String encryptedData = encryptedParts[0];
                //解析key得到AES密钥
                String aesKeyDate = RSAUtils.decryptByPrivateKey(encryptedKey);
                //AES解密data数据
                String plainContent = AESV2Utils.aesDecrypt(aesKeyDate, encryptedData);
                JSONObject responseBodyJson = new JSONObject(plainContent);

                String responseText = responseBodyJson.toString();

                LogUtils.i("OKHTTP_LOGINFO", String.format("解密结果=====%s", responseText));

                FilterListBean responseBean = JSON.parseObject(responseText, FilterListBean.class);
                if (responseBean.error == 0) {
                    // Each row is rebuilt with a new "all" bean at -1, and each server bean is
                    // tagged with its row's searchType: 2 for region, 3 for year, 4 for tag and 5
                    // for mosaic.
                    AREA_FILTER_LIST.clear();
                    AREA_FILTER_LIST.add(new FilterBean(-1, AppContext.getInstance().getString(R.string.all)));
                    for (FilterBean filterBean : responseBean.data.regions) {
                        filterBean.searchType = 2;
                        AREA_FILTER_LIST.add(filterBean);
                        // ALL_FILTER_LIST is not cleared here, so each call appends the regions
                        // after whatever initFilterList left in it.
                        ALL_FILTER_LIST.add(filterBean);
                    }
                    // A size above 1 means at least one region beyond the "all" entry. Only then
                    // is the raw response cached; the check looks at regions alone, not at years,
                    // tags or mosaic.
                    if (AREA_FILTER_LIST.size() > 1) {
                        TEMP_FILTER_LIST_DATA = responseData;
                    }
                    DATE_FILTER_LIST.clear();
                    DATE_FILTER_LIST.add(new FilterBean(-1, AppContext.getInstance().getString(R.string.all)));
                    for (FilterBean filterBean : responseBean.data.years) {
                        filterBean.searchType = 3;
                        DATE_FILTER_LIST.add(filterBean);
                    }
                    VIP_TYPE_FILTER_LIST.clear();
                    VIP_TYPE_FILTER_LIST.add(new FilterBean(-1, AppContext.getInstance().getString(R.string.all)));
                    for (FilterBean filterBean : responseBean.data.tags) {
                        filterBean.searchType = 4;
                        VIP_TYPE_FILTER_LIST.add(filterBean);
                    }
                    MOSAIC_FILTER_LIST.clear();
                    MOSAIC_FILTER_LIST.add(new FilterBean(-1, AppContext.getInstance().getString(R.string.all)));
                    for (FilterBean filterBean : responseBean.data.mosaic) {
                        filterBean.searchType = 5;
                        MOSAIC_FILTER_LIST.add(filterBean);
                    }
                    return;
                } else {
                    resultException = new AppException(-10021, String.format("%s(%s)", responseBean.message, responseBean.error));
                }

            } catch (Throwable ex) {
                resultException = new AppException(-10403, "LOGIN_NETWORK_DATA_PARSER_ERROR");
            }
        }
        throw resultException;
    }

    /**
     * Returns the localized name for categoryId, or "" when it matches none of the nine ids, which
     * includes -1 for ALL and any id looked up before getCategoryList has filled the map. The
     * checks run in a fixed order, so if two symbols shared an id the first in this chain wins.
     * Example: with drama mapped to 2, getFilterMainName(2) returns the tvs_str text.
     */
    public static String getFilterMainName(long categoryId) {
        String categoryName = "";
        try {
            // Objects.equals boxes the id, so a symbol missing from CATEGORY_ID_LIST (a null
            // lookup) matches nothing and the later branches are still tried.
            if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(MOVIE))) {
                categoryName = AppContext.getInstance().getString(R.string.movie_str);
            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(TVS))) {
                categoryName = AppContext.getInstance().getString(R.string.tvs_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(CARTOON))) {
                categoryName = AppContext.getInstance().getString(R.string.cartoon_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(SPORT))) {
                categoryName = AppContext.getInstance().getString(R.string.sport_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(DOCUMENTARY))) {
                categoryName = AppContext.getInstance().getString(R.string.documentary_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(VARIETY))) {
                categoryName = AppContext.getInstance().getString(R.string.variety_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(CHILDREN))) {
                categoryName = AppContext.getInstance().getString(R.string.children_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(VIP))) {
                categoryName = AppContext.getInstance().getString(R.string.vip_str);

            } else if (Objects.equals(categoryId, CATEGORY_ID_LIST.get(CANTONESE))) {
                categoryName = AppContext.getInstance().getString(R.string.cantonese_str);

            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return categoryName;
    }

}
