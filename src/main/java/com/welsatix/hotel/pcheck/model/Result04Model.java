/*
 * Holds a three-level response as plain mutable beans: an outer msg and int code, a DataBeanX with
 * its own String code, msg, productType and verifyId, a ResultBean with idNo and res, and a
 * DataBean with three lists of company records. The classes only store and return values; nothing
 * here parses, validates or converts, so every field stays null, or 0 for the outer code, until a
 * setter fills it. Callers walking getData().getResult().getData() must check each level for null.
 */
package com.welsatix.hotel.pcheck.model;

import java.util.List;

/**
 * The nested classes are static, so each can be created without an instance of the class around
 * it.
 */
public class Result04Model {

    private String msg;
    /**
     * The outer code is an int while DataBeanX.code is a String, so the two cannot be compared
     * without conversion.
     */
    private int code;
    /**
     * Null until setData is called; every nested level hangs from this field.
     */
    private DataBeanX data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by this model.
     */
    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Second level, holding request-level values next to the result object.
     */
    public static class DataBeanX {

        /**
         * Kept as text, unlike the outer int code; an absent value reads as null, not 0.
         */
        private String code;
        private String msg;
        private String productType;
        /**
         * Stored as given; no format is checked here.
         */
        private String verifyId;
        /**
         * Null until setResult is called.
         */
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

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getVerifyId() {
            return verifyId;
        }

