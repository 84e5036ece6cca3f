package com.landetia.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串常用的操作
 */
public class StringUtil {

    /**
     * 去除字符窜所有空格，制表，换行等
     *
     * @param str
     * @return
     */
    public static String clean(String str) {
        String result = "";
        if (str != null) {
            // \s already covers tab, CR and LF. The empty matches of \s* replace nothing, so only
            // whitespace is removed. Null input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll("");
        }
        return result;
    }


    /**
     * 字符串长度是否为11位（手机号长度）
     *
     * @param str
     * @return
     */
    public static boolean phone(String str) {
        // Only the length is checked, and null throws NullPointerException.
        return str.length() == 11;
    }

    /**
     * 添加空格
     *
     * @return
     */
    public static String appendSpace(int num) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < num; i++) {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * 分割字符串为数组
     *
     * @param str
     * @param rgx
     * @return
     */
    public static String[] splitStr(String str, String rgx) {
        // rgx is a regular expression, and trailing empty strings are dropped. For example,
        // "a,b,," split on "," gives ["a", "b"].
        return str.split(rgx);
    }


    /**
     * 文件名是否带后缀
     *
     * @param file
     * @return
     */
    public static boolean filterFile(File file) {
        try {
            String name = file.getName();
            // A name with no dot throws here and yields false. ".hidden" still counts as having a
            // suffix.
            String ext = name.substring(name.lastIndexOf(".")).toLowerCase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取截取截取最后一个值
     *
     * @param reg
     * @param str
     * @return
     */
    public static String substringEndS(String reg, String str) {
        // This skips the whole separator past the last match. For example, "/" on "a/b/c.png" gives
        // "c.png". With no match, the whole string comes back.
        return str.substring(str.contains(reg) ? str.lastIndexOf(reg) + reg.length() : 0);
    }

    /**
     * 列表转字符串
     *
     * @param list
     * @return
     */
    public static String listToString(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        // ["a", "b"] gives "a,b".
        if (list != null && list.size() > 0) {
            return TextUtils.join(",", list);
        } else {
            return "";
        }
    }
}
