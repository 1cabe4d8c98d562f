package com.newland.mtype.module.common.pin;

/**
 * 按键声音参数
 */
public class KeySoundParams {
}
