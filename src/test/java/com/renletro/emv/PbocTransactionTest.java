/*
 * Runs whole transactions through PbocService. run() presents a TestCard, starts the trade with
 * the amount and the qpboc flag in an Intent, and answers each TransListener callback the way a
 * terminal app would: it selects the application index held in application, confirms the card, and
 * passes hostAnswer back through FlowController as the online reply. Every callback appends a
 * label to events and its Intent, or null, to data at the same position, so data.get(i) is the
 * payload of the i-th event. After the main looper is idled the transaction is stopped; tearDown
 * stops it again and removes the card from the shared card manager.
 */
package com.renletro.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.card.TestCard;
import com.renletro.card.PbocService;
import com.renletro.emv2.TransContext;
import com.renletro.listener.TransListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PBOC and QPBOC transactions from PbocService.startTransaction to the result, on the stand-in terminal. */
@RunWith(RobolectricTestRunner.class)
public class PbocTransactionTest {
	private final PbocService pboc = new PbocService(RuntimeEnvironment.getApplication());
	private final List<String> events = new ArrayList<>();
	private final List<Intent> data = new ArrayList<>();
	/**
	 * The response code given to the card flow after the online request: "00" ends in result 201,
	 * "05" in 204.
	 */
	private String hostAnswer = "00";
	/**
	 * The index passed to selectApplication: 1 takes UnionPay Debit with PAN 6212345678901234, and
	 * 2 takes UnionPay Credit with 6225881234567890.
	 */
	private int application = 1;

	@After
	public void tearDown() throws Exception {
		pboc.stopTransfer();
		PosCardManager.getDefault().remove();
		idle();
	}

	@Test
	public void contactPurchaseSelectsTheApplicationAndIsApprovedOnline() throws Exception {
		application = 2;
		run(TestCard.unionPay(PosCardManager.CARD_IC), 0x102, 1234, false);
		assertEquals("[apps [UnionPay Debit, UnionPay Credit], card 6225881234567890, online, result 201]", events.toString());
		// Index 2 is the online event, which is the third event after the application list and the
		// card data.
		String arqc = data.get(2).getStringExtra("ARQC"), field55 = data.get(2).getStringExtra("FIELD55");
		// Field 55 opens with tag 9F26 and length 08 followed by the ARQC, and 9F02 carries the
		// amount 1234 as the twelve digits 000000001234.
		assertTrue(field55, field55.startsWith("9F2608" + arqc));
		assertTrue(field55, field55.contains("9F0206000000001234"));
		// Index 3 is the final result, with RESULT 0, the second application's AID and a
		// 16-character TC.
		Intent result = data.get(3);
		assertEquals(0, result.getIntExtra("RESULT", -1));
		assertEquals("A000000333010102", result.getStringExtra("AID"));
		assertEquals(16, result.getStringExtra("TC").length());
	}

	@Test
	public void aMerchantWithALongChineseNameStillSellsByContactCard() throws Exception {
		// The merchant belongs to the shared TransContext singleton, so the name is restored in
		// finally to keep it from leaking into other tests.
		TransContext.Merchant merchant = TransContext.getInstance().merchant;
		String name = merchant.name;
		merchant.name = "维尔萨蒂克斯国际连锁精品度假酒店管理有限公司北京店";
		try {
			run(TestCard.unionPay(PosCardManager.CARD_IC), 0x102, 1234, false);
		} finally {
			merchant.name = name;
		}
		assertEquals("[apps [UnionPay Debit, UnionPay Credit], card 6212345678901234, online, result 201]", events.toString());
	}

	@Test
	public void aPurchaseTheHostRefusesIsDeclined() throws Exception {
		hostAnswer = "05";
		run(TestCard.unionPay(PosCardManager.CARD_IC), 0x102, 1234, false);
		assertEquals("[apps [UnionPay Debit, UnionPay Credit], card 6212345678901234, online, result 204]", events.toString());
	}

