/*
 * Response holder for the current user: user carries the id, the username and the int last, read
 * through getters only.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 当前用户信息（账号与剩余次数）
 */
public class UserInfoModel {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String userId;
        private String username;
        /**
         * Primitive int, so an unset value reads 0 rather than null.
         */
        private int last;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public int getLast() {
            return last;
        }
    }
}
