/*
 * Decodes fixed-layout binary identity-card records into string maps, formats date text, and holds
 * a card's decoded values as public fields. The two static extract…Info methods walk a byte array
 * at hard-coded byte offsets and hand each slice to extract. extract turns every two bytes into
 * one character through ByteConverter and trims the text. Gender codes, and in one layout nation
 * codes, are then mapped to Chinese names through lookup tables that are rebuilt on every call.
 * The static methods never touch instance fields; the instance side only stores values, formats
 * dates and wraps the two signature fields in accessors.
 */
package com.renletro.icardreader.model;

import com.renletro.bits.ByteConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data holder whose fields are all public and mutable, so the getter and setter pairs below
 * are just a second way to reach contentSign and photoSign.
 */
public class IdentityCardZ {
    /**
     * idType starts as an empty string, while the other String fields start as null and resCode
     * starts at 0, so empty and null checks behave differently across fields.
     */
    public String idType = "";
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String address;
    public String cardNo;
    public String authority;
    public String period;
    public String englishName;
    public String nationality;
    public String idCardVersion;
    public String PassCardNo;
    public String timeTag;
    public String CertType;
    public String UUID;
    public String PassNu;
    public String reservedTerm;
    public String chineseName;
    public int resCode;
    public String authorityCode;
    public String issuanceDate;
    public String expiryDate;
    public String birthPrim;
    public String periodPrim;
    public String contentSign;
    public String photoSign;
    public String dn;
    public String originalString;
    public String originalStringNotDecode;
    public byte[] originalBytes;
    public byte[] originalBytesNotDecode;
    /**
     * avatar and Fingerprint start as zero-filled buffers of 1024 and 2048 bytes rather than null,
     * so code that copies into them in place must stay within these sizes.
     */
    public byte[] avatar = new byte[1024];
    public byte[] Fingerprint = new byte[2048];
    public String nfcSignature;
    public String ename;
    public String periodStart;
    public String periodEnd;

    public IdentityCardZ() {
    }

    /**
     * Reads a 242-byte layout of two-byte characters: name 0–29, gender 30–31, an unused slot
     * 32–35, birthday, address, number, issuing body, validity dates, then two short trailing
     * fields ending at byte 241. Entries go into the caller's map when one is passed, replacing
     * any entries with the same keys, and that same map is returned; otherwise a new one is made.
     */
    public static Map extractGATIDInfo(byte[] data, Map result) {
        // Rebuilt on each call; any gender code other than 0, 1, 2 or 9 has no entry here.
        HashMap genderNames = new HashMap();
        genderNames.put("0", "未知");
        genderNames.put("1", "男");
        genderNames.put("2", "女");
        genderNames.put("9", "未说明");
        if (result == null) {
            result = new HashMap();
        }

        // Every length is in bytes and yields half as many characters, so the 30-byte name holds
        // at most 15 characters before trimming.
        result.put("ID_NAME", extract(data, 0, 30));
        String genderCode = extract(data, 30, 2);
        result.put("ID_GENDER_CODE", genderCode);
        // An unlisted gender code stores a null name, which HashMap accepts, so callers must
        // expect null under ID_GENDER_NAME.
        result.put("ID_GENDER_NAME", genderNames.get(genderCode));
        // These four bytes are decoded but the result is dropped; the birthday field still starts
        // at 36, so later offsets depend on this gap staying four bytes wide.
        extract(data, 32, 4);
        result.put("ID_BIRTHDAY", extract(data, 36, 16).trim());
        result.put("ID_ADDRESS", extract(data, 52, 70).trim());
        result.put("ID_NUMBER", extract(data, 122, 36));
        result.put("ID_ASSIGN_ORG", extract(data, 158, 30));
        result.put("ID_VALID_FROM", extract(data, 188, 16));
        result.put("ID_VALID_TO", extract(data, 204, 16));
        // 18 bytes give at most 9 characters, and the 4-byte field after it gives at most 2,
        // ending the layout at byte 241.
        result.put("ID_ACESSNUM", extract(data, 220, 18));
        result.put("ID_SIGNNUM", extract(data, 238, 4));
        return result;
    }

