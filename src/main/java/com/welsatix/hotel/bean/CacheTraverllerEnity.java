/*
 * Plain mutable holder for one empty cell of the room-status table, with getters and setters only.
 * It records where the cell sits (row, column), which day it stands for (markDate) and which room
 * it belongs to: the names, the room, house-resource and type ids, and the lock mac.
 */
package com.welsatix.hotel.bean;

/**
 * 房态表的空白格子：某房间某天
 */
public class CacheTraverllerEnity {
    /**
     * uuid is stored as given; nothing here generates it or checks that it is unique.
     */
    private String uuid;
    private String roomName;
    private String roomTypeName;
    /**
     * markDate is plain text; DateModelUtils formats table dates as yyyy-MM-dd, but this class
     * does not check the format.
     */
    private String markDate;
    private int fkRoomId;
    private int fkHouseResourcesId;
    private int typeId;
    private String mac;
    /**
     * row and column are stored as given, with no range check and no link to markDate or the room
     * fields, so callers must set them together. The int fields read 0 when they were never set.
     */
    private int row;
    private int column;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public String getMarkDate() {
        return markDate;
    }

    public void setMarkDate(String markDate) {
        this.markDate = markDate;
    }

    public int getFkRoomId() {
        return fkRoomId;
    }

    public void setFkRoomId(int fkRoomId) {
        this.fkRoomId = fkRoomId;
    }

    public int getFkHouseResourcesId() {
        return fkHouseResourcesId;
    }

    public void setFkHouseResourcesId(int fkHouseResourcesId) {
        this.fkHouseResourcesId = fkHouseResourcesId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
