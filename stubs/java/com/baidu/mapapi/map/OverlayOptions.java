package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's OverlayOptions (vendor SDK, not served by any registry).
 */
public abstract class OverlayOptions {
}