    /**
     * Reads a 250-byte layout: a 120-byte name, gender, number, a 6-byte nation code, a Chinese
     * name, validity dates, birthday, version, issuing body and a one-character card type. The map
     * is reused or created exactly as in extractGATIDInfo, and both gender and nation codes are
     * turned into names.
     */
    public static Map extractFPRIDInfo(byte[] data, Map result) {
        HashMap genderNames = new HashMap();
        genderNames.put("0", "未知");
        genderNames.put("1", "男");
        genderNames.put("2", "女");
        genderNames.put("9", "未说明");
        // Many countries appear under two different three-letter codes, for example GER and DEU or
        // SUI and CHE, so either spelling resolves to the same name.
        HashMap nationNames = new HashMap();
        nationNames.put("ABW", "阿鲁巴");
        nationNames.put("AFG", "阿富汗");
        nationNames.put("AGO", "安哥拉");
        nationNames.put("AIA", "安圭拉");
        nationNames.put("ALB", "阿尔巴尼亚");
        nationNames.put("AND", "安道尔");
        nationNames.put("ANT", "荷属安的列斯");
        nationNames.put("ARE", "阿联酋");
        nationNames.put("ARG", "阿根廷");
        nationNames.put("ARM", "亚美尼亚");
        nationNames.put("ASM", "美属萨摩亚");
        nationNames.put("ATA", "南极洲");
        nationNames.put("ATF", "法属南部领土");
        nationNames.put("ATG", "安提瓜和巴布达");
        nationNames.put("AUS", "澳大利亚");
        nationNames.put("AUT", "奥地利");
        nationNames.put("AZE", "阿塞拜疆");
        nationNames.put("BDI", "布隆迪");
        nationNames.put("BEL", "比利时");
        nationNames.put("BEN", "贝宁");
        nationNames.put("BFA", "布基纳法索");
        nationNames.put("BGD", "孟加拉国");
        nationNames.put("BGR", "保加利亚");
        nationNames.put("BHR", "巴林");
        nationNames.put("BHS", "巴哈马");
        nationNames.put("BIH", "波斯尼亚和黑塞哥维那");
        nationNames.put("BLR", "白俄罗斯");
        nationNames.put("BLZ", "伯利兹");
        nationNames.put("BMU", "百幕大");
        nationNames.put("BOL", "玻利维亚");
        nationNames.put("BRA", "巴西");
        nationNames.put("BRB", "巴巴多斯");
        nationNames.put("BRN", "文莱");
        nationNames.put("BTN", "不丹");
        nationNames.put("BVT", "布维岛");
        nationNames.put("BWA", "博茨瓦纳");
        nationNames.put("CAF", "中非");
        nationNames.put("CAN", "加拿大");
        nationNames.put("CCK", "科科斯群岛");
        nationNames.put("CHE", "瑞士");
        nationNames.put("CHL", "智利");
        // CHN, CIV and CMR are put twice with identical text; a later put replaces the earlier
        // value, so any edit must be made to both lines.
        nationNames.put("CHN", "中国");
        nationNames.put("CIV", "科特迪瓦");
        nationNames.put("CMR", "喀麦隆");
        nationNames.put("CGO", "刚果共和国");
        nationNames.put("CHA", "乍得");
        nationNames.put("CHI", "智利");
        nationNames.put("CHN", "中国");
        nationNames.put("CIV", "科特迪瓦");
        nationNames.put("CMR", "喀麦隆");
        nationNames.put("COD", "刚果民主共和国");
        nationNames.put("COK", "库克群岛");
        nationNames.put("COL", "哥伦比亚");
        nationNames.put("COM", "科摩罗");
        nationNames.put("CPV", "佛得角");
        nationNames.put("CRC", "哥斯达黎加");
        nationNames.put("CRO", "克罗地亚");
        nationNames.put("CUB", "古巴");
        nationNames.put("CYP", "塞浦路斯");
        nationNames.put("CZE", "捷克");
        nationNames.put("DEN", "丹麦");
        nationNames.put("DJI", "吉布提");
        nationNames.put("DMA", "多米尼克");
        nationNames.put("DOM", "多米尼加");
        nationNames.put("ECU", "厄瓜多尔");
        nationNames.put("EGY", "埃及");
        nationNames.put("ERI", "厄立特里亚");
        nationNames.put("ESA", "萨尔瓦多");
        nationNames.put("ESP", "西班牙");
        nationNames.put("EST", "爱沙尼亚");
        nationNames.put("ETH", "埃塞俄比亚");
        nationNames.put("FIJ", "斐济");
        nationNames.put("FIN", "芬兰");
        nationNames.put("FRA", "法国");
        nationNames.put("FSM", "密克罗尼西亚");
        nationNames.put("GAB", "加蓬");
        nationNames.put("GAM", "冈比亚");
        nationNames.put("GBR", "英国");
        nationNames.put("GBS", "几内亚比绍");
        nationNames.put("GEO", "格鲁吉亚");
        nationNames.put("GEQ", "赤道几内亚");
        nationNames.put("GER", "德国");
        nationNames.put("GHA", "加纳");
        nationNames.put("GRE", "希腊");
        nationNames.put("GRN", "格林纳达");
        nationNames.put("GUA", "危地马拉");
        nationNames.put("GUI", "几内亚");
        nationNames.put("GUM", "关岛(美)");
        nationNames.put("GUY", "圭亚那");
        nationNames.put("HAI", "海地");
        nationNames.put("HKG", "中国香港");
        nationNames.put("HON", "洪都拉斯");
        nationNames.put("HUN", "匈牙利");
        nationNames.put("INA", "印度尼西亚");
        nationNames.put("IND", "印度");
        nationNames.put("IRI", "伊朗");
        nationNames.put("IRL", "爱尔兰");
        nationNames.put("IRQ", "伊拉克");
        nationNames.put("ISL", "冰岛");
        nationNames.put("ISR", "以色列");
        nationNames.put("ISV", "美属维尔京群岛");
        nationNames.put("ITA", "意大利");
        nationNames.put("IVB", "英属维尔京群岛");
        nationNames.put("JAM", "牙买加");
        nationNames.put("JOR", "约旦");
        nationNames.put("JPN", "日本");
        nationNames.put("KAZ", "哈萨克斯坦");
        nationNames.put("KEN", "肯尼亚");
        nationNames.put("KGZ", "吉尔吉斯斯坦");
        nationNames.put("KIR", "基里巴斯");
        nationNames.put("KOR", "韩国");
        nationNames.put("KSA", "沙特阿拉伯");
        nationNames.put("KUW", "科威特");
        nationNames.put("LAO", "老挝");
        nationNames.put("LAT", "拉脱维亚");
        nationNames.put("LBA", "利比亚");
        nationNames.put("LBR", "利比里亚");
        nationNames.put("LCA", "圣卢西亚");
        nationNames.put("LES", "莱索托");
        nationNames.put("LIB", "黎巴嫩");
        nationNames.put("LIE", "列支敦士登");
        nationNames.put("LTU", "立陶宛");
        nationNames.put("LUX", "卢森堡");
        nationNames.put("MAD", "马达加斯加");
        nationNames.put("MAR", "摩洛哥");
        nationNames.put("MAS", "马来西亚");
        nationNames.put("MAW", "马拉维");
        nationNames.put("MDA", "摩尔多瓦");
        nationNames.put("MDV", "马尔代夫");
        nationNames.put("MEX", "墨西哥");
        nationNames.put("MGL", "蒙古");
        nationNames.put("MHL", "马绍尔群岛");
        nationNames.put("MKD", "马其顿");
        nationNames.put("MLI", "马里");
        nationNames.put("MLT", "马耳他");
        nationNames.put("MNE", "黑山");
        nationNames.put("MON", "摩纳哥");
        nationNames.put("MOZ", "莫桑比克");
        nationNames.put("MRI", "毛里求斯");
        nationNames.put("MTN", "毛里塔尼亚");
        nationNames.put("MYA", "缅甸");
        nationNames.put("NAM", "纳米比亚");
        nationNames.put("NCA", "尼加拉瓜");
        nationNames.put("NED", "荷兰");
        nationNames.put("NEP", "尼泊尔");
        nationNames.put("NGR", "尼日利亚");
        nationNames.put("NIG", "尼日尔");
        nationNames.put("NOR", "挪威");
        nationNames.put("NRU", "瑙鲁");
        nationNames.put("NZL", "新西兰");
        nationNames.put("OMA", "阿曼");
        nationNames.put("PAK", "巴基斯坦");
        nationNames.put("PAN", "巴拿马");
        nationNames.put("PAR", "巴拉圭");
        nationNames.put("PER", "秘鲁");
        nationNames.put("PHI", "菲律宾");
        nationNames.put("PLE", "巴勒斯坦");
        nationNames.put("PLW", "帕劳");
        nationNames.put("PNG", "巴布亚新几内亚");
        nationNames.put("POL", "波兰");
        nationNames.put("POR", "葡萄牙");
        nationNames.put("PRK", "朝鲜");
        nationNames.put("PUR", "波多黎各(美)");
        nationNames.put("QAT", "卡塔尔");
        nationNames.put("ROM", "罗马尼亚");
        nationNames.put("RSA", "南非");
        nationNames.put("RUS", "俄罗斯");
        nationNames.put("RWA", "卢旺达");
        nationNames.put("SAM", "萨摩亚");
        nationNames.put("SEN", "塞内加尔");
        nationNames.put("SEY", "塞舌尔");
        nationNames.put("SIN", "新加坡");
        nationNames.put("SKN", "圣基茨和尼维斯");
        nationNames.put("SLE", "塞拉利昂");
        nationNames.put("SLO", "斯洛文尼亚");
        nationNames.put("SMR", "圣马力诺");
        nationNames.put("SOL", "所罗门群岛");
        nationNames.put("SOM", "索马里");
        nationNames.put("SRB", "塞尔维亚");
        nationNames.put("SRI", "斯里兰卡");
        nationNames.put("STP", "圣多美和普林西比");
        nationNames.put("SUD", "苏丹");
        nationNames.put("SUI", "瑞士");
        nationNames.put("SUR", "苏里南");
        nationNames.put("SVK", "斯洛伐克");
        nationNames.put("SWE", "瑞典");
        nationNames.put("SWZ", "斯威士兰");
        nationNames.put("SYR", "叙利亚");
        nationNames.put("TAN", "坦桑尼亚");
        nationNames.put("TGA", "汤加");
        nationNames.put("THA", "泰国");
        nationNames.put("TJK", "塔吉克斯坦");
        nationNames.put("TKM", "土库曼斯坦");
        nationNames.put("TLS", "东帝汶");
        nationNames.put("TOG", "多哥");
        nationNames.put("TPE", "中华台北");
        nationNames.put("TRI", "特立尼达和多巴哥");
        nationNames.put("TUN", "突尼斯");
        nationNames.put("TUR", "土耳其");
        nationNames.put("TUV", "图瓦卢");
        nationNames.put("UAE", "阿联酋");
        nationNames.put("UGA", "乌干达");
        nationNames.put("UKR", "乌克兰");
        nationNames.put("URU", "乌拉圭");
        nationNames.put("USA", "美国");
        nationNames.put("UZB", "乌兹别克斯坦");
        nationNames.put("VAN", "瓦努阿图");
        nationNames.put("VEN", "委内瑞拉");
        nationNames.put("VIE", "越南");
        nationNames.put("VIN", "圣文森特和格林纳丁斯");
        nationNames.put("YEM", "也门");
        nationNames.put("ZAM", "赞比亚");
        // This second group adds the alternative spellings of codes already listed above, such as
        // COG next to CGO and TCD next to CHA.
        nationNames.put("COG", "刚果共和国");
        nationNames.put("TCD", "乍得");
        nationNames.put("CRI", "哥斯达黎加");
        nationNames.put("HRV", "克罗地亚");
        nationNames.put("DNK", "丹麦");
        nationNames.put("SLV", "萨尔瓦多");
        nationNames.put("FJI", "斐济");
        nationNames.put("GMB", "冈比亚");
        nationNames.put("GNB", "几内亚比绍");
        nationNames.put("GNQ", "赤道几内亚");
        nationNames.put("DEU", "德国");
        nationNames.put("GRC", "希腊");
        nationNames.put("GTM", "危地马拉");
        nationNames.put("GIN", "几内亚");
        nationNames.put("HTI", "海地");
        nationNames.put("HND", "洪都拉斯");
        nationNames.put("IDN", "印度尼西亚");
        nationNames.put("IRN", "伊朗");
        nationNames.put("VIR", "美属维尔京群岛");
        nationNames.put("VGB", "英属维尔京群岛");
        nationNames.put("SAU", "沙特阿拉伯");
        nationNames.put("KWT", "科威特");
        nationNames.put("LVA", "拉脱维亚");
        nationNames.put("LBY", "利比亚");
        nationNames.put("LSO", "莱索托");
        nationNames.put("LBN", "黎巴嫩");
        nationNames.put("MDG", "马达加斯加");
        nationNames.put("MYS", "马来西亚");
        nationNames.put("MWI", "马拉维");
        nationNames.put("MNG", "蒙古");
        nationNames.put("MCO", "摩纳哥");
        nationNames.put("MUS", "毛里求斯");
        nationNames.put("MRT", "毛里塔尼亚");
        nationNames.put("MMR", "缅甸");
        nationNames.put("NIC", "尼加拉瓜");
        nationNames.put("NLD", "荷兰");
        nationNames.put("NPL", "尼泊尔");
        nationNames.put("NGA", "尼日利亚");
        nationNames.put("NER", "尼日尔");
        nationNames.put("OMN", "阿曼");
        nationNames.put("PRY", "巴拉圭");
        nationNames.put("PHL", "菲律宾");
        nationNames.put("PSE", "巴勒斯坦");
        nationNames.put("PRT", "葡萄牙");
        nationNames.put("PRI", "波多黎各(美)");
        nationNames.put("ROU", "罗马尼亚");
        nationNames.put("ZAF", "南非");
        nationNames.put("WSM", "萨摩亚");
        nationNames.put("SYC", "塞舌尔");
        nationNames.put("SGP", "新加坡");
        nationNames.put("KNA", "圣基茨和尼维斯");
        nationNames.put("SVN", "斯洛文尼亚");
        nationNames.put("SLB", "所罗门群岛");
        nationNames.put("LKA", "斯里兰卡");
        nationNames.put("SDN", "苏丹");
        nationNames.put("TZA", "坦桑尼亚");
        nationNames.put("TON", "汤加");
        nationNames.put("TGO", "多哥");
        nationNames.put("TTO", "特立尼达和多巴哥");
        nationNames.put("URY", "乌拉圭");
        nationNames.put("VUT", "瓦努阿图");
        nationNames.put("VNM", "越南");
        nationNames.put("VCT", "圣文森特和格林纳丁斯");
        nationNames.put("ZMB", "赞比亚");
        if (result == null) {
            result = new HashMap();
        }

        // 120 bytes allow a name of up to 60 characters, four times the room in the other layout.
        result.put("ID_NAME", extract(data, 0, 120));
        String genderCode = extract(data, 120, 2);
        result.put("ID_GENDER_CODE", genderCode);
        result.put("ID_GENDER_NAME", genderNames.get(genderCode));
        // The number field here is 30 bytes, 15 characters, shorter than the 36-byte number in the
        // other layout.
        result.put("ID_NUMBER", extract(data, 122, 30));
        // Six bytes decode to three characters, for example the characters C, H, N give "CHN",
        // which maps to 中国; a code not in the table stores null under ID_NATION_NAME.
        String nationCode = extract(data, 152, 6);
        result.put("ID_NATION_CODE", nationCode);
        result.put("ID_NATION_NAME", nationNames.get(nationCode));
        result.put("ID_CHINESE_NAME", extract(data, 158, 30).trim());
        result.put("ID_VALID_FROM", extract(data, 188, 16));
        result.put("ID_VALID_TO", extract(data, 204, 16));
        result.put("ID_BIRTHDAY", extract(data, 220, 16).trim());
        result.put("ID_VERSION", extract(data, 236, 4).trim());
        result.put("ID_ASSIGN_ORG", extract(data, 240, 8));
        // Two bytes give a single character and end the layout at byte 249, so data must hold at
        // least 250 bytes.
        result.put("ID_CARD_TYPE", extract(data, 248, 2));
        return result;
    }

