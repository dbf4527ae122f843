/*
 * Stand-in replacement of Tencent's weibo SDK (com.mime.qweibo), which is outside code: only the
 * members the app calls. The keys of one OAuth 1.0 request.
 */
package com.mime.qweibo;

public class OauthKey {
	public String customKey;// app key
	public String customSecrect;// app secret
	public String callbackUrl;// sent as oauth_callback (request token only)
	public String tokenKey;// request or access token
	public String tokenSecrect;// its secret
	public String verify;// sent as oauth_verifier (access token only)
}
