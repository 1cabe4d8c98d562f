/*
 * Response holder for the dishonest-debtor check, nested three levels deep. data holds the status
 * code and message, its result names the queried entity, and result.data lists one DataBean per
 * record. Every level has getters only and returns its field as stored, so a missing level reaches
 * the caller as null and each step needs a null check.
 */
package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 失信被执行人核查结果
 */
public class Result02Model {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * code and msg are kept as strings; this class does not interpret them.
         */
        private String code;
        private String msg;
        private ResultBean result;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            private String entityName;
            private String entityNumber;
            /**
             * Returned as stored: null if never set, otherwise possibly empty.
             */
            private List<DataBean> data;

            public String getEntityName() {
                return entityName;
            }

            public String getEntityNumber() {
                return entityNumber;
            }

            public List<DataBean> getData() {
                return data;
            }

            /**
             * Same seven fields as Result02Entity minus xuhao, and without setters.
             */
            public static class DataBean {
                private String areaName;
                private String caseCode;
                private String courtName;
                private String duty;
                private String lostType;
                private String regDate;
                private String disruptTypeCommet;

                public String getAreaName() {
                    return areaName;
                }

                public String getCaseCode() {
                    return caseCode;
                }

                public String getCourtName() {
                    return courtName;
                }

                public String getDuty() {
                    return duty;
                }

                public String getLostType() {
                    return lostType;
                }

                public String getRegDate() {
                    return regDate;
                }

                public String getDisruptTypeCommet() {
                    return disruptTypeCommet;
                }
            }
        }
    }
}
