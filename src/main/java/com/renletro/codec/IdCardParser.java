/*
 * Decodes a fixed-layout identity-card record into a map of named string fields. parseIdCard takes
 * each field from a known byte offset and length. readText turns each two-byte unit of that slice
 * into one character and trims the result. The gender and nation codes are also looked up in two
 * static code-to-name tables, filled once by the static initializer, so each raw code is stored
 * next to its display name.
 */
package com.renletro.codec;

import com.renletro.bits.ByteConverter;

import java.util.HashMap;
import java.util.Map;

public class IdCardParser
{
    /**
     * Keys are two-character strings as read from the nation field. A code missing from the table,
     * such as "99", gives a null name.
     */
    private static Map nationNames = new HashMap();
    /**
     * Keys are the single character read from the two-byte gender field.
     */
    private static Map genderNames = new HashMap();
    static
    {
        nationNames.put( "01", "\u6C49\u65CF" );
        nationNames.put( "02", "\u8499\u53E4\u65CF" );
        nationNames.put( "03", "\u56DE\u65CF" );
        nationNames.put( "04", "\u85CF\u65CF" );
        nationNames.put( "05", "\u7EF4\u543E\u5C14\u65CF" );
        nationNames.put( "06", "\u82D7\u65CF" );
        nationNames.put( "07", "\u5F5D\u65CF" );
        nationNames.put( "08", "\u58EE\u65CF" );
        nationNames.put( "09", "\u5E03\u4F9D\u65CF" );
        nationNames.put( "10", "\u671D\u9C9C\u65CF" );
        nationNames.put( "11", "\u6EE1\u65CF" );
        nationNames.put( "12", "\u4F97\u65CF" );
        nationNames.put( "13", "\u7476\u65CF" );
        nationNames.put( "14", "\u767D\u65CF" );
        nationNames.put( "15", "\u571F\u5BB6\u65CF" );
        nationNames.put( "16", "\u54C8\u5C3C\u65CF" );
        nationNames.put( "17", "\u54C8\u8428\u514B\u65CF" );
        nationNames.put( "18", "\u50A3\u65CF" );
        nationNames.put( "19", "\u9ECE\u65CF" );
        nationNames.put( "20", "\u5088\u50F3\u65CF" );
        nationNames.put( "21", "\u4F64\u65CF" );
        nationNames.put( "22", "\u7572\u65CF" );
        nationNames.put( "23", "\u9AD8\u5C71\u65CF" );
        nationNames.put( "24", "\u62C9\u795C\u65CF" );
        nationNames.put( "25", "\u6C34\u65CF" );
        nationNames.put( "26", "\u4E1C\u4E61\u65CF" );
        nationNames.put( "27", "\u7EB3\u897F\u65CF" );
        nationNames.put( "28", "\u666F\u9887\u65CF" );
        nationNames.put( "29", "\u67EF\u5C14\u514B\u5B5C\u65CF" );
        nationNames.put( "30", "\u571F\u65CF" );
        nationNames.put( "31", "\u8FBE\u7FF0\u5C14\u65CF" );
        nationNames.put( "32", "\u4EEB\u4F6C\u65CF" );
        nationNames.put( "33", "\u7F8C\u65CF" );
        nationNames.put( "34", "\u5E03\u6717\u65CF" );
        nationNames.put( "35", "\u6492\u62C9\u65CF" );
        nationNames.put( "36", "\u6BDB\u5357\u65CF" );
        nationNames.put( "37", "\u4EE1\u4F6C\u65CF" );
        nationNames.put( "38", "\u9521\u4F2F\u65CF" );
        nationNames.put( "39", "\u963F\u660C\u65CF" );
        nationNames.put( "40", "\u666E\u7C73\u65CF" );
        nationNames.put( "41", "\u5854\u5409\u514B\u65CF" );
        nationNames.put( "42", "\u6012\u65CF" );
        nationNames.put( "43", "\u4E4C\u5B5C\u522B\u514B\u65CF" );
        nationNames.put( "44", "\u4FC4\u7F57\u65AF\u65CF" );
        nationNames.put( "45", "\u9102\u6E29\u514B\u65CF" );
        nationNames.put( "46", "\u5FB7\u6602\u65CF" );
        nationNames.put( "47", "\u4FDD\u5B89\u65CF" );
        nationNames.put( "48", "\u88D5\u56FA\u65CF" );
        nationNames.put( "49", "\u4EAC\u65CF" );
        nationNames.put( "50", "\u5854\u5854\u5C14\u65CF" );
        nationNames.put( "51", "\u72EC\u9F99\u65CF" );
        nationNames.put( "52", "\u9102\u4F26\u6625\u65CF" );
        nationNames.put( "53", "\u8D6B\u54F2\u65CF" );
        nationNames.put( "54", "\u95E8\u5DF4\u65CF" );
        nationNames.put( "55", "\u73DE\u5DF4\u65CF" );
        nationNames.put( "56", "\u57FA\u8BFA\u65CF" );
        nationNames.put( "57", "\u5176\u5B83" );
        nationNames.put( "98", "\u5916\u56FD\u4EBA\u5165\u7C4D" );
        
        genderNames.put( "0", "\u672A\u77E5" );
        genderNames.put( "1", "\u7537" );
        genderNames.put( "2", "\u5973" );
        genderNames.put( "9", "\u672A\u8BF4\u660E" );
    }

