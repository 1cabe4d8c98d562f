package com.pos.sdk.emvcore;

/** Stand-in for the EMV kernel's application (AID) parameter record, as the terminal SDK lays it out. */
public class PosEmvAppList {
    public byte[] AID = new byte[16];
    public byte AidLen, SelFlag, OnlinePinSpt, MaxTargetPer, TargetPer, RandTransSel, VelocityCheck, FloorLimitCheck;
    public byte[] Version = new byte[2];
    public byte[] TACDenial = new byte[5], TACOnline = new byte[5], TACDefault = new byte[5];
    public byte[] dDOL = new byte[256];
    public int FloorLimit, Threshold, TermLeastTransLimit;
    public byte IfContactlessTransMoneyLimitExist, IfContactlessOfflineTransMoneyLimitExist, IfTermDoCvmMoneyLimitExist;
    public int ContactlessTransMoneyLimit, ContactlessOfflineTransMoneyLimit, TermDoCvmMoneyLimit;
    public byte ucECTSIFlg, ucECTSIVal, ucECTTLFlg;
    public int ulECTTLVal;
}
