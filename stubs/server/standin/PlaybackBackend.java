/*
 * Stand-in for the radio backend's playback side (not the real service): the live streams and
 * getPlayBillAndWeibo.jsp. Each channel of stubs/data/channels.tsv streams, on /live/<id>, an
 * endless WAV (8000 Hz, mono, 16-bit PCM) of a tone whose pitch depends on the channel, sent in
 * real time. stall(id, true) makes a channel's streams stop sending, as a station that drops out.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaybackBackend {

	public static final int RATE = 8000;
	/** Samples a chunk: a tenth of a second. */
	private static final int CHUNK = RATE / 10;
	private static final Set<String> stalled = ConcurrentHashMap.newKeySet();

	/** The tone of a channel's stream, in Hz. */
	public static int pitch(String id) {
		return 200 + 50 * Integer.parseInt(id);
	}

	/** Stops (true) or resumes (false) sending on the channel's streams. */
	public static void stall(String id, boolean on) {
		if (on) stalled.add(id);
		else stalled.remove(id);
	}

	static void register(StandInServer server) {
		server.on("/getPlayBillAndWeibo.jsp", r -> {
			if (!RadioBackend.signedIn(r)) return;
			RadioBackend.Channel c = RadioBackend.channel(r.param("id"));
			// One line, as the backend's lists: its last field keeps the line break. A channel
			// without a play bill sends a bare <br/>, which the app reads as an empty bill, so
			// its weibo names still reach the player.
			String bill = c == null || c.bill.isEmpty() ? "<br/>" : String.join("<br/>", c.bill);
			String answer = c == null ? ""
					: c.id + "|" + bill + "|" + c.sinaWeibo + "|" + c.sinaName
							+ "|" + c.tencentWeibo + "|" + c.tencentName + "\n";
			StandInServer.sendText(r, answer, RadioBackend.CHARSET);
		});
		server.on("/live/", r -> {
			String id = r.path.substring("/live/".length());
			if (RadioBackend.channel(id) == null) {
				StandInServer.send(r.exchange, 404, "text/plain", "no such channel".getBytes("UTF-8"));
				return;
			}
			stream(r, id);
		});
	}

	/** Sends the WAV header, then the tone in real time until the listener goes away. */
	private static void stream(StandInServer.Request r, String id) throws IOException {
		r.exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
		r.exchange.sendResponseHeaders(200, 0);
		OutputStream out = r.exchange.getResponseBody();
		out.write(wavHeader());
		out.flush();
		double step = 2 * Math.PI * pitch(id) / RATE;
		long sample = 0;
		byte[] chunk = new byte[CHUNK * 2];
		long next = System.currentTimeMillis();
		try {
			while (true) {
				if (!stalled.contains(id)) {
					for (int i = 0; i < CHUNK; i++, sample++) {
						short v = (short) (Math.sin(step * sample) * 8000);
						chunk[2 * i] = (byte) v;
						chunk[2 * i + 1] = (byte) (v >> 8);
					}
					out.write(chunk);
					out.flush();
				}
				next += 100;
				long wait = next - System.currentTimeMillis();
				if (wait > 0) Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] wavHeader() {
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		le(h, 4, 0xFFFFFFFF);
		put(h, 8, "WAVE");
		put(h, 12, "fmt ");
		le(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // mono
		le(h, 24, RATE);
		le(h, 28, RATE * 2);
		h[32] = 2; // bytes a frame
		h[34] = 16; // bits
		put(h, 36, "data");
		le(h, 40, 0xFFFFFFFF);
		return h;
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) s.charAt(i);
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
	}
}
