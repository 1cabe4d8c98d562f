package com.welsatix.hotel.model;

import java.util.List;

/**
 * 门店（房源）列表
 */
public class HotelResourcesModel {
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
        private int versionOptimizedLock;
        private int recordStatus;
        private double latitude;
        private double longitude;
        private String detailAddress;
        /** 省、市、区的地区 id（city.json 中的 areaId），未设置时为空 */
        private Integer fkDeptIdP;
        private Integer fkDeptIdU;
        private Integer fkDeptIdA;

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

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public void setVersionOptimizedLock(int versionOptimizedLock) {
            this.versionOptimizedLock = versionOptimizedLock;
        }

        public int getRecordStatus() {
            return recordStatus;
        }

        public void setRecordStatus(int recordStatus) {
            this.recordStatus = recordStatus;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public Object getDetailAddress() {
            return detailAddress;
        }

        public Object getFkDeptIdP() {
            return fkDeptIdP == null ? 0 : fkDeptIdP;
        }

        public Object getFkDeptIdU() {
            return fkDeptIdU == null ? 0 : fkDeptIdU;
        }

        public Object getFkDeptIdA() {
            return fkDeptIdA == null ? 0 : fkDeptIdA;
        }
    }
}
