package com.renletro.icardreader.model;

/** An ID card as the signed payload of the "码上购" service: the card's fields, the photo as a data URI and the signatures. */
public class IdentityCardMSG {
    public String appKey, appToken, idType;
    public String chineseName, englishName, nationality, authorityCode, idCardVersion, reservedTerm, birth, cardNo,
            issuanceDate, expiryDate, dn;
    public String Name, Address, IssuedAt, Born, CardNo, Sex, Nation, EffectedDate, ExpiredDate, Dn, PassCardNo,
            PassNu, CertType;
    public String contentSign, photoSign, avatar;
}
