package com.welsatix.hotel.model;

import java.util.List;

/**
 * 订单中的旅客列表
 */
public class UnCheckInModel {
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
        private String checkInTime;
        private String checkOutTime;
        private String houseName;
        private String mac;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getBathId() {
            return bathId;
        }

        public void setBathId(String bathId) {
            this.bathId = bathId;
        }

        public int getFkHouseResourcesId() {
            return fkHouseResourcesId;
        }

        public void setFkHouseResourcesId(int fkHouseResourcesId) {
            this.fkHouseResourcesId = fkHouseResourcesId;
        }

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public void setFkHouseTypeId(int fkHouseTypeId) {
            this.fkHouseTypeId = fkHouseTypeId;
        }

        public int getFkRoomId() {
            return fkRoomId;
        }

        public void setFkRoomId(int fkRoomId) {
            this.fkRoomId = fkRoomId;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getRealType() {
            return realType;
        }

        public void setRealType(int realType) {
            this.realType = realType;
        }

        public int getCheckInState() {
            return checkInState;
        }

        public void setCheckInState(int checkInState) {
            this.checkInState = checkInState;
        }

        public int getAllowedEarlyCheckIn() {
            return allowedEarlyCheckIn;
        }

        public void setAllowedEarlyCheckIn(int allowedEarlyCheckIn) {
            this.allowedEarlyCheckIn = allowedEarlyCheckIn;
        }

        public String getCheckInTime() {
            return checkInTime;
        }

        public void setCheckInTime(String checkInTime) {
            this.checkInTime = checkInTime;
        }

        public String getCheckOutTime() {
            return checkOutTime;
        }

        public void setCheckOutTime(String checkOutTime) {
            this.checkOutTime = checkOutTime;
        }

        public String getHouseName() {
            return houseName;
        }

        public void setHouseName(String houseName) {
            this.houseName = houseName;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
