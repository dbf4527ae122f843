/*
 * Stand-in for the skin server (not the real one): the skin list page Skin opens
 * (/clients/dolphin/skin/index_v1.5.0.html), with a link to each skin's zip and one to .../default,
 * and each skin's zip, built on request from the skins it holds: every image the screens load
 * from the skin folder, as a solid-colour PNG in the skin's colour, each image a shade apart and
 * one pixel wider than the one before it (SIZE + its index in IMAGES), so that the image a screen
 * shows tells which file it came from.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class SkinService {

	public static final String DIR = "/clients/dolphin/skin/";

	/** Skin name to its colour. */
	public static final Map<String, Color> skins = new LinkedHashMap<String, Color>();
	static {
		skins.put("ocean", new Color(0x20, 0x60, 0xC0));
		skins.put("forest", new Color(0x20, 0xA0, 0x40));
	}

	/** The images the screens load from the skin folder. */
	public static final String[] IMAGES = {
		"add_f.png", "add_f_s.png", "back.png", "back_s.png", "background.png", "bar.png",
		"bg_button.png", "bg_edt.png", "bill_bg.png", "cahnnel_name.png", "cancel_msg.png",
		"cancel_msg_s.png", "contral_bak.png", "home.png", "home_buttom.png", "home_menu_collect.png",
		"home_menu_economy.png", "home_menu_folkart.png", "home_menu_music.png", "home_menu_news.png",
		"home_menu_recommend.png", "home_menu_sports.png", "home_menu_synthesize.png",
		"home_menu_traffic.png", "home_s.png", "my_msg.png", "my_msg_s.png", "pause.png", "pause_s.png",
		"play_button.png", "play_button_s.png", "player_frame.png", "player_front01.png",
		"player_front01_select.png", "player_has_novoice.png", "player_hasvoice.png",
		"player_next01.png", "player_next01_select.png", "player_state.png", "rb_sina_default.png",
		"rb_sina_pressed.png", "rb_tencent_default.png", "rb_tencent_pressed.png", "s_addattention.png",
		"s_addattention_s.png", "s_cancelattention.png", "s_cancelattention_s.png", "send.png",
		"send_msg.png", "send_msg_s.png", "send_s.png", "slidingdrawer_close.png",
		"slidingdrawer_open.png", "t_addattention.png", "t_addattention_s.png", "t_cancelattention.png",
		"t_cancelattention_s.png", "timer.png", "timer_s.png", "top_back.png",
	};

	/** The height of every image, and the width of the first. */
	public static final int SIZE = 32;

	static void register(StandInServer server) {
		server.on(DIR + "index_v1.5.0.html", r -> {
			String base = "http://" + r.host + DIR;
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>皮肤</title></head><body><ul>\n");
			for (String name : skins.keySet()) {
				page.append("<li><a href=\"").append(base).append(name).append(".zip\">").append(name).append("</a></li>\n");
			}
			page.append("<li><a href=\"").append(base).append("default\">默认皮肤</a></li>\n</ul></body></html>\n");
			StandInServer.send(r.exchange, 200, "text/html; charset=utf-8", page.toString().getBytes("UTF-8"));
		});
		server.on(DIR, r -> {
			String file = r.path.substring(DIR.length());
			Color colour = file.endsWith(".zip") ? skins.get(file.substring(0, file.length() - 4)) : null;
			if (colour == null) {
				StandInServer.send(r.exchange, 404, "text/plain", "no such skin".getBytes("UTF-8"));
				return;
			}
			StandInServer.send(r.exchange, 200, "application/zip", zip(colour));
		});
	}

	private static Color shade(Color colour, int i) {
		return new Color(colour.getRed(), colour.getGreen(), (colour.getBlue() + 2 * i) % 256);
	}

	private static byte[] zip(Color colour) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		for (int i = 0; i < IMAGES.length; i++) {
			BufferedImage image = new BufferedImage(SIZE + i, SIZE, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < SIZE + i; x++) {
				for (int y = 0; y < SIZE; y++) {
					image.setRGB(x, y, shade(colour, i).getRGB());
				}
			}
			zip.putNextEntry(new ZipEntry(IMAGES[i]));
			ImageIO.write(image, "png", zip);
			zip.closeEntry();
		}
		zip.close();
		return buf.toByteArray();
	}
}
