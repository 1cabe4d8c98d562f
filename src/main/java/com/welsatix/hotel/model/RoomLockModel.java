package com.welsatix.hotel.model;

import java.util.List;

/**
 * 门店的房间与门锁列表
 */
public class RoomLockModel {
    private String code;
    private String msg;
    private List<ResultListBean> resultList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    public static class ResultListBean {
        private int roomId;
        private String roomName;
        private String houseName;
        private int fkHouseTypeId;
        private int fkHouseResources;
        private Object mac;

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getHouseName() {
            return houseName;
        }

        public void setHouseName(String houseName) {
            this.houseName = houseName;
        }

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public void setFkHouseTypeId(int fkHouseTypeId) {
            this.fkHouseTypeId = fkHouseTypeId;
        }

        public int getFkHouseResources() {
            return fkHouseResources;
        }

        public void setFkHouseResources(int fkHouseResources) {
            this.fkHouseResources = fkHouseResources;
        }

        public Object getMac() {
            return mac;
        }

        public void setMac(Object mac) {
            this.mac = mac;
        }
    }
}
