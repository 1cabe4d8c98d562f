/*
 * Gathers the constants of the K21 link: single-byte control commands that K21Device writes alone
 * (CMD_A0 followed by two bytes), two prebuilt frames, the status codes returned by Channel.open,
 * and the XOR checksum for frames.
 */
package com.newland.k21;

public class Protocol {
	   public static byte PROTOCOL_VERSION = 0x02;

	    /**
	     * Public and not final, so changing either one changes computeChecksum for every caller.
	     */
	    public static int XOR_START_OFFSET=1;
	    public static int XOR_END_OFFSET=3;
	    
	    public static final String PLATFORM_NAME = "MPOS";
	    public static final String CANCEL_COMMAND_NAME = "CANCEL";
	    public static final String NDK_NAME = "NDK";
	    public static final String MODE_S = "S";
	    public static final String MODE_W = "W";

	    /**
	     * K21Device.connect maps -2 and -1 to SECURITY_ATTACK and CONNECT_FAILED.
	     */
	    public static final int STATUS_SECURITY_ATTACK=-2;
	    public static final int STATUS_CONNECT_FAILED=-1;
	    public static final int STATUS_OK=0;
	    
	    public static final byte[] CMD_A0 = { (byte) 0xA0 }; // 向K21设置最大等待时间
	    public static final byte[] CMD_A1 = { (byte) 0xA1 };
	    public static final byte[] CMD_A2 = { (byte) 0xA2 }; // 向K21发送取消当前业务命令
	    public static final byte[] CMD_A4 = { (byte) 0xA4 };
	    public static final byte[] CMD_A5 = { (byte) 0xA5 };
	    public static final byte[] CMD_AA = { (byte) 0xAA };
	    public static final byte[] CMD_FF = { (byte) 0xFF };
	    public static final byte[] CMD_A6 = { (byte) 0xA6 };
	    public static final byte[] CMD_FE = { (byte) 0xFE }; // 终端准备断开连接
	    public static final byte[] CMD_AB = { (byte) 0xAB };
	    public static final byte[] CMD_AC = { (byte) 0xAC };
	    public static final byte[] CMD_AD = { (byte) 0xAD };

	    public static final byte[] CMD_A7 = { (byte) 0xA7 }; // 查询当前K21的状态
	    public static final byte[] CMD_A8 = { (byte) 0xA8 };
	    public static final byte[] CMD_A9 = { (byte) 0xA9 };
	    public static final byte[] CMD_B0 = { (byte) 0xB0 };

	    /**
	     * Each frame starts with 2, has 3 just before the end, and ends with its computeChecksum
	     * value; for this one, 00^04^1D^08^2F^01^03 gives 3C.
	     */
	    public static final byte[] CMD_INIT_FRAME=new  byte[] {0x02, 0x00, 0x04, 0x1d, 0x08, 0x2f, 0x01, 0x03, 0x3c };
	    public static final byte[] CMD_CONFIG_FRAME=new byte[]{ 0x2, 0x0, 0x4, (byte) 0xb1, 0x1, 0x2f, 0x7b, 0x3, (byte) 0xe3 };

	    public static final byte[] CMD_F1 = { (byte) 0xF1 };
	    public static final byte[] CMD_F2 = { (byte) 0xF2 };
	    public static final byte[] CMD_F3 = { (byte) 0xF3 };
	    public static final byte[] CMD_F4 = { (byte) 0xF4 };
	    public static final byte[] CMD_F5 = { (byte) 0xF5 };


	    /**
	     * With the default offsets, XORs every byte from index 1 through the second-to-last,
	     * skipping the start byte and the checksum slot. The frame needs at least three bytes, or
	     * the first loop reads past its end.
	     */
	    public static byte computeChecksum(byte[] fullFrame) {
	        byte checksum = 0;
	        for (int k = 0; k < 2; k++) {
	            checksum ^= fullFrame[XOR_START_OFFSET + k];
	        }
	        for (int k = 0; k < fullFrame.length - 1 - XOR_END_OFFSET; k++) {
	            checksum ^= fullFrame[XOR_END_OFFSET + k];
	        }
	        return checksum;
	    }
}
