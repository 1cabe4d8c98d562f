/*
 * Mutable holder for a name and an int id, plus two extra fields read from the same response.
 */
package com.welsatix.hotel.bean;

/**
 * 名称+id（房间或房屋备案）
 */
public class SimpleEntity {
    private int id;
    private String name;
    /**
     * versionOptimizedLock is a String here, while SimpleShopEntity and TravellerEntity keep a
     * field of the same name as int.
     */
    private String versionOptimizedLock;
    /**
     * fkWyfbm is typed Object, so callers must check its runtime type before using it.
     */
    private Object fkWyfbm;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionOptimizedLock() {
        return versionOptimizedLock;
    }

    public void setVersionOptimizedLock(String versionOptimizedLock) {
        this.versionOptimizedLock = versionOptimizedLock;
    }

    public Object getFkWyfbm() {
        return fkWyfbm;
    }

    public void setFkWyfbm(Object fkWyfbm) {
        this.fkWyfbm = fkWyfbm;
    }
}
