/*
 * Tests that RpcClient opens the OsPaxApi channel once and hands out one shared instance, that it
 * turns open_rpc failure codes into RpcException messages, and that finalize closes the channel
 * only when no device manager is marked open. The client and the channel are static, so each test
 * relies on the @Before step to leave the channel closed.
 */
package pax.util;

import static org.junit.Assert.*;

import com.pax.api.PiccManager;
import com.pax.api.MagManager;
import com.pax.api.PedManager;
import com.pax.api.RpcException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RpcClientTest {

	@Before
	public void closeChannel() throws Throwable {
		// The success answer must come first, because mapsOpenErrorCodes leaves an error code
		// behind and getInstance would otherwise throw here.
		OsPaxApi.setOpenAnswer(0);
		RpcClient client = RpcClient.getInstance();
		// Both managers are marked closed so that finalize may close the channel; one left open by
		// an earlier test would keep it open.
		RpcClient.setDeviceState(new PiccManager(), false);
		RpcClient.setDeviceState(new MagManager(), false);
		client.finalize();
		assertFalse(OsPaxApi.isOpen());
	}

	@Test
	public void opensTheChannelOnce() throws Exception {
		RpcClient client = RpcClient.getInstance();
		assertTrue(OsPaxApi.isOpen());
		assertSame(client, RpcClient.getInstance());
	}

	@Test
	public void mapsOpenErrorCodes() {
		// The test expects -5, which is neither of the two named codes, to map to
		// ERROR_DATA_CONNECT as well.
		int[] answers = {0x80001000, 0x80010000, -5};
		String[] messages = {"ERROR_DATA_INITED", "ERROR_DATA_CONNECT", "ERROR_DATA_CONNECT"};
		for (int n = 0; n < answers.length; n++) {
			OsPaxApi.setOpenAnswer(answers[n]);
			try {
				RpcClient.getInstance();
				fail("open_rpc " + answers[n] + " accepted");
			} catch (RpcException e) {
				assertEquals(messages[n], e.getMessage());
			}
		}
	}

	@Test
	public void keepsTheChannelWhileAnyManagerIsOpen() throws Throwable {
		RpcClient client = RpcClient.getInstance();
		PiccManager picc = new PiccManager();
		MagManager magnetic = new MagManager();
		RpcClient.setDeviceState(picc, true);
		RpcClient.setDeviceState(magnetic, true);
		RpcClient.setDeviceState(picc, false);
		// The magnetic reader is still open, so this finalize must keep both the channel and the
		// same instance.
		client.finalize();
		assertTrue(OsPaxApi.isOpen());
		assertSame(client, RpcClient.getInstance());

		RpcClient.setDeviceState(magnetic, false);
		client.finalize();
		assertFalse(OsPaxApi.isOpen());
		// Once the channel is closed, getInstance builds a new client.
		assertNotSame(client, RpcClient.getInstance());
	}

	@Test
	public void pedManagerIsOneInstanceThatKeepsTheChannelOpen() throws Throwable {
		PedManager ped = PedManager.getInstance();
		assertSame(ped, PedManager.getInstance());
		// While the PedManager lives, finalizing the client leaves the channel open; only
		// finalizing the PedManager closes it.
		RpcClient.getInstance().finalize();
		assertTrue(OsPaxApi.isOpen());

		ped.finalize();
		assertFalse(OsPaxApi.isOpen());
	}
}
