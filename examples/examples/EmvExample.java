/*
 * Runs four PBOC service transactions against the card manager's test card, then detects a card
 * and sends raw APDUs through CardReader. Each transaction goes through run(), which starts the
 * flow, lets the main looper run for two virtual seconds so the flow's queued steps and Cashier's
 * answers happen, then stops it. The presented card stays in the manager across runs: the first
 * three runs use the contact card, and only the fourth follows a swap to a contactless one.
 */
package examples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.card.TestCard;
import com.renletro.callback.CardCallback;
import com.renletro.card.CardReader;
import com.renletro.card.PbocService;
import com.renletro.emv.FlowController;
import com.renletro.emv2.HexUtil;
import com.renletro.listener.TransListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

/**
 * com.renletro EMV: PBOC / QPBOC transactions through PbocService, card detection and APDUs through
 * CardReader, on the com.pos.sdk stand-in terminal with its UnionPay test card. This program plays the cashier
 * (it picks the first application, confirms the card) and the acquirer host (it approves online requests, "00").
 */
public class EmvExample {
	public static void main(String[] args) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PosCardManager terminal = PosCardManager.getDefault();
		PbocService pboc = new PbocService(ctx);

		System.out.println("== contact PBOC purchase of 12.34 yuan ==");
		terminal.present(TestCard.unionPay(PosCardManager.CARD_IC));
		// Amounts are in hundredths of a yuan, as the headings show: 1234 is 12.34 and 5000 is
		// 50.00, while the card-log and balance runs pass 0.
		run(pboc, 0x102, 1234, false);
		System.out.println("== card log (trade 281) ==");
		run(pboc, 281, 0, false);
		System.out.println("== electronic-cash balance (trade 280) ==");
		run(pboc, 280, 0, false);
		System.out.println("== contactless QPBOC purchase of 50.00 yuan ==");
		// The contact card is removed first, so the manager holds only the contactless card for
		// the QPBOC run.
		terminal.remove();
		terminal.present(TestCard.unionPay(PosCardManager.CARD_PICC));
		run(pboc, 0x102, 5000, true);

		System.out.println("== detect a card and exchange APDUs ==");
		CardReader reader = new CardReader(ctx);
		// Detection reports only through the callback, and its events arrive while idle() runs the
		// looper; no card was removed after the QPBOC run, so the contactless card is still
		// presented.
		reader.startDetection(5000, new CardCallback() {
			public void onCardError() { System.out.println("card: error or timeout"); }
			public void onCardMag() { System.out.println("card: magnetic stripe"); }
			public void onCardIC() { System.out.println("card: IC card inserted"); }
			public void onCardTap() { System.out.println("card: contactless card tapped"); }
		});
		idle();
		// The second argument, 40, equals the character count of the hex string (20 bytes).
		System.out.println("SELECT 2PAY.SYS.DDF01 -> " + reader.transmitApdu(HexUtil.hexToBytes("00A404000E325041592E5359532E444446303100", 40)));
		System.out.println("GET DATA 9F79 (electronic-cash balance) -> " + HexUtil.toHex(reader.readEmvData(0x9F79), 6));
		System.out.println("close -> " + reader.close());
	}

	/**
	 * The flow's steps are main-looper messages, so nothing happens until idle(); stopTransfer()
	 * then ends the transaction before the next run() starts another on the same PbocService.
	 */
	static void run(PbocService pboc, int trade, long amount, boolean qpboc) throws Exception {
		Intent intent = new Intent().putExtra("amount", amount).putExtra("qpboc", qpboc).putExtra("searchTimeout", 10000);
		pboc.startTransaction(trade, intent, new Cashier(pboc));
		idle();
		pboc.stopTransfer();
	}

	/** Lets the terminal's main thread run for two seconds: card events, the flows' messages, their delays. */
	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static class Cashier implements TransListener {
		final PbocService pboc;

		Cashier(PbocService pboc) {
			this.pboc = pboc;
		}

		public void onError(Intent status) { System.out.println("error " + extras(status)); }
		public void onConfirmCertInfo(String type, String no) { System.out.println("check certificate " + type + no); }
		public void onRequestPin(boolean online, int tries) { System.out.println("PIN requested, online " + online); }
		public void onRequestAmount() { System.out.println("amount requested"); }
		public void onBalance(Intent balance) { System.out.println("balance " + extras(balance)); }
		public void onCardLog(Intent log) { System.out.println("card log " + extras(log)); }

		public void onRequestSelectApplication(List<String> apps) {
			System.out.println("applications " + apps + ", choosing 1");
			try {
				// Any exception from selectApplication is rethrown unchecked, because this
				// callback declares no checked exceptions.
				pboc.selectApplication(1);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void onReadCardData(Intent card) {
			System.out.println("card data " + extras(card));
			FlowController.getInstance().confirmCard();
		}

		public void onRequestOnline(Intent request) {
			System.out.println("online request " + extras(request));
			approve();
		}

		/**
		 * The result code is printed in lowercase hex, so 0xFB01 appears as "result 0xfb01".
		 */
		public void onTransactionResult(int result, Intent data) {
			System.out.println("result 0x" + Integer.toHexString(result) + " " + extras(data));
			if (result == 0xFB01) { // the contactless card was read: its ARQC goes online
				approve();
			}
		}

		void approve() {
			System.out.println("host answers 00 (approved)");
			// Both approval paths, an online request and the contactless 0xFB01 result, feed the
			// same "00" response code into the FlowController singleton rather than into the
			// PbocService.
			FlowController.getInstance().importOnlineResult(new Intent().putExtra("RESP_CODE", "00"));
		}
	}

	/**
	 * Null intents and intents without extras give "{}"; keys are sorted through a TreeSet for
	 * stable output, and the separator is added only once the builder holds more than "{", so keys
	 * b and a with values 2 and 1 print as "{a=1, b=2}".
	 */
	static String extras(Intent intent) {
		Bundle b = intent == null ? null : intent.getExtras();
		if (b == null) return "{}";
		StringBuilder s = new StringBuilder("{");
		for (String k : new TreeSet<>(b.keySet())) s.append(s.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k));
		return s.append('}').toString();
	}
}
