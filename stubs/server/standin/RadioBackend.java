/*
 * Stand-in for the radio backend (not the real service): users, channel lists, searches and
 * channel logos, computed from the channels in stubs/data/channels.tsv
 * and the users it creates.
 * Text answers are gb2312, as DataTransmitor reads them.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class RadioBackend {

	public static final String CHARSET = "gb2312";

	/** One channel of the data file. */
	public static final class Channel {
		public final String id, type, name, address, sinaWeibo, sinaName, tencentWeibo, tencentName;
		public final boolean recommended;
		public final List<String> bill;

		Channel(String[] f) {
			id = f[0]; type = f[1]; recommended = "1".equals(f[2]); name = f[3]; address = f[4];
			bill = f[5].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[5].split(";"));
			sinaWeibo = f[6]; sinaName = f[7]; tencentWeibo = f[8]; tencentName = f[9];
		}

		String line() {
			return id + "|" + name + "|" + address;
		}
	}

	public static final List<Channel> channels = load();
	/** userID to password. */
	static final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private static List<Channel> load() {
		List<Channel> list = new ArrayList<Channel>();
		try {
			for (String line : Files.readAllLines(dataFile("channels.tsv"), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.trim().isEmpty()) continue;
				list.add(new Channel(Arrays.copyOf(line.split("\t", -1), 10)));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** A file of stubs/data, found from the working directory (the project's root under Maven). */
	public static Path dataFile(String name) {
		return Paths.get("stubs", "data", name);
	}

	public static Channel channel(String id) {
		for (Channel c : channels) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	static void register(StandInServer server) {
		server.on("/createUser.jsp", r -> {
			String id = String.valueOf(100000 + users.size() + 1);
			String password = Long.toHexString(random.nextLong());
			users.put(id, password);
			StandInServer.sendText(r, id + "|" + password + "|", CHARSET);
		});
		server.on("/getChannelList.jsp", r -> {
			if (!signedIn(r)) return;
			String type = r.param("type");
			StringBuilder out = new StringBuilder();
			for (Channel c : channels) {
				if (c.type.equals(type)) out.append(c.line()).append('\n');
			}
			StandInServer.sendText(r, out.toString(), CHARSET);
		});
		server.on("/getRecommendList.jsp", r -> {
			if (!signedIn(r)) return;
			StringBuilder out = new StringBuilder();
			for (Channel c : channels) {
				if (c.recommended) out.append(c.line()).append('\n');
			}
			StandInServer.sendText(r, out.toString(), CHARSET);
		});
		server.on("/channelSearch.jsp", r -> {
			if (!signedIn(r)) return;
			// The keyword comes URL-encoded in gb2312; a channel matches when its name holds it.
			String keyword = String.valueOf(r.params(CHARSET).get("keyword"));
			StringBuilder out = new StringBuilder();
			for (Channel c : channels) {
				if (!keyword.isEmpty() && c.name.contains(keyword)) out.append(c.line()).append('\n');
			}
			StandInServer.sendText(r, out.toString(), CHARSET);
		});
		server.on("/logo/", r -> {
			Channel c = channel(r.path.substring("/logo/".length()));
			if (c == null) {
				StandInServer.send(r.exchange, 404, "text/plain", new byte[0]);
				return;
			}
			StandInServer.send(r.exchange, 200, "image/png", logo(c));
		});
	}

	/** A channel's logo: a small PNG in a colour worked out from its ID and name. */
	static byte[] logo(Channel c) throws IOException {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		int rgb = (c.id + c.name).hashCode() & 0xffffff;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Answers "error" and gives false when userID and password do not name a user. */
	static boolean signedIn(StandInServer.Request r) throws IOException {
		String password = users.get(String.valueOf(r.param("userID")));
		if (password != null && password.equals(r.param("password"))) return true;
		StandInServer.sendText(r, "error", CHARSET);
		return false;
	}
}
