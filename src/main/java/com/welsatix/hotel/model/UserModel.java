/*
 * Holds the current user. The data is nested under user, so getUser returns null when that object
 * is absent.
 */
package com.welsatix.hotel.model;

/**
 * 当前用户信息（实名认证状态）
 */
public class UserModel {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String userId;
        private String username;
        private String mobile;
        /**
         * Primitive int, so a missing state reads as 0; this class gives the codes no meaning.
         */
        private int state;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public int getState() {
            return state;
        }
    }
}
