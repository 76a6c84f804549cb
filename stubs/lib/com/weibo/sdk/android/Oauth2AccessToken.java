// Stand-in for the Weibo SDK's access token (a stored token and its lifetime in seconds).
package com.weibo.sdk.android;

public class Oauth2AccessToken {
    private final String mToken;

    /**
     * expiresIn is ignored here; the real token turns it into an expiry time.
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
