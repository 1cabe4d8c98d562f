/*
 * Declares an empty public class with no fields or methods.
 */
package com.welsatix.hotel.bean;

public class WechatEntity {
}
