/*
 * Joins the first candidate word of each segment in one dictation result. For example,
 * {"ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":" world"}]}]} yields "hello world", while null or
 * malformed input yields "".
 */
package com.weltevel.tv.iflytek;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class JsonParser {

    /**
     * 把听写结果 JSON 中 ws[].cw[0].w 的词按顺序拼起来；解析失败时返回已拼好的部分
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                // 每个词有多个候选，取第一个
                JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                text.append(cw.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
