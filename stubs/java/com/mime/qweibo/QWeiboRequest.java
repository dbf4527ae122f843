/*
 * Stand-in replacement of Tencent's weibo SDK (com.mime.qweibo), which is outside code: only the
 * members the app calls. The OAuth 1.0 HMAC-SHA1 signing is handed on to Signpost
 * (oauth.signpost:signpost-core).
 */
package com.mime.qweibo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

public class QWeiboRequest {
	/**
	 * Sends one signed request and returns the answer body as UTF-8 text. The parameters go in the
	 * query string for GET and form-encoded in the body for POST; the OAuth parameters
	 * (oauth_consumer_key, oauth_token when there is one, oauth_callback, oauth_verifier,
	 * oauth_signature_method HMAC-SHA1, oauth_timestamp, oauth_nonce, oauth_version 1.0,
	 * oauth_signature) go in the Authorization header. files is not supported and must be null or
	 * empty. An answer status of 400 or more throws IOException.
	 */
	public String syncRequest(String url, String httpMethod, OauthKey key,
			List<QParameter> listParam, List<QParameter> listFile) throws Exception {
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		StringBuffer query = new StringBuffer();
		HttpParameters additional = new HttpParameters();
		if (listParam != null) {
			for (QParameter param : listParam) {
				if (query.length() > 0) {
					query.append("&");
				}
				query.append(OAuth.percentEncode(param.getName())).append("=")
						.append(OAuth.percentEncode(param.getValue()));
				// A GET's parameters are read back from the URL by the signer; a POST's body is
				// not, so they are handed to it here.
				if (post) {
					additional.put(param.getName(), param.getValue(), true);
				}
			}
		}
		if (key.callbackUrl != null) {
			additional.put(OAuth.OAUTH_CALLBACK, key.callbackUrl, true);
		}
		if (key.verify != null) {
			additional.put(OAuth.OAUTH_VERIFIER, key.verify, true);
		}

		if (!post && query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(post ? "POST" : "GET");

		OAuthConsumer consumer = new DefaultOAuthConsumer(key.customKey, key.customSecrect);
		consumer.setTokenWithSecret(key.tokenKey, key.tokenSecrect);
		consumer.setAdditionalParameters(additional);
		consumer.sign(conn);

		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", OAuth.FORM_ENCODED);
			OutputStream os = conn.getOutputStream();
			os.write(query.toString().getBytes("UTF-8"));
			os.close();
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		conn.disconnect();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
