/*
 * Mutable, Serializable holder for one check-in or booking cell of the room-status table, with
 * getters and setters only. It joins guest data (name, no), booking data (bathId, check-in and
 * check-out times, checkInState) and the cell's place in the grid (row, column, markDate) with the
 * room's identity (room, house-resource and type ids and names, and the mac). Being Serializable,
 * it can be passed in an Intent or a Bundle between screens.
 */
package com.welsatix.hotel.bean;

import java.io.Serializable;

/**
 * 房态表中的一个入住/预订格子（旅客+房间+日期）
 */
public class TravellerEntity implements Serializable {
    /**
     * bathId is a string, matching the field of the same name in OrderEntity.ResultBean and
     * ResultInfoShare; no serialVersionUID is declared, so changing the fields changes the
     * computed one.
     */
    private String bathId;
    /**
     * checkInState, realType and selectThreeType are raw int codes; this class defines none of
     * their values, and each reads 0 when unset.
     */
    private int checkInState;
    private String checkInTime;
    private String checkOutTime;
    /**
     * clickStatus is a string, unlike the int state fields around it, so comparisons on it must
     * use equals rather than ==.
     */
    private String clickStatus;
    /**
     * row and column place the cell in the grid the same way CacheTraverllerEnity does for empty
     * cells; neither class checks them.
     */
    private int column;
    private int row;
    private int fkHouseResourcesId;
    /**
     * The type is held twice, as fkHouseTypeId and typeId, and nothing here keeps the two equal.
     */
    private int fkHouseTypeId;
    private int fkRoomId;
    private String houseName;
    private String mac;
    /**
     * markDate is plain text; DateModelUtils writes table dates as yyyy-MM-dd, but this class does
     * not check the format.
     */
    private String markDate;
    private String name;
    /**
     * no is stored as given, with no validation.
     */
    private String no;
    private int realType;
    private String roomName;
    private int selectThreeType;
    private int typeId;
    private String typeName;
    private String uuid;
    /**
     * versionOptimizedLock is an int here, whereas SimpleEntity keeps a field of this name as a
     * String.
     */
    private int versionOptimizedLock;

    public String getBathId() {
        return bathId;
    }

    public void setBathId(String bathId) {
        this.bathId = bathId;
    }

    public int getCheckInState() {
        return checkInState;
    }

    public void setCheckInState(int checkInState) {
        this.checkInState = checkInState;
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

    public String getClickStatus() {
        return clickStatus;
    }

    public void setClickStatus(String clickStatus) {
        this.clickStatus = clickStatus;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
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

    public String getMarkDate() {
        return markDate;
    }

    public void setMarkDate(String markDate) {
        this.markDate = markDate;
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

    public int getRealType() {
        return realType;
    }

    public void setRealType(int realType) {
        this.realType = realType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getSelectThreeType() {
        return selectThreeType;
    }

    public void setSelectThreeType(int selectThreeType) {
        this.selectThreeType = selectThreeType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getVersionOptimizedLock() {
        return versionOptimizedLock;
    }

    public void setVersionOptimizedLock(int versionOptimizedLock) {
        this.versionOptimizedLock = versionOptimizedLock;
    }
}
