/*
 * Converts between byte arrays and uppercase hexadecimal strings, two digits per byte, with no
 * separators.
 */
package com.renletro.connect;

public class HexUtils
{
    private static byte charToNibble( char c )
    {
        // A character outside 0-9 and A-F gives -1, so lowercase input must be uppercased first.
        return (byte) "0123456789ABCDEF".indexOf( c );
    }
	
	/**
    * 字节组转为16进制字符串
    */
    public static String bytesToHex(byte[] b,int iEnd)
    {
        String s="";
        String result="";
        for ( int i = 0; i < iEnd; i++ )
        {
            // The mask gives 0..255, so byte -1 becomes "FF" and 5 becomes "05" after padding.
            int decByte = b[i] & 0xFF;
            String hexStr = Integer.toHexString(decByte);
            if (hexStr.length()==1) hexStr="0"+hexStr; 
            if (i % 16 ==0 && s!="") 
            {
                result=result+s;;
                s="";
            }
            s=s+hexStr.toUpperCase();
        }
        if (s!="") result=result+s;
        return result;
    }

    public static byte[] hexToBytes( String s )
    {
        if ( s == null || s.equals( "" ) )
            return null;
        s = s.toUpperCase();
        // Odd-length input drops its last digit. For example, "1a" becomes the single byte 26.
        int count = s.length() / 2;
        char chars[] = s.toCharArray();
        byte bytes[] = new byte[count];
        for ( int index = 0; index < count; index++ )
        {
            int pos = index * 2;
            bytes[index] = (byte)((charToNibble( chars[pos] ) << 4) | charToNibble( chars[pos + 1] ));
        }

        return bytes;
    }
}
