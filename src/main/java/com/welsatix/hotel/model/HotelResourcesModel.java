/*
 * Holds the backend's store list, one row per store, with coordinates, address text and three
 * optional area ids. The area-id getters turn null into 0, so callers get a value even for stores
 * whose areas were never set.
 */
package com.welsatix.hotel.model;

/**
 * 门店（房源）列表
 */
public class HotelResourcesModel extends ResultListModel<HotelResourcesModel.ResultListBean> {

    public static class ResultListBean {
        private int id;
        private String name;
        private int versionOptimizedLock;
        private int recordStatus;
        /**
         * Primitive doubles, so a store without coordinates reads as 0.0, 0.0 rather than null.
         */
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

        public String getName() {
            return name;
        }

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public int getRecordStatus() {
            return recordStatus;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * Declared to return Object although the field is a String. Callers get the stored String
         * or null, with no 0 substitution.
         */
        public Object getDetailAddress() {
            return detailAddress;
        }

        /**
         * Returns Object rather than Integer, and a boxed 0 replaces null, so callers never see
         * null. For example, an unset first-level id yields Integer 0.
         */
        public Object getFkDeptIdP() {
            return fkDeptIdP == null ? 0 : fkDeptIdP;
        }

        /**
         * Same null-to-0 substitution as getFkDeptIdP.
         */
        public Object getFkDeptIdU() {
            return fkDeptIdU == null ? 0 : fkDeptIdU;
        }

        /**
         * Same null-to-0 substitution as getFkDeptIdP.
         */
        public Object getFkDeptIdA() {
            return fkDeptIdA == null ? 0 : fkDeptIdA;
        }
    }
}
