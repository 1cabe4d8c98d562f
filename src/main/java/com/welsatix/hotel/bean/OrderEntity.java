/*
 * Read-only model of an order list response: result holds one ResultBean per order. There are no
 * setters, so the fields can only be filled by writing the private fields directly.
 */
package com.welsatix.hotel.bean;

import java.util.List;

/**
 * 订单列表
 */
public class OrderEntity {
    /**
     * Stays null until filled, so callers that loop over it must handle null as well as an empty
     * list.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        private String bathId;
        /**
         * orderState is a raw int code; this class defines none of its values, and it reads 0 when
         * unset.
         */
        private int orderState;
        private String passengerNames;
        /**
         * passengerCount is kept apart from passengerNames, and nothing here keeps the two
         * consistent.
         */
        private int passengerCount;
        private String houseName;
        /**
         * beginTime, endTime, checkInTime and checkOutTime are all strings, with no parsing or
         * format check here.
         */
        private String beginTime;
        private String endTime;
        private String checkInTime;
        private String checkOutTime;
        /**
         * The three ids read 0 when the response lacks them, which here cannot be told apart from
         * a real id of 0.
         */
        private int houseResourceId;
        private int houseTypeId;
        private int roomId;
        private String mac;

        public int getId() {
            return id;
        }

        public String getBathId() {
            return bathId;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getPassengerNames() {
            return passengerNames;
        }

        public int getPassengerCount() {
            return passengerCount;
        }

        public String getHouseName() {
            return houseName;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getCheckInTime() {
            return checkInTime;
        }

        public String getCheckOutTime() {
            return checkOutTime;
        }

        public int getHouseResourceId() {
            return houseResourceId;
        }

        public int getHouseTypeId() {
            return houseTypeId;
        }

        public int getRoomId() {
            return roomId;
        }

        public String getMac() {
            return mac;
        }
    }
}
