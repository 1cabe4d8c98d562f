/*
 * List response for completed paid checks. Each row has a string resultCode and a resultMsg typed
 * Object, so callers must check its runtime type before using it.
 */
package com.welsatix.hotel.pcheck.model;

import com.welsatix.hotel.model.ResultListModel;

/**
 * 已支付核查的结果
 */
public class ThreeElementModel extends ResultListModel<ThreeElementModel.ResultListBean> {

    public static class ResultListBean {
        private String resultCode;
        private Object resultMsg;

        public String getResultCode() {
            return resultCode;
        }

        public Object getResultMsg() {
            return resultMsg;
        }
    }
}
