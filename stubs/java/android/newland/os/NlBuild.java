package android.newland.os;

/**
 * Stand-in for the Newland ROM's build information (android.newland.os.NlBuild): the terminal's hardware
 * generation ("SA1"/"SA2") and K21 firmware version. The values describe the terminal played by
 * {@link android.newland.NlManager}: SA1 hardware with firmware V1.1.5 (bitmaps printed as hex lines).
 */
public class NlBuild {
	public static class VERSION {
		public static String NL_HARDWARE_ID = "SA1";
		public static String NL_FIRMWARE = "V1.1.5";
	}
}
