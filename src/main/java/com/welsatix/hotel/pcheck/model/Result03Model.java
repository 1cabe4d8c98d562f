package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 个人涉诉核查结果
 */
public class Result03Model {
    private String code;
    private int resCode;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResultBean {
            private String name;
            private String idcard;
            private LawSuitInfoBean lawSuitInfo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIdcard() {
                return idcard;
            }

            public void setIdcard(String idcard) {
                this.idcard = idcard;
            }

            public LawSuitInfoBean getLawSuitInfo() {
                return lawSuitInfo;
            }

            public void setLawSuitInfo(LawSuitInfoBean lawSuitInfo) {
                this.lawSuitInfo = lawSuitInfo;
            }

            public static class LawSuitInfoBean {
                private List<AllListBean> allList;

                public List<AllListBean> getAllList() {
                    return allList;
                }

                public void setAllList(List<AllListBean> allList) {
                    this.allList = allList;
                }

                public static class AllListBean {
                    private String title;
                    private String content;
                    private String dataType;
                    private String matchRatio;
                    private String reviewTime;

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }

                    public String getDataType() {
                        return dataType;
                    }

                    public void setDataType(String dataType) {
                        this.dataType = dataType;
                    }

                    public String getMatchRatio() {
                        return matchRatio;
                    }

                    public void setMatchRatio(String matchRatio) {
                        this.matchRatio = matchRatio;
                    }

                    public String getReviewTime() {
                        return reviewTime;
                    }

                    public void setReviewTime(String reviewTime) {
                        this.reviewTime = reviewTime;
                    }
                }
            }
        }
    }
}
