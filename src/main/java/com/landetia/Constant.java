package com.landetia;

public class Constant {

    public interface PreferenceKey {
        String PREFER_LANGUAGE = "language";
    }

    public interface LanguageKey {
        String LANGUAGE_EN = "en";
        String LANGUAGE_CN = "cn";
        String LANGUAGE_KH = "kh";
        String LANGUAGE_RU = "ru";
    }

    public interface RequestCode {
        /**
         * Request code used by the base screens' launch helpers that take no explicit code.
         */
        int REQUEST_CODE_NEW = 222;
    }



}
