package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's Poi (vendor SDK, not served by any registry): a place near a location.
 */
public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
