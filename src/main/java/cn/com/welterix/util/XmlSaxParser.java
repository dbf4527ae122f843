/*
 * Reads an enciphered XML stream in full, deciphers it chunk by chunk into memory, saves a copy of
 * the result to a fixed path on external storage, and SAX-parses the deciphered bytes as UTF-8
 * with the given AdHandler. The Config built by the handler is returned, or null when reading or
 * parsing fails.
 */
package cn.com.welterix.util;

import android.util.Log;
import android.util.Xml;

import cn.com.welterix.model.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;

/**
 * 解析Xml的文件
 */
public class XmlSaxParser {

	private static final int BUFFER = 1024;
	private static final String TAG = XmlSaxParser.class.getCanonicalName();

	public static Config parser(BufferedInputStream in, AdHandler handler) {
		Config config = null;
		try {
			// The whole input is read and deciphered before parsing starts, so the parser only
			// ever sees plain bytes from memory.
			Xml.parse(decryptParser(in), Xml.Encoding.UTF_8, handler);
			config = handler.getConfig();
			Log.v(TAG, config.toString());
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return config;
	}

	private static final BufferedInputStream decryptParser(
			BufferedInputStream in) {
		Log.v(TAG, "decryptParser");
		// Starts with 5 KB of capacity and grows as chunks are appended.
		ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024 * 5);
		byte[] buffer = new byte[BUFFER];
		int len = 0;
		try {
			while ((len = in.read(buffer)) != -1) {
				// Each raw 1024-byte chunk is deciphered first, and only its first len bytes are
				// kept.
				buffer = Decipher.decipher(buffer);
				byteBuffer.append(buffer, 0, len);
			}
			in = null;
			in = new BufferedInputStream(new ByteArrayInputStream(
					byteBuffer.toByteArray()), BUFFER);
			// Writes the deciphered document to a fixed file on external storage; if this throws,
			// the in-memory stream already built is still returned.
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(new File("/sdcard/app/pvmobad/ad.xml")),
					BUFFER);
			out.write(byteBuffer.toByteArray());
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		buffer = null;
		byteBuffer.clear();
		return in;
	}
}
