/*
 * Adds client-side registration checks on top of the shared request plumbing; the requests
 * themselves go through inherited BasePresenter methods.
 */
package com.welsatix.hotel.mvp.presenter;

import com.android.volley.RequestQueue;
import com.welsatix.hotel.mvp.interfaces.IBaseView;

/**
 * 注册页的请求与输入检查
 */
public class RegisterPresenter extends BasePresenter {

    public RegisterPresenter(RequestQueue requestQueue, IBaseView view) {
        super(requestQueue, view);
    }

    /**
     * 检查注册输入，返回第一条错误提示；全部通过时返回 ""
     */
    public String checkEmpty(String phone, String code, String pwd, String repeatPwd) {
        // A null value and an empty string give the same message; whitespace-only input passes
        // this check.
        if (phone == null || phone.isEmpty()) {
            return "手机号不能为空";
        }
        // matches must fit the whole string: 11 digits starting with 1. So "13800000000" passes,
        // while "23800000000" or a 10-digit value fails.
        if (!phone.matches("1\\d{10}")) {
            return "手机号格式不正确";
        }
        if (code == null || code.isEmpty()) {
            return "验证码不能为空";
        }
        if (pwd == null || pwd.isEmpty()) {
            return "密码不能为空";
        }
        if (repeatPwd == null || repeatPwd.isEmpty()) {
            return "请再次输入密码";
        }
        // An exact, case-sensitive comparison with no trimming. The order of the checks decides
        // which single message the user sees.
        if (!pwd.equals(repeatPwd)) {
            return "两次输入的密码不一致";
        }
        return "";
    }
}
