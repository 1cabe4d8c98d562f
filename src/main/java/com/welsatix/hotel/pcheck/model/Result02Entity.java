/*
 * Flat, mutable row for one dishonest-debtor record. It has the same seven string fields as
 * Result02Model's innermost DataBean plus an int xuhao. Unlike that read-only bean, it has a
 * setter for every field, so code can build a row one field at a time.
 */
package com.welsatix.hotel.pcheck.model;

/**
 * 失信被执行人核查结果的一条记录
 */
public class Result02Entity {
    /**
     * Plain int, so a row whose xuhao is never set reads 0.
     */
    private int xuhao;
    private String areaName;
    private String caseCode;
    private String courtName;
    private String duty;
    private String lostType;
    private String regDate;
    private String disruptTypeCommet;

    public int getXuhao() {
        return xuhao;
    }

    public void setXuhao(int xuhao) {
        this.xuhao = xuhao;
    }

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
