/*
 * Holds the voice playback service in a static field for the whole process; getPlayService returns
 * null until setPlayService has run.
 */
package com.calnofen.patient.util.chat;

import com.calnofen.patient.service.PlayService;

/**
 * 进程内共享的对象：语音播放服务（绑定成功后设置）
 */
public class AppCache {
    private static PlayService playService;

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }
}
