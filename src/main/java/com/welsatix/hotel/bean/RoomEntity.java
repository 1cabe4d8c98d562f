/*
 * Mutable holder for one room in the left column of the room-status table: two name fields, the
 * type name, the lock mac and three ids (house resource, room and type).
 */
package com.welsatix.hotel.bean;

/**
 * 房态表左侧的房间
 */
public class RoomEntity {
    /**
     * name and roomName are separate fields; neither is set from the other here.
     */
    private String name;
    private String roomName;
    private String typeName;
    /**
     * mac is a nullable string and stays null unless set.
     */
    private String mac;
    /**
     * The int ids read 0 when never set, which here cannot be told apart from a real id of 0.
     */
    private int resourcesId;
    private int roomId;
    private int typeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getResourcesId() {
        return resourcesId;
    }

    public void setResourcesId(int resourcesId) {
        this.resourcesId = resourcesId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