        public void setVerifyId(String verifyId) {
            this.verifyId = verifyId;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        /**
         * Third level: the idNo and res strings together with the record lists.
         */
        public static class ResultBean {

            private String idNo;
            /**
             * res is a String here, whereas BlacklistResultInfo keeps its own res as an int;
             * compare with equals, not numerically.
             */
            private String res;
            /**
             * Inside ResultBean the name DataBean means the nested class below, which hides the
             * package-level DataBean that wraps a Drawable.
             */
            private DataBean data;

            public String getRes() {
                return res;
            }

            public void setRes(String res) {
                this.res = res;
            }

            public String getIdNo() {
                return idNo;
            }

            public void setIdNo(String idNo) {
                this.idNo = idNo;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            /**
             * Groups three lists of company records; any list may be null, which differs from an
             * empty list for callers that iterate.
             */
            public static class DataBean {
                /**
                 * The getters below hand back the list object itself, not a copy, so adding or
                 * removing items through them changes this bean.
                 */
                private List<ExecutiveInfoBean> executiveInfo;
                private List<RepresentativeInfoBean> representativeInfo;
                private List<ShareholderInfoBean> shareholderInfo;

                public List<ExecutiveInfoBean> getExecutiveInfo() {
                    return executiveInfo;
                }

                public void setExecutiveInfo(List<ExecutiveInfoBean> executiveInfo) {
                    this.executiveInfo = executiveInfo;
                }

                public List<RepresentativeInfoBean> getRepresentativeInfo() {
                    return representativeInfo;
                }

                public void setRepresentativeInfo(List<RepresentativeInfoBean> representativeInfo) {
                    this.representativeInfo = representativeInfo;
                }

                public List<ShareholderInfoBean> getShareholderInfo() {
                    return shareholderInfo;
                }

                public void setShareholderInfo(List<ShareholderInfoBean> shareholderInfo) {
                    this.shareholderInfo = shareholderInfo;
                }



                /**
                 * One shareholding record: the twelve string fields shared with
                 * RepresentativeInfoBean plus subFundAmount, currency, fundForm and fundRatio. All
                 * values are strings, so amounts and ratios need parsing before any arithmetic.
                 */
                public static class ShareholderInfoBean {

                    private String personName;
                    private String personId;
                    private String entName;
                    private String regNo;
                    private String entType;
                    /**
                     * Kept as text, with its currency held separately in regCapCurrency.
                     */
                    private String regCapital;
                    /**
                     * subFundAmount and fundRatio are strings; a caller summing them must parse
                     * and handle null or non-numeric text.
                     */
                    private String subFundAmount;
                    private String entStatus;
                    private String regCapCurrency;
                    private String creditCode;
                    private String indCatName;
                    private String regOrgProvince;
                    private String establishDate;
                    /**
                     * This currency field is separate from regCapCurrency; nothing here keeps the
                     * two consistent.
                     */
                    private String currency;
                    private String fundForm;
                    private String fundRatio;

                    /**
                     * Accessors pair one-to-one with the fields but are not in field order;
                     * personId and the four fund accessors come last.
                     */
                    public String getPersonName() {
                        return personName;
                    }

                    public void setPersonName(String personName) {
                        this.personName = personName;
                    }

                    public String getEntName() {
                        return entName;
                    }

                    public void setEntName(String entName) {
                        this.entName = entName;
                    }

                    public String getRegNo() {
                        return regNo;
                    }

                    public void setRegNo(String regNo) {
                        this.regNo = regNo;
                    }

                    public String getEntType() {
                        return entType;
                    }

                    public void setEntType(String entType) {
                        this.entType = entType;
                    }

                    public String getRegCapital() {
                        return regCapital;
                    }

                    public void setRegCapital(String regCapital) {
                        this.regCapital = regCapital;
                    }

                    public String getEntStatus() {
                        return entStatus;
                    }

                    public void setEntStatus(String entStatus) {
                        this.entStatus = entStatus;
                    }

                    public String getRegCapCurrency() {
                        return regCapCurrency;
                    }

                    public void setRegCapCurrency(String regCapCurrency) {
                        this.regCapCurrency = regCapCurrency;
                    }

                    public String getCreditCode() {
                        return creditCode;
                    }

                    public void setCreditCode(String creditCode) {
                        this.creditCode = creditCode;
                    }

                    public String getIndCatName() {
                        return indCatName;
                    }

                    public void setIndCatName(String indCatName) {
                        this.indCatName = indCatName;
                    }

                    public String getRegOrgProvince() {
                        return regOrgProvince;
                    }

                    public void setRegOrgProvince(String regOrgProvince) {
                        this.regOrgProvince = regOrgProvince;
                    }

                    public String getEstablishDate() {
                        return establishDate;
                    }

                    public void setEstablishDate(String establishDate) {
                        this.establishDate = establishDate;
                    }

                    public String getPersonId() {
                        return personId;
                    }

                    public void setPersonId(String personId) {
                        this.personId = personId;
                    }

                    public String getSubFundAmount() {
                        return subFundAmount;
                    }

                    public void setSubFundAmount(String subFundAmount) {
                        this.subFundAmount = subFundAmount;
                    }

                    public String getCurrency() {
                        return currency;
                    }

                    public void setCurrency(String currency) {
                        this.currency = currency;
                    }

                    public String getFundForm() {
                        return fundForm;
                    }

                    public void setFundForm(String fundForm) {
                        this.fundForm = fundForm;
                    }

                    public String getFundRatio() {
                        return fundRatio;
                    }

                    public void setFundRatio(String fundRatio) {
                        this.fundRatio = fundRatio;
                    }
                }

                /**
                 * The plain record type: twelve string fields and no extras. ExecutiveInfoBean
                 * adds position and ShareholderInfoBean adds four fund fields to the same set.
                 */
                public static class RepresentativeInfoBean {

                    private String personName;
                    /**
                     * Stored as any string; nothing here checks its format.
                     */
                    private String personId;
                    private String entName;
                    private String regNo;
                    private String entType;
                    private String regCapital;
                    private String entStatus;
                    private String regCapCurrency;
                    private String creditCode;
                    private String indCatName;
                    private String regOrgProvince;
                    /**
                     * Dates are kept as raw strings, so sorting or comparing them depends on their
                     * text format.
                     */
                    private String establishDate;

                    public String getPersonName() {
                        return personName;
                    }

                    public void setPersonName(String personName) {
                        this.personName = personName;
                    }

                    public String getEntName() {
                        return entName;
                    }

                    public void setEntName(String entName) {
                        this.entName = entName;
                    }

                    public String getRegNo() {
                        return regNo;
                    }

                    public void setRegNo(String regNo) {
                        this.regNo = regNo;
                    }

                    public String getEntType() {
                        return entType;
                    }

                    public void setEntType(String entType) {
                        this.entType = entType;
                    }

                    public String getRegCapital() {
                        return regCapital;
                    }

                    public void setRegCapital(String regCapital) {
                        this.regCapital = regCapital;
                    }

                    public String getEntStatus() {
                        return entStatus;
                    }

                    public void setEntStatus(String entStatus) {
                        this.entStatus = entStatus;
                    }

                    public String getRegCapCurrency() {
                        return regCapCurrency;
                    }

                    public void setRegCapCurrency(String regCapCurrency) {
                        this.regCapCurrency = regCapCurrency;
                    }

                    public String getCreditCode() {
                        return creditCode;
                    }

                    public void setCreditCode(String creditCode) {
                        this.creditCode = creditCode;
                    }

                    public String getIndCatName() {
                        return indCatName;
                    }

                    public void setIndCatName(String indCatName) {
                        this.indCatName = indCatName;
                    }

                    public String getRegOrgProvince() {
                        return regOrgProvince;
                    }

                    public void setRegOrgProvince(String regOrgProvince) {
                        this.regOrgProvince = regOrgProvince;
                    }

                    public String getEstablishDate() {
                        return establishDate;
                    }

                    public void setEstablishDate(String establishDate) {
                        this.establishDate = establishDate;
                    }

                    public String getPersonId() {
                        return personId;
                    }

                    public void setPersonId(String personId) {
                        this.personId = personId;
                    }
                }

                /**
                 * Same twelve fields as RepresentativeInfoBean plus position; the record classes
                 * share no base type, so common handling must copy each field by name.
                 */
                public static class ExecutiveInfoBean {

                    private String personName;
                    private String personId;
                    private String entName;
                    private String regNo;
                    private String entType;
                    private String regCapital;
                    private String entStatus;
                    private String regCapCurrency;
                    private String creditCode;
                    private String indCatName;
                    private String regOrgProvince;
                    private String establishDate;
                    /**
                     * The only field that this record has and the other two record types lack.
                     */
                    private String position;

                    public String getPersonName() {
                        return personName;
                    }

                    public void setPersonName(String personName) {
                        this.personName = personName;
                    }

                    public String getEntName() {
                        return entName;
                    }

                    public void setEntName(String entName) {
                        this.entName = entName;
                    }

                    public String getRegNo() {
                        return regNo;
                    }

                    public void setRegNo(String regNo) {
                        this.regNo = regNo;
                    }

                    public String getEntType() {
                        return entType;
                    }

                    public void setEntType(String entType) {
                        this.entType = entType;
                    }

                    public String getRegCapital() {
                        return regCapital;
                    }

                    public void setRegCapital(String regCapital) {
                        this.regCapital = regCapital;
                    }

                    public String getEntStatus() {
                        return entStatus;
                    }

                    public void setEntStatus(String entStatus) {
                        this.entStatus = entStatus;
                    }

                    public String getRegCapCurrency() {
                        return regCapCurrency;
                    }

                    public void setRegCapCurrency(String regCapCurrency) {
                        this.regCapCurrency = regCapCurrency;
                    }

                    public String getCreditCode() {
                        return creditCode;
                    }

                    public void setCreditCode(String creditCode) {
                        this.creditCode = creditCode;
                    }

                    public String getIndCatName() {
                        return indCatName;
                    }

                    public void setIndCatName(String indCatName) {
                        this.indCatName = indCatName;
                    }

                    public String getRegOrgProvince() {
                        return regOrgProvince;
                    }

                    public void setRegOrgProvince(String regOrgProvince) {
                        this.regOrgProvince = regOrgProvince;
                    }

                    public String getEstablishDate() {
                        return establishDate;
                    }

                    public void setEstablishDate(String establishDate) {
                        this.establishDate = establishDate;
                    }

                    public String getPersonId() {
                        return personId;
                    }

                    public void setPersonId(String personId) {
                        this.personId = personId;
                    }

                    /**
                     * Returns null when no position was set.
                     */
                    public String getPosition() {
                        return position;
                    }

                    public void setPosition(String position) {
                        this.position = position;
                    }
                }
            }
        }
    }
}
