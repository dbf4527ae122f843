/*
 * Drives the app's SMS result and receive handling through plain and ordered broadcasts and checks
 * what follows: toasts, the per-IMSI try count that UtilTool keeps, requests to the charge path
 * counted by StandInServer, and "ChangeContent" broadcasts with content "Home". Each test sets its
 * own subscriber ID on the shadow TelephonyManager, so the try count it reads starts from a fresh
 * IMSI. The server's hit totals carry over between tests, so each test reads them first and
 * asserts only the difference.
 */
package cn.com.welterix.dolphinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.com.welterix.dolphinradio.util.UtilTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import standin.BillingService;
import standin.StandInServer;

/** SMSReceiver: results of the billing SMS the app sends, and the SMS it receives. */
public class BillingTest extends AppTest {

	/**
	 * Path on StandInServer; a rise in its hit count shows that the app asked for billing.
	 */
	private static final String CHARGE = "/MMTBsoftwareCharge.jsp";

	/**
	 * Sets the subscriber ID that the app reads, and returns it so the test can look up that
	 * IMSI's try count.
	 */
	private static String imsi(String imsi) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		return imsi;
	}

	/** An SMS result as the system hands it to the app's PendingIntent: an ordered broadcast with its code. */
	private static void result(String action, int code) {
		// The result code goes in as the ordered broadcast's initial code, where a receiver reads
		// it with getResultCode; ChannelID "12" rides along and comes back on the Home broadcast.
		app().sendOrderedBroadcast(new Intent(action).putExtra("ChannelID", "12"), null, null, null, code, null, null);
		idle();
	}

	/**
	 * Counts the "ChangeContent" broadcasts with content "Home" sent so far; a test compares the
	 * counts before and after to see whether one more went out.
	 */
	private static int homeBroadcasts() {
		int n = 0;
		for (Intent i : shadowApp().getBroadcastIntents()) {
			if ("ChangeContent".equals(i.getAction()) && "Home".equals(i.getStringExtra("content"))) n++;
		}
		return n;
	}

	@Test
	public void sentSmsCountsATryAsksBillingAndGoesHomeAndAFailedSendToasts() {
		String imsi = imsi("460001000000001");
		openHome();
		// About is opened so the test can see the route back to Home finish it.
		Activity about = open("about", About.class);
		int asked = StandInServer.hits(CHARGE);

		result("SEND", Activity.RESULT_OK);
		assertEquals("发送短信成功", ShadowToast.getTextOfLatestToast());
		assertEquals(asked + 1, StandInServer.hits(CHARGE));
		assertEquals("unpaid: the try is counted, no trial granted", 1, UtilTool.getTry_Buy(app(), imsi));
		// The last broadcast sent is the one that the SEND result caused.
		Intent home = shadowApp().getBroadcastIntents().get(shadowApp().getBroadcastIntents().size() - 1);
		assertEquals("Home", home.getStringExtra("content"));
		assertEquals("12", home.getStringExtra("ChannelID"));
		assertTrue(about.isFinishing());
		assertTrue(Main.getOpened().get(0) instanceof Home);

		// Code 1 is not RESULT_OK (-1), so it counts as a failed send: a toast, with the try count
		// and the charge hits left as they were.
		result("SEND", 1);
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UtilTool.getTry_Buy(app(), imsi));
		assertEquals(asked + 1, StandInServer.hits(CHARGE));
	}

	@Test
	public void billingIsAskedOnlyUnderFiveTriesAndOnlyAPaidImsiGetsTheTrial() {
		String imsi = imsi("460001000000002");
		// Tries one to four each count up by one; SEND_INFOR then counts a fifth, as SEND does.
		for (int i = 1; i <= 4; i++) {
			result("SEND", Activity.RESULT_OK);
			assertEquals(i, UtilTool.getTry_Buy(app(), imsi));
		}
		result("SEND_INFOR", Activity.RESULT_OK);
		assertEquals(5, UtilTool.getTry_Buy(app(), imsi));
		int asked = StandInServer.hits(CHARGE), home = homeBroadcasts();
		// From the sixth try on, the try is still counted but no billing is asked and no Home
		// broadcast is sent.
		result("SEND", Activity.RESULT_OK);
		assertEquals(6, UtilTool.getTry_Buy(app(), imsi));
		assertEquals(asked, StandInServer.hits(CHARGE));
		assertEquals(home, homeBroadcasts());

		String payer = imsi("460001000000003");
		// An IMSI listed in BillingService.paid goes from 0 to 6 on one send: five tries granted,
		// plus this one, with one charge request.
		BillingService.paid.add(payer);
		result("SEND", Activity.RESULT_OK);
		assertEquals("paid: five tries granted, then this one counted", 6, UtilTool.getTry_Buy(app(), payer));
		assertEquals(asked + 1, StandInServer.hits(CHARGE));

		// A failed DELIVER result toasts the same failure text as a failed send.
		result("DELIVER", 1);
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
	}

	/** A GSM SMS-DELIVER from 1065880004 through service centre +8613800100500, text "hi". */
	private static final String PDU = "0891683108100005F0040A81015688004000005210102143002302E834";

	@Test
	public void receivedSmsStoresItsServiceCentre() {
		// Two hex digits make one byte, so the array is half the string's length; for example "F0"
		// parses to 240, which the cast stores as -16.
		byte[] pdu = new byte[PDU.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
		}
		// The bytes go under "pdus" as an array of one PDU; the app stores the service centre
		// under SEND_CENTER_CODE and toasts sender:text.
		app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
		idle();
		assertEquals("+8613800100500",
				PreferenceManager.getDefaultSharedPreferences(app()).getString("SEND_CENTER_CODE", null));
		assertEquals("1065880004:hi", ShadowToast.getTextOfLatestToast());
	}
}
