package com.welsatix.hotel.model;

import java.util.List;

/**
 * 房型下的房间列表
 */
public class RoomsModel {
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
        private int fkHouseTypeId;
        private int versionOptimizedLock;
        private int relevenceState;
        private Object fkWyfbm;
        private int addOrUpdateType;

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

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public void setFkHouseTypeId(int fkHouseTypeId) {
            this.fkHouseTypeId = fkHouseTypeId;
        }

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public void setVersionOptimizedLock(int versionOptimizedLock) {
            this.versionOptimizedLock = versionOptimizedLock;
        }

        public int getRelevenceState() {
            return relevenceState;
        }

        public void setRelevenceState(int relevenceState) {
            this.relevenceState = relevenceState;
        }

        public Object getFkWyfbm() {
            return fkWyfbm;
        }

        public void setFkWyfbm(Object fkWyfbm) {
            this.fkWyfbm = fkWyfbm;
        }

        public int getAddOrUpdateType() {
            return addOrUpdateType;
        }

        public void setAddOrUpdateType(int addOrUpdateType) {
            this.addOrUpdateType = addOrUpdateType;
        }
    }
}
