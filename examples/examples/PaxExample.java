/*
 * Sets each of four open_rpc answers in OsPaxApi and calls RpcClient.getInstance(), printing
 * either the client's class, whether a second call returns the same instance and whether the
 * channel is open, or the RpcException thrown. It then marks a PiccManager open and closed around
 * direct finalize() calls and checks the channel each time, and finally whether getInstance()
 * builds a new client.
 */
package examples;

import com.pax.api.PiccManager;
import com.pax.api.RpcException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/** PAX API: open the RPC channel (error and open paths), then track an open device manager. */
public class PaxExample {

	public static void main(String[] args) throws Throwable {
		System.out.println("== Open the PAX RPC channel");
		for (int answer : new int[] {0x80001000, 0x80010000, -1, 0}) {
			OsPaxApi.setOpenAnswer(answer);
			try {
				RpcClient client = RpcClient.getInstance();
				System.out.println(String.format("open_rpc=0x%08x -> client %s, same on 2nd call: %b, channel open: %b",
						answer, client.getClass().getSimpleName(), client == RpcClient.getInstance(), OsPaxApi.isOpen()));
			} catch (RpcException e) {
				System.out.println(String.format("open_rpc=0x%08x -> %s: %s", answer, e.getClass().getName(), e.getMessage()));
			}
		}

		System.out.println("== Track open device managers");
		RpcClient client = RpcClient.getInstance();
		PiccManager picc = new PiccManager();
		RpcClient.setDeviceState(picc, true);
		// finalize() is called directly rather than left to the garbage collector, so the channel
		// check on the next line sees its effect.
		client.finalize();
		System.out.println("PiccManager open, client finalized -> channel open: " + OsPaxApi.isOpen());
		RpcClient.setDeviceState(picc, false);
		client.finalize();
		System.out.println("PiccManager closed, client finalized -> channel open: " + OsPaxApi.isOpen());
		RpcClient again = RpcClient.getInstance();
		System.out.println("getInstance() again -> new client: " + (again != client) + ", channel open: " + OsPaxApi.isOpen());
	}
}
