package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * 失信被执行人核查结果
 */
public class Result02Model {
    private String code;
    private String msg;
    private DataBeanX data;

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

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        private String code;
        private String msg;
        private ResultBean result;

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

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResultBean {
            private String entityName;
            private String entityNumber;
            private List<DataBean> data;

            public String getEntityName() {
                return entityName;
            }

            public void setEntityName(String entityName) {
                this.entityName = entityName;
            }

            public String getEntityNumber() {
                return entityNumber;
            }

            public void setEntityNumber(String entityNumber) {
                this.entityNumber = entityNumber;
            }

            public List<DataBean> getData() {
                return data;
            }

            public void setData(List<DataBean> data) {
                this.data = data;
            }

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

                public void setAreaName(String areaName) {
                    this.areaName = areaName;
                }

                public String getCaseCode() {
                    return caseCode;
                }

                public void setCaseCode(String caseCode) {
                    this.caseCode = caseCode;
                }

                public String getCourtName() {
                    return courtName;
                }

                public void setCourtName(String courtName) {
                    this.courtName = courtName;
                }

                public String getDuty() {
                    return duty;
                }

                public void setDuty(String duty) {
                    this.duty = duty;
                }

                public String getLostType() {
                    return lostType;
                }

                public void setLostType(String lostType) {
                    this.lostType = lostType;
                }

                public String getRegDate() {
                    return regDate;
                }

                public void setRegDate(String regDate) {
                    this.regDate = regDate;
                }

                public String getDisruptTypeCommet() {
                    return disruptTypeCommet;
                }

                public void setDisruptTypeCommet(String disruptTypeCommet) {
                    this.disruptTypeCommet = disruptTypeCommet;
                }
            }
        }
    }
}
