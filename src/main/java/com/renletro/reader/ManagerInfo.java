/*
 * Serializable holder of reader, device and server settings. Most setters return this, so they can
 * be chained. Two lists collect server entries and skip duplicates, and a map gathers extra data
 * across calls. toString yields the display name, or the host when no name is set.
 */
package com.renletro.reader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerInfo implements Serializable {
    public String crmSn() {
        return this.crmSn;
    }

    public ManagerInfo crmSn(String crm_sn) {
        this.crmSn = crm_sn;
        return this;
    }

    /**
     * Initialised so crmSn() does not return null before a value is set; the other string fields
     * with an initializer follow the same rule.
     */
    private String crmSn = "";

    /**
     * Returns the live list rather than a copy, so changes by the caller also change this object's
     * preferred servers.
     */
    public List preferServers() {
        return this.preferServerList;
    }

    public ManagerInfo redisServer(String redis_server) {
        this.redisServer = redis_server;
        return this;
    }

    public String redisServer() {
        return this.redisServer;
    }

    private String redisServer = "";

    public void setIsAutoDServer(boolean auto_d_server) {
        this.autoDServer = auto_d_server;
    }

    public boolean getIsAutoDServer() {
        return this.autoDServer;
    }

    public ManagerInfo apiVersion(String api_version) {
        // Concatenation turns a null argument into the text "null" instead of storing null.
        this.apiVersion = "" + api_version;
        return this;
    }

    public String apiVersion() {
        return this.apiVersion;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public ManagerInfo driverVersion(String driver_version) {
        // Same as apiVersion: a null argument is stored as the text "null".
        this.driverVersion = "" + driver_version;
        return this;
    }

    public String driverVersion() {
        return this.driverVersion;
    }

    public void setHardwareModel(String hardwareModel) {
        this.hardwareModel = hardwareModel;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignRandom(String signRandom) {
        this.signRandom = signRandom;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCustSequence(String custSequence) {
        this.custSequence = custSequence;
    }

    public void setMashanggouSign(String mashanggouSign) {
        this.mashanggouSign = mashanggouSign;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    private String token = "";

    public ManagerInfo token(String token) {
        this.token = token;
        return this;
    }

    public String token() {
        return this.token;
    }

    private String factoryName = "";
    private String hardwareModel = "";
    private String hardwareVersion = "";

    public void setReaderSN(String readerSN) {
        this.readerSN = readerSN;
    }

    public void setReaderCode(String readerCode) {
        this.readerCode = readerCode;
    }

    public String getReaderCode() {
        return this.readerCode;
    }


    private String productionDate = "";
    private String readerSN = "";
    private String authCode = "";

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return this.authCode;
    }


    public String getReaderSN() {
        return this.readerSN;
    }


    private String signRandom = "";
    private String signature = "";


    /**
     * decodeID, host, appid, key, name, accessAccount, accessPassword, identity and deviceSn have
     * no initializer, so their getters return null until set.
     */
    private String decodeID;


    private int channel;


    /**
     * Clears only the list filled by setServer; entries added with preferServer stay.
     */
    public void clearTheSetServer() {
        serverList.clear();
    }

    /**
     * The live list is returned, so edits by the caller affect this object.
     */
    public List theSetServer() {
        return serverList;
    }

    private String authToken = "";

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDecodeID(String decodeID) {
        this.decodeID = decodeID;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getDecodeID() {
        return this.decodeID;
    }

    private String terminalSn = "";


    private String serialNumber = "";

    private String custSequence = "";


    private String mashanggouSign = "";

    /**
     * Starts as true, so getIsAutoDServer is true until setIsAutoDServer(false) is called.
     */
    private boolean autoDServer = true;

    public String getSignRandom() {
        return this.signRandom;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getTerminalSn() {
        return this.terminalSn;
    }

    public String getMashanggouSign() {
        return this.mashanggouSign;
    }

    public String getCustSequence() {
        return this.custSequence;
    }

    public String getProductionDate() {
        return this.productionDate;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public String getHardwareModel() {
        return this.hardwareModel;
    }

    public String getFactoryName() {
        return this.factoryName;
    }


    public ManagerInfo setConnectMethod(int method) {
        this.connectMethod = method;
        return this;
    }

    public int connectMethod() {
        return this.connectMethod;
    }

    /**
     * connectMethod defaults to 1 until setConnectMethod changes it.
     */
    private int connectMethod = 1;


    public ManagerInfo setServer(ReaderServerInfo _readerServerInfo) {
        // contains uses ReaderServerInfo's equals, so an entry equal to one already listed is
        // ignored and the first copy keeps its position.
        if (!serverList.contains(_readerServerInfo))
            serverList.add(_readerServerInfo);
        return this;
    }


    public ManagerInfo preferServer(ReaderServerInfo _readerServerInfo) {
        // Same duplicate check as setServer, applied to the preferred list.
        if (!preferServerList.contains(_readerServerInfo))
            preferServerList.add(_readerServerInfo);
        return this;
    }

    public ReaderServerInfo preferServer() {
        // Gives the earliest preferred server added, or null when none was added.
        return preferServerList.size() > 0 ? (ReaderServerInfo) preferServerList.get(0) : null;
    }

    public int port() {
        return this.port;
    }

    public ManagerInfo port(int port) {
        this.port = port;
        return this;
    }

    public ManagerInfo host(String s) {
        this.host = s;
        return this;
    }

    public String host() {
        return this.host;
    }

    public ManagerInfo name(String s) {
        this.name = s;
        return this;
    }

    public String name() {
        return this.name;
    }

    public ManagerInfo accessPassword(String s) {
        this.accessPassword = s;
        return this;
    }

    public String accessPassword() {
        return this.accessPassword;
    }

    public ManagerInfo accessAccount(String s) {
        this.accessAccount = s;
        return this;
    }

    public String accessAccount() {
        return this.accessAccount;
    }

    public ManagerInfo key(String s) {
        this.key = s;
        return this;
    }

    public String key() {
        return this.key;
    }

    public ManagerInfo appid(String s) {
        this.appid = s;
        return this;
    }

    public String appid() {
        return this.appid;
    }

    public ManagerInfo datas(Map map) {
        // putAll merges the entries: keys already present are overwritten and the others are kept.
        // HashMap.putAll throws NullPointerException for a null map.
        this.dataMap.putAll(map);
        return this;
    }

    private boolean authorised = false;

    public ManagerInfo authorise(boolean authorise) {
        this.authorised = authorise;
        return this;
    }

    public boolean authorise() {
        return this.authorised;
    }

    public Map datas() {
        // Returns the live map, so callers can change the stored data directly.
        return this.dataMap;
    }

    private List preferServerList = new ArrayList();
    private List serverList = new ArrayList();
    private Map dataMap = new HashMap();

    public ManagerInfo identity(Map carder_info) {
        // Stores the caller's map by reference, so later changes to that map show here.
        this.identity = carder_info;
        return this;
    }

    public Map identity() {
        return this.identity;
    }

    public ManagerInfo deviceSn(String s) {
        this.deviceSn = s;
        return this;
    }

    public String deviceSn() {
        return this.deviceSn;
    }

    private String host;
    private String appid;
    private String key;
    private String name;
    private String accessAccount;
    private String accessPassword;
    private Map identity;
    private String deviceSn;
    private int port;
    /**
     * Defaults to true, so isDecryptPhoto() reports true until it is switched off.
     */
    private boolean decryptPhoto = true;

    public ManagerInfo isDecryptPhoto(boolean decryptPhoto) {
        this.decryptPhoto = decryptPhoto;
        return this;
    }

    public Boolean isDecryptPhoto() {
        // The primitive field is autoboxed into a Boolean.
        return this.decryptPhoto;
    }

    /**
     * Default versions are returned until apiVersion(...) or driverVersion(...) replaces them.
     */
    private String apiVersion = "3.6";
    private String readerCode = "";

    private String driverVersion = "3.0.0.10";

    @Override
    public String toString() {
        // Uses the name when it has any non-whitespace character and otherwise the host, which may
        // be null. For example, a name of "  " falls back to the host.
        return !(name == null || name.trim().length() == 0) ? name : host;
    }

}
