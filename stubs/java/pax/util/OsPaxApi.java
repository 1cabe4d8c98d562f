package pax.util;

/**
 * Stand-in for PAX's native RPC channel to the terminal's secure processor (JNI {@code open_rpc}/{@code close_rpc}).
 * There is no terminal here: the caller sets what {@code open_rpc} answers (0 = open, or a PAX error code);
 * the channel keeps whether it is open.
 */
public class OsPaxApi {

	private static int openAnswer;
	private static boolean open;

	/** What the next {@link #open_rpc()} answers. */
	public static void setOpenAnswer(int answer) {
		openAnswer = answer;
	}

	public static boolean isOpen() {
		return open;
	}

	public static int open_rpc() {
		if (openAnswer == 0) open = true;
		return openAnswer;
	}

	public static void close_rpc() {
		open = false;
	}
}
