/*
 * Returns the relative path of each UB and BM endpoint as a constant string. A caller joins the
 * path to a host base that ends in "/", so a path must not begin with "/", or the joined address
 * would contain a double slash.
 */
package com.weltevel.baselib.api;

/**
 * 接口地址。每个地址都是相对路径，调用处以 String.format("%s%s", baseUrl, path) 拼接，
 * baseUrl 来自 R.array.ub_api_urls / R.array.bm_api_urls（以 "/" 结尾）。
 */
public class ApiUtils {

    //-------------------------UB（登录配置服务）------------------------

    /**
     * 登录配置信息
     */
    public static String getULoginInfoUrl() {
        // With a base ending in "/", the login-config address is that base followed by
        // api/login_info; nothing here checks the base.
        return "api/login_info";
    }

    //-------------------------BM（点播内容服务）------------------------

    /**
     * 设备登录，返回 bm_oauth_token
     */
    public static String getBMLoginUrl() {
        return "api/login";
    }

    /**
     * 手机注册邀请码
     */
    public static String getBMInviteCodeUrl() {
        return "api/invite_code";
    }

    /**
     * 分类列表
     */
    public static String getBMCategoryUrl() {
        return "api/category_list";
    }

    /**
     * 筛选项：地区、年份、标签、马赛克
     */
    public static String getBMFilterUrl() {
        return "api/filter_list";
    }

    /**
     * 视频列表、筛选及搜索
     */
    public static String getBMVideoListUrl() {
        return "api/video_list";
    }

    /**
     * 最热
     */
    public static String getBMVideoHotListUrl() {
        return "api/video_hot_list";
    }

    /**
     * 最新
     */
    public static String getBMVideoLatestListUrl() {
        return "api/video_latest_list";
    }

    /**
     * 最近更新
     */
    public static String getBMVideoUpdateListUrl() {
        return "api/video_update_list";
    }

    /**
     * 排行榜
     */
    public static String getBMVideoRankListUrl() {
        return "api/video_rank_list";
    }

    /**
     * 视频详情及分集
     */
    public static String getBMVideoInfoUrl() {
        return "api/video_info";
    }

    /**
     * 相关推荐
     */
    public static String getBMVideoRecommendListUrl() {
        return "api/video_recommend_list";
    }

    /**
     * 分集播放地址
     */
    public static String getBMVideoSourceUrl() {
        // VideoSourceApiUtils appends this path to each BM host in turn.
        return "api/video_source";
    }

}
