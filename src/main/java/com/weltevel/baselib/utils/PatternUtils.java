/*
 * Cleans a title string in two passes: every match of a fixed list of regular expressions is
 * deleted, then the text is cut at the first space, full-width colon or colon. Each pass keeps its
 * result only when it is non-empty, and exceptions are printed and swallowed, so a null or failing
 * input comes back unchanged.
 */
package com.weltevel.baselib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

    public static String regReplace(String result) {
        String s;
        try {
            if (!TextUtils.isEmpty(s = getFormatText(result, "第(.*?)季", "第(.*?)部",
                    "第(.*?)/集", "^*\\d"))) {
                result = s;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(s = splitStr(result, " ", "：", ":"))) {
                result = s;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String splitStr(String result, String... splits) {
        String temp;
        // Example: "Name: extra" becomes "Name:" at the space, is untouched by the full-width
        // colon, then becomes "Name" at the colon.
        for (String split : splits) {
            try {
                String[] s = result.split(split);
                // A leading separator leaves s[0] empty, so that separator is skipped.
                if (!TextUtils.isEmpty(temp = s[0])) {
                    result = temp;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return result;
    }


    private static String getFormatText(String result, String... regs) {
        try {
            for (String reg : regs) {
                Pattern p = Pattern.compile(reg, 34);
                Matcher m = p.matcher(result);
                result = m.replaceAll("");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }
}
