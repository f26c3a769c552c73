/*
 * Builds the fixed key lists for the on-screen keyboards and the list of video category tabs, and
 * offers blank checks for strings. Each of the three keyboard builders returns a new ArrayList on
 * every call, with keys in display order. getVideosTypeList looks up each category's id in
 * FilterListApiUtils.CATEGORY_ID_LIST and hands it to setVideosTypeBean, which drops categories
 * that have no id and flags the one whose id equals the requested id. isLetter only logs which of
 * three patterns the text matches.
 */
package com.weltevel.tv.utils;

import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.main.bean.KeyboardBean;
import com.weltevel.tv.main.bean.VideosTypeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Treats the literal four-letter text "null" as empty, and the check is case-sensitive.
     * Example: "null" gives true, while "NULL" goes on to isEmpty and gives false. Every other
     * value is decided by isEmpty.
     */
    public static boolean isEmptyOrNull(String content){
        if("null".equals(content)){
            return true;
        }
        return isEmpty(content);
    }
    /**
     * True for null, for "" and for text made only of spaces, tabs, carriage returns and line
     * feeds. Any other character, including other Unicode whitespace, makes it false. Example: "
     * \t\n" gives true, while " a" reaches 'a' at index 1 and gives false.
     */
    public static boolean isEmpty(String s) {
        if (null == s) {
            return true;
        }
        if ("".equals(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 37 keys in order: A to Z, the digits 1 to 9 and then 0, and last one entry built
     * with the int argument 1 and a space for both strings. Every key in this list uses the same
     * text for both of its strings.
     */
    public static List<KeyboardBean> getKeyboardList() {
        List<KeyboardBean> keyboardList = new ArrayList<>();
        keyboardList.add(new KeyboardBean("A", "A"));
        keyboardList.add(new KeyboardBean("B", "B"));
        keyboardList.add(new KeyboardBean("C", "C"));
        keyboardList.add(new KeyboardBean("D", "D"));
        keyboardList.add(new KeyboardBean("E", "E"));
        keyboardList.add(new KeyboardBean("F", "F"));
        keyboardList.add(new KeyboardBean("G", "G"));
        keyboardList.add(new KeyboardBean("H", "H"));
        keyboardList.add(new KeyboardBean("I", "I"));
        keyboardList.add(new KeyboardBean("J", "J"));
        keyboardList.add(new KeyboardBean("K", "K"));
        keyboardList.add(new KeyboardBean("L", "L"));
        keyboardList.add(new KeyboardBean("M", "M"));
        keyboardList.add(new KeyboardBean("N", "N"));
        keyboardList.add(new KeyboardBean("O", "O"));
        keyboardList.add(new KeyboardBean("P", "P"));
        keyboardList.add(new KeyboardBean("Q", "Q"));
        keyboardList.add(new KeyboardBean("R", "R"));
        keyboardList.add(new KeyboardBean("S", "S"));
        keyboardList.add(new KeyboardBean("T", "T"));
        keyboardList.add(new KeyboardBean("U", "U"));
        keyboardList.add(new KeyboardBean("V", "V"));
        keyboardList.add(new KeyboardBean("W", "W"));
        keyboardList.add(new KeyboardBean("X", "X"));
        keyboardList.add(new KeyboardBean("Y", "Y"));
        keyboardList.add(new KeyboardBean("Z", "Z"));

        keyboardList.add(new KeyboardBean("1", "1"));
        keyboardList.add(new KeyboardBean("2", "2"));
        keyboardList.add(new KeyboardBean("3", "3"));
        keyboardList.add(new KeyboardBean("4", "4"));
        keyboardList.add(new KeyboardBean("5", "5"));
        keyboardList.add(new KeyboardBean("6", "6"));
        keyboardList.add(new KeyboardBean("7", "7"));
        keyboardList.add(new KeyboardBean("8", "8"));
        keyboardList.add(new KeyboardBean("9", "9"));
        keyboardList.add(new KeyboardBean("0", "0"));

        keyboardList.add(new KeyboardBean(1, " ", " "));
        return keyboardList;
    }
    /**
     * Digit-only layout of 11 keys: 1 to 9, then 0, then an entry built with the int argument 2.
     * That entry's single string comes from the delete_search_str resource and is read through
     * AppContext on each call.
     */
    public static List<KeyboardBean> getPWKeyboardList() {
        List<KeyboardBean> keyboardList = new ArrayList<>();


        keyboardList.add(new KeyboardBean("1", "1"));
        keyboardList.add(new KeyboardBean("2", "2"));
        keyboardList.add(new KeyboardBean("3", "3"));
        keyboardList.add(new KeyboardBean("4", "4"));
        keyboardList.add(new KeyboardBean("5", "5"));
        keyboardList.add(new KeyboardBean("6", "6"));
        keyboardList.add(new KeyboardBean("7", "7"));
        keyboardList.add(new KeyboardBean("8", "8"));
        keyboardList.add(new KeyboardBean("9", "9"));
        keyboardList.add(new KeyboardBean("0", "0"));

        keyboardList.add(new KeyboardBean(2, AppContext.getInstance().getString(R.string.delete_search_str)));
        return keyboardList;
    }

    /**
     * Pairs each of 37 Zhuyin symbols with a Latin letter, then adds the digits 1 to 9 and 0 and
     * the same space entry as getKeyboardList, for 48 keys in all. Letters such as Z, C, S, Y, A,
     * E and O repeat, so the first string cannot tell keys apart. Among the symbol keys only the
     * second string is unique.
     */
    public static List<KeyboardBean> getPNKeyboardList() {
        List<KeyboardBean> keyboardList = new ArrayList<>();
        keyboardList.add(new KeyboardBean("B", "ㄅ"));
        keyboardList.add(new KeyboardBean("P", "ㄆ"));
        keyboardList.add(new KeyboardBean("M", "ㄇ"));
        keyboardList.add(new KeyboardBean("F", "ㄈ"));
        keyboardList.add(new KeyboardBean("D", "ㄉ"));
        keyboardList.add(new KeyboardBean("T", "ㄊ"));
        keyboardList.add(new KeyboardBean("N", "ㄋ"));
        keyboardList.add(new KeyboardBean("L", "ㄌ"));
        keyboardList.add(new KeyboardBean("G", "ㄍ"));
        keyboardList.add(new KeyboardBean("K", "ㄎ"));
        keyboardList.add(new KeyboardBean("H", "ㄏ"));
        keyboardList.add(new KeyboardBean("J", "ㄐ"));
        keyboardList.add(new KeyboardBean("Q", "ㄑ"));
        keyboardList.add(new KeyboardBean("X", "ㄒ"));
        keyboardList.add(new KeyboardBean("Z", "ㄓ"));
        keyboardList.add(new KeyboardBean("C", "ㄔ"));
        keyboardList.add(new KeyboardBean("S", "ㄕ"));
        keyboardList.add(new KeyboardBean("R", "ㄖ"));
        keyboardList.add(new KeyboardBean("Z", "ㄗ"));
        keyboardList.add(new KeyboardBean("C", "ㄘ"));
        keyboardList.add(new KeyboardBean("S", "ㄙ"));
        keyboardList.add(new KeyboardBean("Y", "ㄧ"));
        keyboardList.add(new KeyboardBean("W", "ㄨ"));
        keyboardList.add(new KeyboardBean("Y", "ㄩ"));
        keyboardList.add(new KeyboardBean("A", "ㄚ"));
        keyboardList.add(new KeyboardBean("O", "ㄛ"));
        keyboardList.add(new KeyboardBean("E", "ㄜ"));
        keyboardList.add(new KeyboardBean("E", "ㄝ"));
        keyboardList.add(new KeyboardBean("A", "ㄞ"));
        keyboardList.add(new KeyboardBean("E", "ㄟ"));
        keyboardList.add(new KeyboardBean("A", "ㄠ"));
        keyboardList.add(new KeyboardBean("O", "ㄡ"));
        keyboardList.add(new KeyboardBean("A", "ㄢ"));
        keyboardList.add(new KeyboardBean("E", "ㄣ"));
        keyboardList.add(new KeyboardBean("A", "ㄤ"));
        keyboardList.add(new KeyboardBean("E", "ㄥ"));
        keyboardList.add(new KeyboardBean("E", "ㄦ"));

        keyboardList.add(new KeyboardBean("1", "1"));
        keyboardList.add(new KeyboardBean("2", "2"));
        keyboardList.add(new KeyboardBean("3", "3"));
        keyboardList.add(new KeyboardBean("4", "4"));
        keyboardList.add(new KeyboardBean("5", "5"));
        keyboardList.add(new KeyboardBean("6", "6"));
        keyboardList.add(new KeyboardBean("7", "7"));
        keyboardList.add(new KeyboardBean("8", "8"));
        keyboardList.add(new KeyboardBean("9", "9"));
        keyboardList.add(new KeyboardBean("0", "0"));

        keyboardList.add(new KeyboardBean(1, " ", " "));
        return keyboardList;
    }

    /**
     * Entries come out in a fixed order: all, movie, TV, variety, cartoon, sport, documentary,
     * Cantonese. Any category with no id in CATEGORY_ID_LIST is skipped. If any Throwable is
     * raised, it is printed and the list built so far is returned, so a caller can get fewer than
     * eight entries or an empty list.
     */
    public static List<VideosTypeBean> getVideosTypeList(long categoryId) {
        List<VideosTypeBean> videosTypeList = new ArrayList<>();
        try {
            // Map lookups give null for absent keys. These nulls are passed on and filtered in
            // setVideosTypeBean, not here.
            Long ALLCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.ALL);
            Long movieCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.MOVIE);
            Long tvsCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.TVS);
            Long varietyCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.VARIETY);
            Long cartoonCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.CARTOON);
            Long sportCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.SPORT);
            Long documentaryCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.DOCUMENTARY);
            Long cantoneseCategoryId = FilterListApiUtils.CATEGORY_ID_LIST.get(FilterListApiUtils.CANTONESE);

            // Example: if categoryId equals the movie id, only the movie entry is marked selected.
            // If no id matches, none is marked. If two categories share the same id, both are
            // marked.
            setVideosTypeBean(videosTypeList, ALLCategoryId, categoryId, AppContext.getInstance().getString(R.string.all));
            setVideosTypeBean(videosTypeList, movieCategoryId, categoryId, AppContext.getInstance().getString(R.string.movie_str));
            setVideosTypeBean(videosTypeList, tvsCategoryId, categoryId, AppContext.getInstance().getString(R.string.tvs_str));
            setVideosTypeBean(videosTypeList, varietyCategoryId, categoryId, AppContext.getInstance().getString(R.string.variety_str));
            setVideosTypeBean(videosTypeList, cartoonCategoryId, categoryId, AppContext.getInstance().getString(R.string.cartoon_str));
            setVideosTypeBean(videosTypeList, sportCategoryId, categoryId, AppContext.getInstance().getString(R.string.sport_str));
            setVideosTypeBean(videosTypeList, documentaryCategoryId, categoryId, AppContext.getInstance().getString(R.string.documentary_str));
            setVideosTypeBean(videosTypeList, cantoneseCategoryId, categoryId, AppContext.getInstance().getString(R.string.cantonese_str));
        }catch (Throwable e){
            e.printStackTrace();
        }
        return videosTypeList;
    }

    /**
     * Adds nothing when categoryKey is null. The comparison unboxes categoryKey against the
     * primitive selectedCategoryId, so it compares numeric values, not Long object identity.
     */
    private static void setVideosTypeBean(List<VideosTypeBean> videosTypeList, Long categoryKey, long selectedCategoryId, String categoryName) {
        if(categoryKey != null) {
            videosTypeList.add(new VideosTypeBean(categoryKey, categoryName, categoryKey == selectedCategoryId ? true : false));
        }
    }

    /**
     * Each pattern is tested with matches(), so the whole string must fit. "[0-9]*" accepts any
     * run of digits and also the empty string. The letter and CJK patterns have no quantifier and
     * accept exactly one character, so "ab" logs nothing. The checks are independent and only
     * produce log lines. A null text throws from matcher().
     */
    public static boolean isLetter(String text) {
        Pattern compile = Pattern.compile("[0-9]*");
        Matcher isNum = compile.matcher(text);
        if (isNum.matches()) {
            LogUtils.i("isLetter===",text+"====输入的是数字");
        }

        Pattern engish = Pattern.compile("[a-zA-Z]");
        Matcher isNumEnglish = engish.matcher(text);
        if (isNumEnglish.matches()) {
            LogUtils.i("isLetter===",text+"====输入的是字母");
        }

        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs. Characters outside
        // it, such as CJK punctuation, do not match.
        Pattern chinese = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher isChinese = chinese.matcher(text);
        if (isChinese.matches()) {
            LogUtils.i("isLetter===",text+"====输入的是汉字");
        }
        return false;
    }
}
