/*
 * Pairs an error code with a message, with fixed instances for audio and timeout failures, and
 * maps reader error bytes through fromCode.
 */
package com.newland.audio.decode;

/**
 * An error of the reader session: its code and message
 */
final class ErrorType {
	/**
	 * All four audio failures share code -1, so only their messages tell them apart; TIMEOUT alone
	 * uses -2.
	 */
	static final ErrorType AUDIO_INIT_ERROR = new ErrorType(-1, "音频采样初始化失败");
	static final ErrorType AUDIO_READ_ERROR = new ErrorType(-1, "连续多次未读到音频数据");
	static final ErrorType AUDIO_INIT_FAILED = new ErrorType(-1, "音频播放初始化失败");
	static final ErrorType AUDIO_WRITE_FAILED = new ErrorType(-1, "音频播放失败");
	static final ErrorType TIMEOUT = new ErrorType(-2, "刷卡器会话超时");
	/** errors the reader reports, by their code */
	private static final ErrorType[] READER_ERRORS = { new ErrorType(-4, "指令不支持"), new ErrorType(-5, "参数错误"),
			new ErrorType(-6, "KSN/密钥尚未设置"), new ErrorType(-7, "读卡失败") };

	int code;
	final String message;

	ErrorType(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Each call returns a new instance that keeps the given code, so a code that is not in the
	 * table gets the fallback message with its own code.
	 */
	static ErrorType fromCode(byte code) {
		for (ErrorType e : READER_ERRORS) {
			if (e.code == code) {
				return new ErrorType(code, e.message);
			}
		}
		return new ErrorType(code, "未知错误");
	}
}
