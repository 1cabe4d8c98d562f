/*
 * Mutable row for one enterprise where the checked person holds a senior post. It has ten string
 * attributes plus an int xuhao, each with a getter and setter so a row can be filled one field at
 * a time.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 工商核查结果：担任高管的企业
 */
public class Result04_01Entity {
    /**
     * Primitive int, so the value is 0 until setXuhao is called.
     */
    private int xuhao;
    private String entName;
    private String creditCode;
    private String regNo;
    private String entType;
    /**
     * The capital amount and its currency (regCapCurrency) are separate strings. regCapital is not
     * parsed here, so combining or formatting them is left to the caller.
     */
    private String regCapital;
    private String entStatus;
    private String indCatName;
    private String regOrgProvince;
    private String regCapCurrency;
    private String position;

    public int getXuhao() {
        return xuhao;
    }

    public void setXuhao(int xuhao) {
        this.xuhao = xuhao;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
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

    public String getRegCapCurrency() {
        return regCapCurrency;
    }

    public void setRegCapCurrency(String regCapCurrency) {
        this.regCapCurrency = regCapCurrency;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