    // Reads two-byte character codes from the given byte range and returns the trimmed text.
    public static String extract(byte[] bytes, int offset, int length) {
        String text = "";

        // Steps two bytes at a time, so a 16-byte field runs 8 times and builds at most 8
        // characters.
        for (int index = offset; index < offset + length; index += 2) {
            // The meaning of the false flag rests in ByteConverter; every two-byte read in this
            // class uses the same flag, so all fields share one byte order.
            int charCode = ByteConverter.readIntFromBytes(false, index, 2, bytes);
            // A two-byte value fits in a char, so the cast keeps the whole code unit; each step
            // allocates a new String through concatenation.
            text = text + (char) charCode;
        }

        // trim removes leading and trailing characters up to U+0020, which includes zero-valued
        // padding as well as spaces.
        return text.trim();
    }

    /**
     * Expects at least eight characters in year, month, day order, for example "19900102" becomes
     * "1990年01月02日"; a shorter string throws StringIndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public String formatBirth(String date) {
        String formatted = date.substring(0, 4) + "年";
        formatted = formatted + date.substring(4, 6) + "月";
        formatted = formatted + date.substring(6, 8) + "日";
        return formatted;
    }

    /**
     * Joins two eight-character dates with dots and a dash, for example "20200101" and "20300101"
     * give "2020.01.01-2030.01.01"; start must always have eight characters, while end may instead
     * be the long-term marker.
     */
    public String formatPeriod(String start, String end) {
        String formatted = start.substring(0, 4) + ".";
        formatted = formatted + start.substring(4, 6) + ".";
        formatted = formatted + start.substring(6, 8);
        formatted = formatted + "-";
        // An end value containing 长期 is copied unchanged, so "20200101" with "长期" gives
        // "2020.01.01-长期"; any other end must be at least eight characters long.
        formatted = formatted + (end.contains("长期")
                ? end : end.substring(0, 4) + "." + end.substring(4, 6) + "." + end.substring(6, 8));
        return formatted;
    }

    public String getContentSign() {
        return this.contentSign;
    }

    public void setContentSign(String contentSign) {
        this.contentSign = contentSign;
    }

    public String getPhotoSign() {
        return this.photoSign;
    }

    public void setPhotoSign(String photoSign) {
        this.photoSign = photoSign;
    }
}
