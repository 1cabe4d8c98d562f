/*
 * Holds one room name typed in while adding a room type, through a plain getter and setter.
 */
package com.welsatix.hotel.bean;

/**
 * 新增房型时输入的房间
 */
public class AddRoomEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
