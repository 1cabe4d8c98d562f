package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 已支付核查的结果
 */
public class ThreeElementModel {
    private String code;
    private String msg;
    private List<ResultListBean> resultList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    public static class ResultListBean {
        private String resultCode;
        private Object resultMsg;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public Object getResultMsg() {
            return resultMsg;
        }

        public void setResultMsg(Object resultMsg) {
            this.resultMsg = resultMsg;
        }
    }
}
