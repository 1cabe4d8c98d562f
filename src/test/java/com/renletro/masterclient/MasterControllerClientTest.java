/*
 * Connects the MasterControllerClient singleton to a MasterControllerService registered in
 * SystemServices and drives user cards through UserCardManager. The service is built with the
 * string that lookupCard accepts and with the one permission it grants. The listener records card
 * events in order, including whether lookupCard succeeds from inside onSwipeCard. Since client and
 * manager are singletons, register() clears the client's service before each test, and
 * disconnect() stops listening and disconnects after it.
 */
package com.renletro.masterclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.landicorp.android.mastercontroller.MasterControllerService;
import com.renletro.am.CpuCardHandle;
import com.renletro.as.CardOptions;
import com.renletro.as.CardResponse;
import com.renletro.exception.PermissionException;
import com.renletro.usercard.UserCardListener;
import com.renletro.usercard.UserCardManager;

import java.util.ArrayList;
import java.util.List;

import device.IsoCard;
import device.SystemServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Landi user-card listener and card commands through the master controller. */
@RunWith(RobolectricTestRunner.class)
public class MasterControllerClientTest {
    /**
     * The permission the service grants; asking for "landi.permission.PINPAD" instead is refused.
     */
    private static final String PERMISSION = "landi.permission.USERCARD";
    private final MasterControllerService master = new MasterControllerService("123456", PERMISSION);
    private final MasterControllerClient client = MasterControllerClient.getInstance();
    private final List<String> events = new ArrayList<>();

    private final UserCardListener listener = new UserCardListener() {
        @Override
        public void onSwipeCard(int result, Bundle extras) {
            events.add("card " + IsoCard.hex(extras.getByteArray(KEY_WATR)));
            // Checks that a card can be looked up while the swipe callback is still running.
            events.add("open from the callback: " + (UserCardManager.getInstance().lookupCard("123456") != null));
        }

        @Override
        public void onSearchResult(int result, Bundle extras) {
            events.add("result " + result);
        }
    };

    @Before
    public void register() {
        SystemServices.add(MasterControllerService.NAME, master);
        // The singleton may still hold the service from an earlier test; clearing it makes the
        // next connect use this test's master.
        client.clearService();
    }

    @After
    public void disconnect() throws Exception {
        UserCardManager.getInstance().stopListening();
        client.disconnect();
    }

    @Test
    public void listensForTheCardAndTalksToIt() throws Exception {
        assertTrue(client.connectWithPermissions(RuntimeEnvironment.getApplication(), new String[]{PERMISSION}));
        UserCardManager.getInstance().startListening(listener);
        master.insertCard(new IsoCard("3B02").put("0015", "0A0B"));
        // onSwipeCard runs first and adds two events, then onSearchResult reports
        // RESULT_CARD_INSERTED.
        assertEquals(List.of("card 3B02", "open from the callback: true", "result " + UserCardListener.RESULT_CARD_INSERTED), events);
        assertFalse(client.isInCall());
        // Setting a depth of 1 and then resetting it leaves isInCall false, the same as before.
        client.setCallDepth(1);
        client.resetCallDepth();
        assertFalse("leaving a callback clears the mark", client.isInCall());

        // Only "123456" opens the card; any other string gives null.
        assertNull(UserCardManager.getInstance().lookupCard("wrong"));
        CpuCardHandle card = (CpuCardHandle) UserCardManager.getInstance().lookupCard("123456");
        CardResponse response = new CardResponse();
        // powerOn fills response with the card's ATR, 3B02.
        card.powerOn(response, new CardOptions());
        assertEquals("3B02", IsoCard.hex(response.getData()));
        // The SELECT of 0015 sets the file, so the READ BINARY returns 0A0B followed by the status
        // 9000.
        card.exchangeApdu(IsoCard.hex("00A40000020015"), response);
        card.exchangeApdu(IsoCard.hex("00B0000000"), response);
        assertEquals("0A0B9000", IsoCard.hex(response.getData()));
    }

    @Test
    public void refusedPermissionLeavesTheClientOut() {
        // The refused permission throws, the service records no connection for the app's package,
        // and disconnect returns false because nothing was connected.
        assertThrows(PermissionException.class,
                () -> client.connectWithPermissions(RuntimeEnvironment.getApplication(), new String[]{"landi.permission.PINPAD"}));
        assertFalse(master.isConnected(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(client.disconnect());
    }

    @Test
    public void stoppedListenerHearsNothingAndCanListenAgain() throws Exception {
        client.connect(RuntimeEnvironment.getApplication());
        UserCardManager.getInstance().startListening(listener);
        UserCardManager.getInstance().stopListening();
        // The card is inserted while nobody is listening, so no event is recorded.
        master.insertCard(new IsoCard("3B03"));
        assertEquals(List.of(), events);

        // Listening again reports the card that is already inserted, so the first event is its
        // ATR.
        UserCardManager.getInstance().startListening(listener);
        assertEquals("card 3B03", events.get(0));
    }
}
