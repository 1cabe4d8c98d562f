/*
 * Plain data holder for one row of the room-status table: a room's type, numeric id and display
 * name, each set through its setter.
 */
package com.welsatix.hotel.table;

/**
 * 房态表的一行：房间
 */
public class RoomInfo {
    private String roomType;
    private int roomId;
    private String roomName;

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
