/*
 * Callback that carries the entered captcha text as its one argument.
 */
package com.welsatix.hotel.lisenter;

/**
 * 图形验证码输入完成
 */
public interface IGetVerificationLisener {
    void getVerificationCode(String text);
}