    /**
     * Each loop step consumes two bytes, so len 30 yields 15 characters. The caller must keep
     * offset + len within data.
     */
    private static String readText(byte[] data, int offset, int len )
    {
        String s = "";
        for ( int i = offset; i < offset + len; i += 2 ) {
        	//读每2字节所转换成的字符
            s = s + (char)ByteConverter.readIntFromBytes( false, i, 2, data ); 
        }

        // Trimming strips any spaces or control characters that pad a field shorter than its slot.
        // For example, a three-character name in the 15-character slot comes back as just those
        // three.
        return s.trim(); //去掉字符串两端空格
    }

    /**
     * Fills the given map, or a new HashMap when map is null, and returns it. A reused map has the
     * same keys overwritten on each call. The last field ends at byte 256 (220 + 36), so data
     * needs at least 256 bytes. An unknown gender or nation code still stores its raw code, with
     * null as the name value, which HashMap accepts.
     */
    public static Map parseIdCard( byte data[], Map map )
    {
        if ( map == null )
            map = new HashMap();
        map.put( "ID_NAME", readText( data, 0, 30 ) );  //姓名：15字
        String gender = readText( data, 0x1e, 2 ); //性别：1字，0x1e=30
        map.put( "ID_GENDER_CODE", gender );
        // Example: if the two bytes at 30 decode to "2", ID_GENDER_CODE is "2" and ID_GENDER_NAME
        // is the table's entry for "2".
        map.put( "ID_GENDER_NAME", genderNames.get( gender ) );
        String nation = readText( data, 0x20, 4 );  //民族：2字
        map.put( "ID_NATION_CODE", nation );
        // Lookup is by exact string, so the two characters must match a key such as "01",
        // including its leading zero.
        map.put( "ID_NATION_NAME", nationNames.get( nation ) );
        map.put( "ID_BIRTHDAY", readText( data, 0x24, 0x10 ).trim() ); //出生日期：8字，0x24=36
        map.put( "ID_ADDRESS", readText( data, 0x34, 0x46 ).trim() ); //住址：35字，0x34=52
        map.put( "ID_NUMBER", readText( data, 0x7a, 0x24 ) ); //身份证号码：18字，0x7a=122
        map.put( "ID_ASSIGN_ORG", readText( data, 0x9e, 0x1e ) );  //签发机关：15字，0x9e=158
        map.put( "ID_VALID_FROM", readText( data, 0xbc, 0x10 ) );  //有效开始日期：8字，0xbc=188
        map.put( "ID_VALID_TO", readText( data, 0xcc, 0x10 ) );   //有效结束日期：8字，0xcc=204
        map.put( "ID_ADDRESS_NEW", readText( data, 220, 0x24 ) );  //新住址：18字，0xdc=220
        return map;
    }
}
