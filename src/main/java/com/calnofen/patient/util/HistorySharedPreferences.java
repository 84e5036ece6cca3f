/*
 * Keeps up to ten recent search terms, newest first, as one comma-joined string under a single
 * preference key. Save, read and clear all work on that one string through PreferenceManager.
 */
package com.calnofen.patient.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页搜索记录保存
 */

public class HistorySharedPreferences {

    private static final String SEARCH_HISTORY = "search_history";

    /**
     * 保存搜索历史，最多保存10条
     *
     * @param s 搜索词
     */
    public static void saveSearchHistory(String s){

        if (TextUtils.isEmpty(s))
            return;

        String longHistory = PreferenceManager.getString(SEARCH_HISTORY,"");
        // split drops trailing empty strings, so a stored "a,b," reads back as [a, b].
        List<String> historyList = new ArrayList<>(Arrays.asList(longHistory.split(",")));

        if (historyList.size() > 0){
            //移除list中的重复项
            for (int i = 0; i < historyList.size(); i++){
                // Only the first equal entry is removed, then the term is put at the front; saving
                // "b" over "a,b," stores "b,a,".
                if (s.equals(historyList.get(i))){
                    historyList.remove(i);
                    break;
                }
            }
            //将关键词保存到第一位，方便展示搜索历史
            historyList.add(0, s);

            //最多保存10条，超出则移除第11条
            if (historyList.size() > 10){
                // One insert can push the list past ten by only one item, so removing the last
                // item restores the limit.
                historyList.remove(historyList.size() - 1);
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < historyList.size(); i++){
                sb.append(historyList.get(i) + ",");
            }
            //提交sb到sp中
            PreferenceManager.commitString(SEARCH_HISTORY,sb.toString());
        }else {
            PreferenceManager.commitString(SEARCH_HISTORY,s + ",");
        }
    }

    /**
     * 获取搜索历史
     *
     * @return 历史集合
     */
    public static List<String> getSearchHistory(){
        String longHistory = PreferenceManager.getString(SEARCH_HISTORY,"");
        List<String> historyList = new ArrayList<>(Arrays.asList(longHistory.split(",")));

        // With nothing stored, the empty default splits into one empty element, which is dropped
        // so callers get an empty list.
        if (historyList.size() ==1 && historyList.get(0).equals(""))
            historyList.clear();

        return historyList;
    }

    /**
     * 清空搜索历史数据
     */
    public static void clearHistory(){
        PreferenceManager.removeKey(SEARCH_HISTORY);
    }
}
