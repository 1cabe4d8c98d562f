/*
 * Holds the list of rooms in a store, each paired with its lock.
 */
package com.welsatix.hotel.model;

/**
 * 门店的房间与门锁列表
 */
public class RoomLockModel extends ResultListModel<RoomLockModel.ResultListBean> {

    public static class ResultListBean {
        private int roomId;
        private String roomName;
        private String houseName;
        private int fkHouseTypeId;
        private int fkHouseResources;
        /**
         * Typed Object rather than String, so callers must cast it or call toString. A null check
         * comes first, since the field may be absent.
         */
        private Object mac;

        public int getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getHouseName() {
            return houseName;
        }

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public int getFkHouseResources() {
            return fkHouseResources;
        }

        public Object getMac() {
            return mac;
        }
    }
}
