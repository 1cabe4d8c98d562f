/*
 * Holds the rooms under a room type. Unlike most models here, rows have setters for name and
 * addOrUpdateType, so a page can edit a row in place before sending it back.
 */
package com.welsatix.hotel.model;

/**
 * 房型下的房间列表
 */
public class RoomsModel extends ResultListModel<RoomsModel.ResultListBean> {

    public static class ResultListBean {
        private int id;
        private String name;
        private int fkHouseTypeId;
        private int versionOptimizedLock;
        /**
         * Primitive int, so an absent value reads as 0.
         */
        private int relevenceState;
        /**
         * Typed Object, so callers must cast it or call toString and handle null.
         */
        private Object fkWyfbm;
        private int addOrUpdateType;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes only this in-memory row; nothing is sent to the backend from here.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getFkHouseTypeId() {
            return fkHouseTypeId;
        }

        public int getVersionOptimizedLock() {
            return versionOptimizedLock;
        }

        public int getRelevenceState() {
            return relevenceState;
        }

        public Object getFkWyfbm() {
            return fkWyfbm;
        }

        public int getAddOrUpdateType() {
            return addOrUpdateType;
        }

        /**
         * Set on the row locally; whichever code builds the save request decides what each value
         * means.
         */
        public void setAddOrUpdateType(int addOrUpdateType) {
            this.addOrUpdateType = addOrUpdateType;
        }
    }
}
