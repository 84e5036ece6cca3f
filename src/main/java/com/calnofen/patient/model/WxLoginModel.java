package com.calnofen.patient.model;

/**
 * 微信登录返回，data 与手机号登录相同
 */
public class WxLoginModel extends PhoneLoginResult {
}
