/*
 * Mutable holder for one store in the store picker: its id, an int versionOptimizedLock and a
 * room-source state code.
 */
package com.welsatix.hotel.bean;

/**
 * 门店选择器中的门店
 */
public class SimpleShopEntity {
    private int id;
    private int versionOptimizedLock;
    /**
     * currentRoomSourceState is a raw int code with no values defined here; 0 is also what an
     * unset field reads.
     */
    private int currentRoomSourceState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVersionOptimizedLock() {
        return versionOptimizedLock;
    }

    public void setVersionOptimizedLock(int versionOptimizedLock) {
        this.versionOptimizedLock = versionOptimizedLock;
    }

    public int getCurrentRoomSourceState() {
        return currentRoomSourceState;
    }

    public void setCurrentRoomSourceState(int currentRoomSourceState) {
        this.currentRoomSourceState = currentRoomSourceState;
    }
}
