/*
 * Keeps lists of VideoCollectionBean entries in MMKVUtil, each stored as one JSON array string
 * under a key the caller picks, plus a cached copy of the remote VOD configuration. Every list
 * method reads, parses, changes and writes the whole list again on each call, and an unreadable or
 * null stored value counts as an empty list. Play history is ordered oldest first: after a delay,
 * saveVideoPlayHistory either moves an existing entry to the end through isExistsVideoHistory or
 * appends a new one through setVideoCollection. setVODUrls fetches the configuration, merges its
 * API URLs into the list AppContext holds, and caches the raw response that getVodUrlsBean later
 * parses.
 */
package com.weltevel.tv.main.utils;

import android.text.TextUtils;

import com.weltevel.baselib.api.Networks;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.bean.VodUrlsBean;
import com.weltevel.tv.main.bean.VideoCollectionBean;
import com.weltevel.tv.utils.MMKVUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class VideoInfoUtils {
    /**
     * Keys into MMKVUtil; the record-time, history and VOD-URL keys are read or written below, and
     * the list methods take any list key as a parameter.
     */
    public static final String VIDEO_CACHE_KEY = "V2_VIDEO_CACHE_KEY";
    public static final String VIDEO_HD_KEY = "V2_VIDEO_HD_KEY";
    public static final String VIDEO_CURRENT_POSITION_KEY = "V2_VIDEO_CURRENT_POSITION_KEY";
    public static final String VIDEO_RECORD_TIME_KEY = "V2_VIDEO_RECORD_TIME_KEY";
    public static final String VIDEO_HISTORY_DATA_LIST_KEY = "V2_VIDEO_HISTORY_DATA_LIST_KEY";
    public static final String VIDEO_TVS_COLLECTION_DATA_LIST_KEY = "V2_VIDEO_TVS_COLLECTION_DATA_LIST_KEY";
    public static final String VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY = "V2_VIDEO_MOVIE_COLLECTION_DATA_LIST_KEY";
    public static final String VIDEO_VIP_COLLECTION_DATA_LIST_KEY = "V2_VIDEO_VIP_COLLECTION_DATA_LIST_KEY";
    public static final String VOD_INFO_URLS_KEY = "VOD_INFO_URLS_KEY";

    /*
     * 设置视频收藏
     * */
    public static void setVideoCollection(String key, VideoCollectionBean collectionBean) {
        try{
            // Starts as an empty list, so a parse that throws leaves nothing to merge; the later
            // write then replaces the unreadable value with a list holding only the new entry.
            List<VideoCollectionBean> videoCollectionBeanList=new ArrayList<>();
            try{
                String videoCollectionBeanListStr = (String) MMKVUtil.getValue(key, "");
                videoCollectionBeanList= JSON.parseArray(videoCollectionBeanListStr,VideoCollectionBean.class);
            }catch (Throwable e){
                e.printStackTrace();
            }
            if(videoCollectionBeanList==null){
                videoCollectionBeanList=new ArrayList<>();
            }

            // Entries are unique by videoId: adding the same id again leaves the stored list
            // unchanged, including the older entry's other fields, and nothing is written.
            boolean isExists=false;
            for (VideoCollectionBean bean : videoCollectionBeanList) {
                if(TextUtils.equals(bean.videoId,collectionBean.videoId)){
                    isExists=true;
                    break;
                }
            }

            if(!isExists){
                videoCollectionBeanList.add(collectionBean);
                MMKVUtil.setValue(key, JSON.toJSONString(videoCollectionBeanList));
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }



    public static Disposable saveVideoPlayHistory(long videoType, String videoId, String videoName, String videoIcon) {

        // VIP-category videos are not recorded and return null instead of a Disposable, so callers
        // must handle null.
        if(videoType==FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.VIP)){
            return null;
        }

        // The stored delay is read as an Integer number of seconds, default 60. The entry is
        // written only after the delay elapses, and disposing the returned Disposable before then
        // cancels the write.
        int timeDelay = (int) MMKVUtil.getValue(VideoInfoUtils.VIDEO_RECORD_TIME_KEY, 60);
        return Observable.just(0)
                .delay(timeDelay, TimeUnit.SECONDS)
                .map(value -> {
                    try {
                        // Either branch leaves the video last in history: isExistsVideoHistory
                        // moves an existing entry to the end, and setVideoCollection appends a new
                        // one.
                        if(!isExistsVideoHistory(videoId)){
                            setVideoCollection(VideoInfoUtils.VIDEO_HISTORY_DATA_LIST_KEY,new VideoCollectionBean(videoType,videoId,videoName,videoIcon));
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    return "";
                })
                .compose(SchedulerUtils.applyIoSchedulers())
                .subscribe();
    }

    public static boolean isExistsVideoHistory(String videoId){
        // Besides answering the question, this moves a matching entry to the end of the history
        // and writes the list back, so it is not a read-only check.
        boolean isExists=false;
        try{
            List<VideoCollectionBean> videoCollectionBeanList=new ArrayList<>();
            try{
                String videoCollectionBeanListStr = (String) MMKVUtil.getValue(VIDEO_HISTORY_DATA_LIST_KEY, "");
                videoCollectionBeanList= JSON.parseArray(videoCollectionBeanListStr,VideoCollectionBean.class);
            }catch (Throwable e){
                e.printStackTrace();
            }
            if(videoCollectionBeanList==null){
                videoCollectionBeanList=new ArrayList<>();
            }

            // move the matching entry to the end of the history
            VideoCollectionBean exists = null;
            Iterator<VideoCollectionBean> it=videoCollectionBeanList.iterator();
            while (it.hasNext()){
                VideoCollectionBean bean=it.next();
                // Every match is removed and only the last one read is added back, so duplicate
                // ids collapse into one entry: [A, B, A] checked for A gives [B, A].
                if(TextUtils.equals(bean.videoId,videoId)){
                    isExists=true;
                    it.remove();
                    exists=bean;
                }
            }

            if(exists!=null){
                videoCollectionBeanList.add(exists);
                MMKVUtil.setValue(VIDEO_HISTORY_DATA_LIST_KEY, JSON.toJSONString(videoCollectionBeanList));
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return isExists;
    }

    public static boolean isExistsCollection(String key, String videoId){
        // Read-only check; the loop keeps going after a match, which does not change the result.
        boolean isExists=false;
        try{
            List<VideoCollectionBean> videoCollectionBeanList=new ArrayList<>();
            try{
                String videoCollectionBeanListStr = (String) MMKVUtil.getValue(key, "");
                videoCollectionBeanList= JSON.parseArray(videoCollectionBeanListStr,VideoCollectionBean.class);
            }catch (Throwable e){
                e.printStackTrace();
            }
            if(videoCollectionBeanList==null){
                videoCollectionBeanList=new ArrayList<>();
            }

            for (VideoCollectionBean bean : videoCollectionBeanList) {
                if(TextUtils.equals(bean.videoId,videoId)){
                    isExists = true;
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
        return isExists;
    }


    /*
     * 删除视频收藏
     * */
    public static void delectVideoCollection(String key, String videoId) {
        try{
            List<VideoCollectionBean> videoCollectionBeanList=new ArrayList<>();
            try{
                String videoCollectionBeanListStr = (String) MMKVUtil.getValue(key, "");
                videoCollectionBeanList= JSON.parseArray(videoCollectionBeanListStr,VideoCollectionBean.class);
            }catch (Throwable e){
                e.printStackTrace();
            }
            if(videoCollectionBeanList==null){
                videoCollectionBeanList=new ArrayList<>();
            }

            // Removes every entry with the id. The list is written back even when nothing matched,
            // so an unreadable stored value becomes an empty array.
            Iterator<VideoCollectionBean> it=videoCollectionBeanList.iterator();
            while (it.hasNext()){
                VideoCollectionBean bean=it.next();
                if(TextUtils.equals(bean.videoId,videoId)){
                    it.remove();
                }
            }
            MMKVUtil.setValue(key, JSON.toJSONString(videoCollectionBeanList));
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /*
     * 获取视频收藏
     * */
    public static List<VideoCollectionBean> getVideoCollectionList(String key){
        // Never returns null: a missing, empty or unparseable value gives an empty list.
        List<VideoCollectionBean> videoCollectionBeanList = new ArrayList<>();
        try{
            String videoCollectionBeanListStr = (String) MMKVUtil.getValue(key, "");
            videoCollectionBeanList=JSON.parseArray(videoCollectionBeanListStr,VideoCollectionBean.class);
        }catch (Throwable e){
            e.printStackTrace();
        }
        if(videoCollectionBeanList==null){
            videoCollectionBeanList=new ArrayList<>();
        }
        return videoCollectionBeanList;
    }


    private static String getVODUrls() {
        // The configuration URL comes from a string resource.
        return AppContext.getInstance().getString(R.string.APP_VOD_CONFIG_INFO);
    }

    public static void setVODUrls(){
       try{
           // execute() is synchronous, so this blocks the calling thread until the response
           // arrives; a network or parse failure is printed and leaves both the URL list and the
           // cache unchanged.
           ResponseBody body= Networks.getInstance().getApi().get(getVODUrls()).execute().body();
           if(body!=null){
               String result=body.string();
               VodUrlsBean vodUrlsBean = JSON.parseObject(result, VodUrlsBean.class);
               // New URLs go in front of the existing ones, which are all kept: old [A, B] and new
               // [B, C] give [B, C, A, B]. A null api_urls throws here, so nothing is cached for
               // that response.
               if(vodUrlsBean.api_urls.size()>0){
                   List<String> oldApiUrls=new ArrayList<>(AppContext.getBmApiUrls());
                   AppContext.getBmApiUrls().clear();
                   AppContext.getBmApiUrls().addAll(vodUrlsBean.api_urls);
                   AppContext.getBmApiUrls().addAll(oldApiUrls);
               }
               // The raw response is cached even when it carries no URLs.
               MMKVUtil.setValue(VOD_INFO_URLS_KEY,result);
           }
       }catch (Throwable throwable){
           throwable.printStackTrace();
       }
    }


    public static VodUrlsBean getVodUrlsBean(){
        VodUrlsBean vodUrlsBean=null;
        try{
            String result=(String) MMKVUtil.getValue(VOD_INFO_URLS_KEY,"");
            // Never returns null: an empty cache or a parse failure gives a default-constructed
            // VodUrlsBean.
            if(!TextUtils.isEmpty(result)){
                vodUrlsBean = JSON.parseObject(result, VodUrlsBean.class);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return vodUrlsBean==null?new VodUrlsBean():vodUrlsBean;
    }


}