	@Test
	public void theCardLogShowsAnApprovedPurchaseAndTheBalanceIsRead() throws Exception {
		TestCard card = TestCard.unionPay(PosCardManager.CARD_IC);
		// The 2500 purchase adds a log record ahead of the 1500 one the card already holds, so
		// RECORD0 is the newer one.
		run(card, 0x102, 2500, false);
		// Clearing both lists restarts the indices: after the two runs, data 1 is the log and data
		// 3 is the balance.
		events.clear();
		data.clear();
		run(card, 281, 0, false);
		run(card, 280, 0, false);
		assertEquals("[apps [UnionPay Debit, UnionPay Credit], log, apps [UnionPay Debit, UnionPay Credit], balance]", events.toString());
		Intent log = data.get(1), balance = data.get(3);
		assertEquals(2, log.getIntExtra("COUNT", 0));
		assertTrue(log.getStringExtra("RECORD0"), log.getStringExtra("RECORD0").contains("9F02=000000002500"));
		assertTrue(log.getStringExtra("RECORD1"), log.getStringExtra("RECORD1").contains("9F02=000000001500"));
		assertEquals(10000, balance.getIntExtra("BALANCE", 0));
		assertEquals("0156", balance.getStringExtra("CURRENCY"));
	}

	@Test
	public void aContactlessPurchaseGoesOnlineAndIsApproved() throws Exception {
		// In the contactless flow the first result is fb01; onTransactionResult answers it with
		// hostAnswer, which leads to the second result, 201.
		run(TestCard.unionPay(PosCardManager.CARD_PICC), 0x102, 5000, true);
		assertEquals("[result fb01, result 201]", events.toString());
		// The masked PAN keeps the first six and last four digits of 6212345678901234.
		assertEquals("621234******1234", data.get(0).getStringExtra("MASKED_PAN"));
		assertEquals("1230", data.get(0).getStringExtra("EXPIRY"));
		assertEquals(data.get(0).getStringExtra("TC"), data.get(1).getStringExtra("CRYPTOGRAM"));
	}

	@Test
	public void aCardWithoutUnionPayApplicationsIsSentToTheMagneticStripe() throws Exception {
		// The card carries only a non-UnionPay AID, so the trade ends with error ff01 before any
		// application list is offered.
		TestCard visa = new TestCard(PosCardManager.CARD_IC);
		visa.application("A0000000031010", "VISA", 1, 2, "4761739001010010", "VISA/TEST");
		run(visa, 0x102, 1234, false);
		assertEquals("[error ff01]", events.toString());
	}

	/**
	 * trade selects the operation: 0x102 is used for purchases, while 281 and 280 produce the log
	 * and balance callbacks.
	 */
	private void run(TestCard card, int trade, long amount, boolean qpboc) throws Exception {
		PosCardManager.getDefault().present(card);
		pboc.startTransaction(trade, new Intent().putExtra("amount", amount).putExtra("qpboc", qpboc), new TransListener() {
			public void onError(Intent status) { add("error " + Integer.toHexString(status.getIntExtra("code", 0)), status); }
			public void onConfirmCertInfo(String type, String no) { add("cert", null); }
			public void onRequestPin(boolean online, int tries) { add("pin", null); }
			public void onRequestAmount() { add("amount", null); }
			public void onBalance(Intent balance) { add("balance", balance); }
			public void onCardLog(Intent log) { add("log", log); }

			public void onRequestSelectApplication(List<String> apps) {
				add("apps " + apps, null);
				try {
					// selectApplication declares a checked exception that the callback cannot
					// throw, so it is rethrown unchecked and fails the test.
					pboc.selectApplication(application);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public void onReadCardData(Intent card) {
				add("card " + card.getStringExtra("CARD_NO"), card);
				// Confirming the card lets the flow go on to the online step.
				FlowController.getInstance().confirmCard();
			}

			public void onRequestOnline(Intent request) {
				add("online", request);
				FlowController.getInstance().importOnlineResult(new Intent().putExtra("RESP_CODE", hostAnswer));
			}

			public void onTransactionResult(int result, Intent d) {
				add("result " + Integer.toHexString(result), d);
				// fb01 needs the host reply imported before the flow produces its final result;
				// any other result ends the exchange.
				if (result == 0xFB01) {
					FlowController.getInstance().importOnlineResult(new Intent().putExtra("RESP_CODE", hostAnswer));
				}
			}
		});
		idle();
		// Stopping after every run lets the next run() on the same PbocService start a fresh
		// transaction.
		pboc.stopTransfer();
	}

	private void add(String event, Intent d) {
		events.add(event);
		data.add(d);
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
