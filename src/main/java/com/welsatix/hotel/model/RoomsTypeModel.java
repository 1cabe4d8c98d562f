/*
 * Holds the list of room types in a store, each with its parent store id.
 */
package com.welsatix.hotel.model;

/**
 * 房型列表
 */
public class RoomsTypeModel extends ResultListModel<RoomsTypeModel.ResultListBean> {

    public static class ResultListBean {
        private int id;
        private String name;
        /**
         * Links the row to a store, matching the id in a HotelResourcesModel row.
         */
        private int fkHouseResources;
        private int versionOptimizedLock;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getFkHouseResources() {
            return fkHouseResources;
        }

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }
    }
}
