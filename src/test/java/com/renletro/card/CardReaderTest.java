/*
 * Drives CardReader against the default PosCardManager: a TestCard is presented, startDetection
 * waits with a timeout, and the kind of card is reported through CardCallback on the main looper.
 * Once a card has been reported, transmitApdu, readEmvData and transmitSidCommand exchange
 * commands with it. found records the callback names in order, so a test can check both which
 * callbacks ran and the order they ran in. The card manager is shared by all tests, so tearDown
 * closes the reader and removes the card.
 */
package com.renletro.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.card.TestCard;
import com.renletro.callback.CardCallback;
import com.renletro.emv2.HexUtil;
import com.renletro.model.ApduResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Card detection and APDU exchange through CardReader on the stand-in terminal. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
	private final CardReader reader = new CardReader(RuntimeEnvironment.getApplication());
	private final List<String> found = new ArrayList<>();
	/**
	 * Each callback appends one word, so "[error, ic]" means a timeout followed by a contact-card
	 * detection.
	 */
	private final CardCallback callback = new CardCallback() {
		public void onCardError() { found.add("error"); }
		public void onCardMag() { found.add("mag"); }
		public void onCardIC() { found.add("ic"); }
		public void onCardTap() { found.add("tap"); }
	};

	@After
	public void tearDown() {
		// Closing the reader before removing the card and idling keeps pending detections from
		// reporting into the next test.
		reader.close();
		PosCardManager.getDefault().remove();
		idle();
	}

	@Test
	public void detectsATappedCardAndExchangesApdus() {
		// A PICC card is contactless, so detection reports tap.
		PosCardManager.getDefault().present(TestCard.unionPay(PosCardManager.CARD_PICC));
		reader.startDetection(5000, callback);
		idle();
		assertEquals("[tap]", found.toString());
		ApduResult select = reader.transmitApdu(HexUtil.hexToBytes("00A404000E325041592E5359532E444446303100", 40));
		String fci = HexUtil.toHex(select.getResponse().buffer, select.getResponse().len);
		assertTrue(fci, fci.startsWith("6F") && fci.contains("A000000333010101"));
		assertEquals("000000010000", HexUtil.toHex(reader.readEmvData(0x9F79), 6));
		assertEquals("the RF registers keep the device's defaults", 0xF4, new CardReader(RuntimeEnvironment.getApplication()).rfDefaultA);
	}

	@Test
	public void reportsATimeoutThenDetectsTheNextCard() {
		// No card is present, so this 1000 ms detection runs out and reports error; a second
		// detection after the IC card is inserted reports ic.
		reader.startDetection(1000, callback);
		idle();
		PosCardManager.getDefault().present(TestCard.unionPay(PosCardManager.CARD_IC));
		reader.startDetection(1000, callback);
		idle();
		assertEquals("[error, ic]", found.toString());
		assertEquals("9000", HexUtil.toHex(reader.transmitSidCommand(HexUtil.hexToBytes("80CA9F7900", 10)).buffer, 20).substring(18));
	}

	/**
	 * Advancing the main looper by two seconds runs the queued callbacks and passes the 1000 ms
	 * timeouts used above.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
