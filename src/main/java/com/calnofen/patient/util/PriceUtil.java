package com.calnofen.patient.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 价格处理工具
 */

public class PriceUtil {

    /**
     * 根据两数相除，格式化价格的小数点格式，如“1.3”则显示“1.30”，“2.00”则显示“2”，“2.06”则显示“2.06”,并加上¥
     * @param molecule 分子
     * @param denominator  分母
     * @return 价格
     */
    public String getPrice(int molecule,int denominator) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));//格式化小数
        // Float division rounded to two places, e.g. 130/100 gives "1.30" and 200/100 gives
        // "2.00".
        String price = df.format((float) molecule / (float) denominator);//返回的是String类型
        String[] ss = price.split("\\.");
        // A ".00" fraction is dropped, so "2.00" becomes "2". With a zero denominator the result
        // has no '.', and ss[1] then throws.
        price = ss[1].equals("00") ? ss[0] : price;
        return "\u00a5"+price;
    }

    /**
     * 根据两数相除，格式化价格的小数点格式，如“1.3”则显示“1.30”，“2.00”则显示“2”，“2.06”则显示“2.06”
     * @param molecule 分子
     * @param denominator 分母
     * @return 价格
     */
    public String getPrice2(int molecule,int denominator) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));//格式化小数
        String price = df.format((float) molecule / (float) denominator);//返回的是String类型
        String[] ss = price.split("\\.");
        price = ss[1].equals("00") ? ss[0] : price;
        return price;
    }
}
