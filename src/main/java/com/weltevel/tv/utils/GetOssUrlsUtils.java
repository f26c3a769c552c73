/*
 * Fetches encrypted API address lists from each URL in the oss_app_urls resource, in order, and
 * stops at the first one that works. Each response is parsed as ResultContentBean, its sign and iv
 * are decrypted by OssAESUtils, and the result is parsed as OssUrlBean. When both of its lists are
 * non-empty, the static AppContext.ubApiUrls and bmApiUrls are replaced with the server lists
 * followed by the bundled resource lists, and true is returned. false means no URL gave usable
 * lists. Requests use execute(), so the call blocks its thread.
 */
package com.weltevel.tv.utils;

import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.bean.ResultContentBean;
import com.weltevel.tv.main.bean.OssUrlBean;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class GetOssUrlsUtils {

    public static boolean getGetOssUrlList() {
        try {
            List<String> urls = Arrays.asList(AppContext.getInstance().getResources().getStringArray(R.array.oss_app_urls));
            for (int i = 0; i < urls.size(); i++) {
                // An error for one URL, including a null bean or list, is logged and the loop
                // moves on to the next URL.
                try {
                    String url = urls.get(i);
                    Response<ResponseBody> response = Networks.getInstance().getApi().get(url).execute();
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        ResultContentBean bean = JSON
                                .parseObject(string, ResultContentBean.class);
                        String aesJson = OssAESUtils.aesDecrypt(bean.sign, bean.iv);
                        OssUrlBean ossUrlBean = JSON
                                .parseObject(aesJson, OssUrlBean.class);
                        // Both lists must be non-empty; otherwise the stored lists stay untouched
                        // and the next URL is tried.
                        if (ossUrlBean.loginApiUrlList.size() > 0
                                && ossUrlBean.apiUrlList.size() > 0) {
                            try {
                                // Server entries go first, ahead of the bundled ub_api_urls. A
                                // failure here is logged and stops neither the bm list update nor
                                // the true result.
                                AppContext.ubApiUrls.clear();
                                AppContext.ubApiUrls.addAll(ossUrlBean.loginApiUrlList);//获取后台给的
                                String[] outUrls2 = AppContext.getInstance().getResources().getStringArray(R.array.ub_api_urls);
                                AppContext.ubApiUrls.addAll(Arrays.asList(outUrls2));//本地化写死的
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                AppContext.bmApiUrls.clear();
                                AppContext.bmApiUrls.addAll(ossUrlBean.apiUrlList);
                                String[] outUrls = AppContext.getInstance().getResources().getStringArray(R.array.bm_api_urls);
                                AppContext.bmApiUrls.addAll(Arrays.asList(outUrls));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
