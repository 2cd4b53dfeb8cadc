/*
 * Answers the X-FACEBOOK-PLATFORM SASL exchange over Smack by hand. The three-argument
 * authenticate keeps the API key and the access token in fields, then sends an auth element that
 * names the mechanism and carries no initial data. The server's challenge then arrives at
 * challengeReceived, which reads method and nonce from it and sends back a response that also
 * carries the stored token and key. Those fields must therefore be set, through that authenticate,
 * before the challenge comes.
 */
package jp.co.belsatia.at.atscanlite.facebook;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Facebookチャットのoauth認証(X-FACEBOOK-PLATFORM)。
 * AndroidにはSaslクライアントが無いため、基底クラスのSaslクライアントは使わずに応答を組み立てる。
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {

    private static final String NAME = "X-FACEBOOK-PLATFORM";

    private String mApiKey;
    private String mAccessToken;

    public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return NAME;
    }

    /**
     * @param apiKey      ログインのユーザー名として渡されたAPIキー
     * @param host        サービス名
     * @param accessToken ログインのパスワードとして渡されたアクセストークン
     */
    @Override
    public void authenticate(String apiKey, String host, String accessToken)
            throws IOException, XMPPException {
        mApiKey = apiKey;
        mAccessToken = accessToken;
        authenticate();
    }

    @Override
    protected void authenticate() throws IOException, XMPPException {
        getSASLAuthentication().send(new AuthMechanism(NAME, null));
    }

    @Override
    public void challengeReceived(String challenge) throws IOException {
        String decoded = new String(Base64.decode(challenge), "UTF-8");
        String method = null;
        String nonce = null;
        // The decoded challenge is key=value pairs joined by &. A pair without = is skipped, and a
        // repeated key keeps its last value.
        for (String pair : decoded.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = URLDecoder.decode(pair.substring(index + 1), "UTF-8");
            if (key.equals("method")) {
                method = value;
            } else if (key.equals("nonce")) {
                nonce = value;
            }
        }
        // For method m and nonce n this builds
        // method=m&nonce=n&access_token=…&api_key=…&call_id=<current ms>&v=1.0, with each value
        // URL-encoded. The whole string is then Base64-encoded without line breaks for the
        // response element.
        String response = "method=" + URLEncoder.encode(method, "UTF-8")
                + "&nonce=" + URLEncoder.encode(nonce, "UTF-8")
                + "&access_token=" + URLEncoder.encode(mAccessToken, "UTF-8")
                + "&api_key=" + URLEncoder.encode(mApiKey, "UTF-8")
                + "&call_id=" + System.currentTimeMillis()
                + "&v=1.0";
        getSASLAuthentication().send(new Response(
                Base64.encodeBytes(response.getBytes("UTF-8"), Base64.DONT_BREAK_LINES)));
    }
}
