/*
 * Login response whose data carries a token, a status code and the IM account, password and
 * nickname. The data class has setters on every field, so it can be built or changed in code as
 * well as parsed, and WxLoginModel extends it without adding anything.
 */
package com.calnofen.patient.model;

public class PhoneLoginResult extends BaseModel {

    /**
     * Null when the response carries no data object, so check it before reading the token.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All fields are mutable, unlike most response beans here.
     */
    public static class DataBean {
        private String token;
        /**
         * 用户状态：10 已填写资料
         */
        private int status;
        private String imAccount;
        private String imPassWord;
        private String imNickName;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Primitive int, so a status missing from the JSON reads 0 rather than 10.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImAccount() {
            return imAccount;
        }

        public void setImAccount(String imAccount) {
            this.imAccount = imAccount;
        }

        public String getImPassWord() {
            return imPassWord;
        }

        public void setImPassWord(String imPassWord) {
            this.imPassWord = imPassWord;
        }

        public String getImNickName() {
            return imNickName;
        }

        public void setImNickName(String imNickName) {
            this.imNickName = imNickName;
        }
    }
}
