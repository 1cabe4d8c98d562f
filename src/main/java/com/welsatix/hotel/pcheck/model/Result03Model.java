/*
 * Response holder for the personal lawsuit check. data.result names the queried person and id card
 * number, and result.lawSuitInfo.allList holds one AllListBean per record. Getters return each
 * level as stored, so any missing level arrives as null.
 */
package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 个人涉诉核查结果
 */
public class Result03Model {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            private String name;
            private String idcard;
            /**
             * Records sit one level lower under lawSuitInfo rather than directly on result, so
             * reaching them takes getLawSuitInfo().getAllList() with a null check on each step.
             */
            private LawSuitInfoBean lawSuitInfo;

            public String getName() {
                return name;
            }

            public String getIdcard() {
                return idcard;
            }

            public LawSuitInfoBean getLawSuitInfo() {
                return lawSuitInfo;
            }

            public static class LawSuitInfoBean {
                private List<AllListBean> allList;

                public List<AllListBean> getAllList() {
                    return allList;
                }

                /**
                 * Same five fields as Result03Entity, without xuhao and without setters.
                 */
                public static class AllListBean {
                    private String title;
                    private String content;
                    private String dataType;
                    private String matchRatio;
                    private String reviewTime;

                    public String getTitle() {
                        return title;
                    }

                    public String getContent() {
                        return content;
                    }

                    public String getDataType() {
                        return dataType;
                    }

                    public String getMatchRatio() {
                        return matchRatio;
                    }

                    public String getReviewTime() {
                        return reviewTime;
                    }
                }
            }
        }
    }
}
