package com.welsatix.hotel.model;

import java.util.List;

/**
 * 房型列表
 */
public class RoomsTypeModel {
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
        private int fkHouseResources;
        private int versionOptimizedLock;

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

        public int getFkHouseResources() {
            return fkHouseResources;
        }

        public void setFkHouseResources(int fkHouseResources) {
            this.fkHouseResources = fkHouseResources;
        }

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public void setVersionOptimizedLock(int versionOptimizedLock) {
            this.versionOptimizedLock = versionOptimizedLock;
        }
    }
}
