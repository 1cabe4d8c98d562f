/*
 * Plain data holder for one room-day cell of the room-status table, carrying an order id, guest
 * name, two flags and a status.
 */
package com.welsatix.hotel.table;

/**
 * 房态表的一格：某房间某天的订单
 */
public class OrderInfo {
    /**
     * Stays 0 until set, since long fields default to zero.
     */
    private long id;
    private String guestName;
    private boolean begin;
    private boolean selected;
    /**
     * A new cell reads as BLANK until a status is set.
     */
    private Status status = Status.BLANK;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public boolean isBegin() {
        return begin;
    }

    public void setBegin(boolean begin) {
        this.begin = begin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status {
        BLANK, REVERSE, CHECK_IN
    }
}
