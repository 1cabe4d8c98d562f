/*
 * Holds one traveller's details as a mutable bean: batch and identity strings, mobile, state and
 * check values, two Base64 image strings, and house, type and room references. Each of the fifteen
 * fields is reached only through its own getter and setter pair, with no checks or conversion, so
 * int fields read 0 and String fields read null until they are set.
 */
package com.welsatix.hotel.bean;

public class TravellerSimpleEntity {
    private String bathId;
    private String id;
    private String mobile;
    private String name;
    private int state;
    private int uniqueId;
    private int checkPattern;
    private int realType;
    private int checkRes;
    /**
     * The image is held as Base64 text inside the object, so instances carrying these fields can
     * be large.
     */
    private String base64LiveImg;
    private String base64IDImg;
    private int fkHouseResourcesId;
    /**
     * Held as a String, unlike the int resource and room ids beside it, so callers must convert
     * when comparing them.
     */
    private String fkHouseTypeId;
    private int fkRoomId;
    private int checkInState;

    public int getCheckInState() {
        return checkInState;
    }

    public void setCheckInState(int checkInState) {
        this.checkInState = checkInState;
    }

    public String getFkHouseTypeId() {
        return fkHouseTypeId;
    }

    /**
     * Stores the value as given; no parsing to a number happens here.
     */
    public void setFkHouseTypeId(String fkHouseTypeId) {
        this.fkHouseTypeId = fkHouseTypeId;
    }

    public String getBase64IDImg() {
        return base64IDImg;
    }

    public void setBase64IDImg(String base64IDImg) {
        this.base64IDImg = base64IDImg;
    }

    public String getBase64LiveImg() {
        return base64LiveImg;
    }

    public void setBase64LiveImg(String base64LiveImg) {
        this.base64LiveImg = base64LiveImg;
    }

    public int getRealType() {
        return realType;
    }

    public void setRealType(int realType) {
        this.realType = realType;
    }

    public int getCheckPattern() {
        return checkPattern;
    }

    public void setCheckPattern(int checkPattern) {
        this.checkPattern = checkPattern;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCheckRes() {
        return checkRes;
    }

    public void setCheckRes(int checkRes) {
        this.checkRes = checkRes;
    }

    public String getBathId() {
        return bathId;
    }

    public void setBathId(String bathId) {
        this.bathId = bathId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getFkHouseResourcesId() {
        return fkHouseResourcesId;
    }

    public void setFkHouseResourcesId(int fkHouseResourcesId) {
        this.fkHouseResourcesId = fkHouseResourcesId;
    }

    public int getFkRoomId() {
        return fkRoomId;
    }

    public void setFkRoomId(int fkRoomId) {
        this.fkRoomId = fkRoomId;
    }
}
