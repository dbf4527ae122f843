/*
 * Stand-in for the software billing service (not the real one): MMTBsoftwareCharge.jsp answers
 * one byte, "1" when the IMSI asked about is recorded as having paid, "0" when it is not. It keeps
 * the per-IMSI records of who paid; no one pays here, so it answers unpaid (only a test may add a
 * record).
 */
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingService {

	/** The IMSIs that paid; empty: no start or setting adds one. */
	public static final Set<String> paid = ConcurrentHashMap.newKeySet();

	static void register(StandInServer server) {
		server.on("/MMTBsoftwareCharge.jsp", r -> {
			String imsi = r.param("imsi");
			StandInServer.sendText(r, imsi != null && paid.contains(imsi) ? "1" : "0", "UTF-8");
		});
	}
}
