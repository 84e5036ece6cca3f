/*
 * It implements Serializable and has only getters, no setters or constructor, so its three fields
 * are set only by something that writes fields directly, such as a Gson parse.
 */
package com.calnofen.patient.model;

import java.io.Serializable;

/**
 * 咨询群聊的一位成员（订单的 imUserVOList）：IM 账号、昵称与头像
 */
public class IMUserModel implements Serializable {
    private String imAccount;
    private String nickName;
    private String headImg;

    public String getImAccount() {
        return imAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }
}
