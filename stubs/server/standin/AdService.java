/*
 * Stand-in for the ad service (not the real one) at www.service.example: ShowADCheck.jsp answers
 * "1" when the app key has an ad to show and "0" when it has none, PVAD/getAD.jsp answers the
 * config XML of the key's running ad shown least so far, PVAD/res/ serves the ads' images and
 * PVAD/statistic.jsp counts each ad's shows and clicks. The ads come from stubs/data/ads.tsv, their
 * images from stubs/data/ad/. The data file ships them running, so Main's banner shows them; tests
 * that must not see ads switch them off (an AdvertView's threads outlive its test).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdService {

	static final String RES_URL = "http://www.service.example/PVAD/res/";

	/** One ad of the data file. */
	public static final class Ad {
		public final long id;
		public final String key, link, logo, image;
		public final int type;
		public final boolean adapter;
		public final List<String> texts;
		/** Whether the ad is being shown; a test may start or stop one. */
		public volatile boolean running;
		public final AtomicInteger shows = new AtomicInteger();
		public final AtomicInteger clicks = new AtomicInteger();

		Ad(String[] f) {
			id = Long.parseLong(f[0]); key = f[1]; running = "1".equals(f[2]); type = Integer.parseInt(f[3]);
			adapter = Boolean.parseBoolean(f[4]); link = f[5];
			texts = f[6].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[6].split(";"));
			logo = f[7]; image = f[8];
		}

		String xml() {
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ad>\n");
			element(out, "ID", String.valueOf(id));
			element(out, "errorCode", "0");
			element(out, "adapter", String.valueOf(adapter));
			element(out, "type", String.valueOf(type));
			element(out, "linkURL", link);
			for (String text : texts) element(out, "text", text);
			if (!logo.isEmpty()) element(out, "logo", RES_URL + logo);
			if (!image.isEmpty()) element(out, "image", RES_URL + image);
			return out.append("</ad>\n").toString();
		}
	}

	public static final List<Ad> ads = load();

	private static List<Ad> load() {
		List<Ad> list = new ArrayList<Ad>();
		try {
			for (String line : Files.readAllLines(RadioBackend.dataFile("ads.tsv"), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				list.add(new Ad(Arrays.copyOf(line.split("\t", -1), 9)));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	private static void element(StringBuilder out, String name, String text) {
		out.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append(">\n");
	}

	/** The key's running ad shown least so far (the first of equals), or null. */
	static synchronized Ad next(String key) {
		Ad best = null;
		for (Ad ad : ads) {
			if (ad.running && ad.key.equals(key) && (best == null || ad.shows.get() < best.shows.get())) best = ad;
		}
		return best;
	}

	public static Ad ad(long id) {
		for (Ad ad : ads) {
			if (ad.id == id) return ad;
		}
		return null;
	}

	static void register(StandInServer server) {
		server.on("/ShowADCheck.jsp", r -> StandInServer.sendText(r, next(r.param("key")) != null ? "1" : "0", "UTF-8"));
		server.on("/PVAD/getAD.jsp", r -> {
			Ad ad = next(r.param("key"));
			String xml = ad != null ? ad.xml() : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ad>\n<errorCode>1</errorCode>\n</ad>\n";
			StandInServer.send(r.exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		});
		server.on("/PVAD/res/", r -> {
			Path file = RadioBackend.dataFile("ad").resolve(r.path.substring("/PVAD/res/".length()));
			if (Files.isRegularFile(file)) {
				StandInServer.send(r.exchange, 200, "image/png", Files.readAllBytes(file));
			} else {
				StandInServer.send(r.exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.on("/PVAD/statistic.jsp", r -> {
			Ad ad = null;
			try {
				ad = ad(Long.parseLong(String.valueOf(r.param("id"))));
			} catch (NumberFormatException e) {
			}
			int count = -1;
			if (ad != null && ad.key.equals(r.param("key"))) {
				if ("show".equals(r.param("type"))) count = ad.shows.incrementAndGet();
				if ("click".equals(r.param("type"))) count = ad.clicks.incrementAndGet();
			}
			StandInServer.sendText(r, String.valueOf(count), "UTF-8");
		});
	}
}
