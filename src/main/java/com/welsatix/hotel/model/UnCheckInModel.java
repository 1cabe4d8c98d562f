/*
 * Holds the guests on an order, one row per guest, with room links, stay times and check-in flags.
 * The many status codes are plain ints that this class does not interpret.
 */
package com.welsatix.hotel.model;

/**
 * 订单中的旅客列表
 */
public class UnCheckInModel extends ResultListModel<UnCheckInModel.ResultListBean> {

    public static class ResultListBean {
        /**
         * Every int field defaults to 0 when absent, so 0 cannot be told apart from a real 0 for
         * state, realType, checkInState or allowedEarlyCheckIn.
         */
        private int id;
        private String name;
        private String no;
        private String tel;
        private String bathId;
        private int fkHouseResourcesId;
        private int fkHouseTypeId;
        private int fkRoomId;
        private int state;
        private int realType;
        private int checkInState;
        private int allowedEarlyCheckIn;
        /**
         * Stay times are raw strings; no parsing happens here.
         */
        private String checkInTime;
        private String checkOutTime;
        private String houseName;
        /**
         * A String here, while RoomLockModel holds the field of the same name as Object.
         */
        private String mac;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNo() {
            return no;
        }

        public String getTel() {
            return tel;
        }

        public String getBathId() {
            return bathId;
        }

        public int getFkHouseResourcesId() {
            return fkHouseResourcesId;
        }

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public int getFkRoomId() {
            return fkRoomId;
        }

        public int getState() {
            return state;
        }

        public int getRealType() {
            return realType;
        }

        public int getCheckInState() {
            return checkInState;
        }

        public int getAllowedEarlyCheckIn() {
            return allowedEarlyCheckIn;
        }

        public String getCheckInTime() {
            return checkInTime;
        }

        public String getCheckOutTime() {
            return checkOutTime;
        }

        public String getHouseName() {
            return houseName;
        }

        public String getMac() {
            return mac;
        }
    }
}
