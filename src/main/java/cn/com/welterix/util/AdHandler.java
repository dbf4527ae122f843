/*
 * SAX handler that builds one Config from an XML document. startDocument creates the Config,
 * startElement clears the text buffer, characters gathers text, and endElement trims that text and
 * stores it according to the element's local name. Matching is case-sensitive and unknown elements
 * are ignored. getConfig returns null until a document has started.
 */
package cn.com.welterix.util;

import android.util.Log;

import cn.com.welterix.model.Config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 广告数据配置SAX属性解析器
 * 
 * 
 */
public class AdHandler extends DefaultHandler {

	private static final String TAG = AdHandler.class.getCanonicalName();

	/**
	 * Element names compared against SAX localName, which parsers fill only when namespace
	 * processing is on.
	 */
	private static final String id = "ID";

	private static final String errorCode = "errorCode";

	private static final String adapter = "adapter";

	private static final String type = "type";

	private static final String bgmusic = "bgmusic";

	private static final String linkUrl = "linkURL";

	private static final String text = "text";

	private static final String logo = "logo";

	private static final String image = "image";

	/**
	 * The current element's text, gathered from its chunks. Each element starts it afresh, so an
	 * element with no characters gets "".
	 */
	private StringBuilder textBuilder = new StringBuilder();

	private Config config = null;

	public Config getConfig() {
		return config;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		textBuilder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, and they are joined.
		if (ch != null) {
			textBuilder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Log.v(TAG, localName);
		// Surrounding whitespace is dropped, so "\n  3\n" reaches Help.getInt as "3".
		String currentText = textBuilder.toString().trim();

		// The buffer is cleared only at element start. A parent element that ends after a child
		// therefore sees the child's text joined with its own trailing text.
		if (localName.equals(id)) {
			config.setId(Help.getLong(currentText));
		} else if (localName.equals(errorCode)) {
			config.setErrorCode(Help.getInt(currentText));
		} else if (localName.equals(adapter)) {
			config.setAdapter(Help.getBoolean(currentText));
		} else if (localName.equals(type)) {
			config.setType(Help.getInt(currentText));
		} else if (localName.equals(linkUrl)) {
			config.setLink(currentText);
		} else if (localName.equals(bgmusic)) {
			config.setBgMusic(currentText);
		} else if (localName.equals(text)) {
			// Each text element adds one entry, so repeated ones keep their document order.
			config.addMessage(currentText);
		} else if (localName.equals(image)) {
			config.setImage(currentText);
		} else if (localName.equals(logo)) {
			config.setLogo(currentText);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new Config per document, so reusing the handler for another parse replaces the earlier
		// result.
		config = new Config();
	}
}
