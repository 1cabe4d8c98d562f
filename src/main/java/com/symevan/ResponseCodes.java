package com.symevan;

/**
 * The reader protocol. Commands are spaced hex: a length byte (count of the bytes after it), a group byte,
 * a code byte, then the arguments; the handler frames them as {@code 02 <command> <XOR of command>}.
 * Answers come back as {@code 25 <length> <payload>}; the constants below starting with no length byte are
 * payloads, in the unspaced hex the BLE and USB handlers deliver.
 */
public final class ResponseCodes {

    // answers
    public static final String FAILED = "ff3f";
    public static final String ERROR = "323f";
    public static final String INVALID = "333f";
    public static final String ERROR_CODE_1 = FAILED;
    public static final String ERROR_CODE_2 = ERROR;
    public static final String ERROR_CODE_3 = INVALID;
    public static final String IC_INSERTED = "363f";
    public static final String IC_REMOVED = "373f";

    // group 01: reader information and lock
    public static final String GET_VERSION = "02 01 01";
    public static final String GET_SN = "02 01 02";
    public static final String SET_SN = "12 01 03";
    public static final String GET_KSN = "02 01 04";
    public static final String GET_ENCRYPTED_KSN = "02 01 05";
    public static final String GET_BATTERY = "02 01 06";
    public static final String GET_DATA = "02 01 07";
    public static final String LOCK = "02 01 08";
    public static final String UNLOCK = "0a 01 09";
    public static final String FOREVER_UNLOCK = "0a 01 0a";

    // group 02: modes and keys
    public static final String MODE_PLAINTEXT = "03 02 01 01";
    public static final String MODE_3DES = "03 02 01 02";
    public static final String MODE_DUKPT = "03 02 01 03";
    public static final String MODE_DUKPT_HSM = "03 02 01 04";
    public static final String READ_TRACK_1 = "03 02 02 01";
    public static final String READ_TRACK_2 = "03 02 02 02";
    public static final String READ_TRACK_BOTH = "03 02 02 03";
    public static final String DES_KEY = "12 02 03";
    public static final String DUKPT_KEY = "1c 02 04";
    public static final String SECOND_DUKPT_KEY = "1c 02 05";
    public static final String CHECK_CHIP_CARD = "03 02 06 01";
    public static final String UNCHECK_CHIP_CARD = "03 02 06 00";
    public static final String TMK_PREFIX = "02 07 ";
    public static final String SIGN_IN_PREFIX = "02 08 ";

    // group 03: PIN pad; group 04: MAC; 0a: PAN for the PIN block
    public static final String PIN_OPEN = "04 03 00";
    public static final String PIN_CLOSE = "02 03 01";
    public static final String GET_PIN_COUNT = "02 03 02";
    public static final String GET_PIN_DATA = "02 03 03";
    public static final String CLEAR_PIN_DATA = "02 03 04";
    /** encrypted PIN: PIN block format 00 (ISO 9564-1 format 0), key index 00, PIN length 4 to 12 */
    public static final String ENCRYPTED_PIN_PREFIX = "03 05 00 00 04 0c ";
    public static final String MAC_BLOCK_PREFIX = "04 01 ";
    public static final String PAN_PREFIX = " 0a ";

    // group 07: IC card
    public static final String CARD_RESET = "03 07 01";
    public static final String CARD_OFF = "03 07 02";
    public static final String IC_EMV = "03 07 0b 00";
    public static final String IC_RANDOM = "02 07 0c";
    public static final String IC_DETECT_STANDARD = "03 07 0e 01";
    public static final String IC_DETECT_ALTERNATE = "03 07 0e 00";

    private ResponseCodes() {
    }
}
