// Stand-in for Facebook's servers (not reached here), on this machine's loopback: Graph "me" and
// "me/friends", the FQL query endpoint (the thread and message queries the app makes), and XMPP
// chat with SASL X-FACEBOOK-PLATFORM, resource binding, session, presence and routing of chat
// messages between its users. It keeps its users, friendships and the messages it routed, so FQL
// returns what chat carried. Point the app at it with the system properties "facebook.graph_url",
// "facebook.fql_url", "facebook.chat_host" and "facebook.chat_port" (see the accessors).
package facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookServer {
    public static final String SERVICE = "chat.facebook.com";

    private final Map<String, String> mNames = new HashMap<String, String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, Set<String>> mFriends = new HashMap<String, Set<String>>();
    /** thread id → the two user ids; messages → {thread id, created_time, author_id, body}. */
    private final List<String[]> mThreads = new ArrayList<String[]>();
    private final List<Object[]> mMessages = new ArrayList<Object[]>();
    private final Map<String, List<Writer>> mSessions = new HashMap<String, List<Writer>>();
    private final HttpServer mHttp;
    private final ServerSocket mChat;

    public FacebookServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerHttp(exchange);
            }
        });
        mHttp.start();
        mChat = new ServerSocket(0, 50, loopback);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mChat.isClosed()) {
                    try {
                        final Socket client = mChat.accept();
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                chat(client);
                            }
                        });
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String graphUrl() {
        // Plain HTTP on loopback, where the Graph API is served over HTTPS.
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public String fqlUrl() {
        return graphUrl() + "/method/fql.query";
    }

    public int chatPort() {
        return mChat.getLocalPort();
    }

    public synchronized void addUser(String uid, String name, String accessToken) {
        mNames.put(uid, name);
        mTokens.put(accessToken, uid);
        mFriends.put(uid, new HashSet<String>());
    }

    public synchronized void befriend(String a, String b) {
        mFriends.get(a).add(b);
        mFriends.get(b).add(a);
    }

    /** Every body routed from one user to another, in order, as "from>to:body". */
    public synchronized List<String> routed() {
        List<String> routed = new ArrayList<String>();
        for (Object[] message : mMessages) {
            String[] users = mThreads.get(Integer.parseInt((String) message[0]));
            String to = users[0].equals(message[2]) ? users[1] : users[0];
            routed.add(message[2] + ">" + to + ":" + message[3]);
        }
        return routed;
    }

    public void stop() {
        mHttp.stop(0);
        try {
            mChat.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- Graph and FQL ----

    private void answerHttp(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                query.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        synchronized (this) {
            String uid = mTokens.get(query.get("access_token"));
            String path = exchange.getRequestURI().getPath();
            try {
                if (uid == null) {
                    status = 400;
                    // Any unknown or missing token gives this error with no numeric code, where
                    // the Graph API adds the code 190 for an invalid token.
                    body = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\"}}";
                } else if (path.equals("/me")) {
                    body = user(uid).toString();
                } else if (path.equals("/me/friends")) {
                    JSONArray data = new JSONArray();
                    // Each friend carries only id and name, and the answer has no paging object,
                    // unlike the Graph API's friends list.
                    for (String friend : mFriends.get(uid)) {
                        data.put(user(friend));
                    }
                    body = new JSONObject().put("data", data).toString();
                } else if (path.equals("/method/fql.query")) {
                    body = fql(uid, query.get("query")).toString();
                } else {
                    status = 404;
                    body = "{}";
                }
            } catch (JSONException e) {
                status = 500;
                body = "{}";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject user(String uid) throws JSONException {
        return new JSONObject().put("id", uid).put("name", mNames.get(uid));
    }

    private JSONArray fql(String uid, String query) throws JSONException {
        JSONArray rows = new JSONArray();
        Matcher message = Pattern.compile("FROM message WHERE thread_id = (\\d+)").matcher(query);
        // Only these two query shapes are matched by text; any other query yields an empty array,
        // not an error, unlike FQL, which parses the query.
        if (query.contains("FROM thread")) {
            for (int i = 0; i < mThreads.size(); i++) {
                String[] users = mThreads.get(i);
                if (users[0].equals(uid) || users[1].equals(uid)) {
                    rows.put(new JSONObject().put("thread_id", String.valueOf(i))
                            .put("recipients", new JSONArray().put(users[0]).put(users[1])));
                }
            }
        } else if (message.find()) {
            String[] users = mThreads.get(Integer.parseInt(message.group(1)));
            for (Object[] row : mMessages) {
                if (row[0].equals(message.group(1)) && (users[0].equals(uid) || users[1].equals(uid))) {
                    rows.put(new JSONObject().put("created_time", row[1]).put("author_id", row[2]).put("body", row[3]));
                }
            }
        }
        return rows;
    }

    private String thread(String a, String b) {
        for (int i = 0; i < mThreads.size(); i++) {
            String[] users = mThreads.get(i);
            if ((users[0].equals(a) && users[1].equals(b)) || (users[0].equals(b) && users[1].equals(a))) {
                return String.valueOf(i);
            }
        }
        mThreads.add(new String[] {a, b});
        return String.valueOf(mThreads.size() - 1);
    }

    // ---- XMPP chat ----

    private static final Pattern ID = Pattern.compile("id=[\"']([^\"']*)[\"']");
    private static final Pattern TO = Pattern.compile("to=[\"']-?([^@\"']*)@");
    private static final Pattern BODY = Pattern.compile("<body>(.*?)</body>", Pattern.DOTALL);
    private static final Pattern SASL_TEXT = Pattern.compile(">([^<]*)</response>");

    private static String attribute(Pattern pattern, String stanza) {
        Matcher matcher = pattern.matcher(stanza);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void chat(Socket client) {
        String uid = null;
        String nonce = String.valueOf(System.nanoTime());
        Writer out = null;
        try {
            Reader in = new InputStreamReader(client.getInputStream(), "UTF-8");
            out = new java.io.OutputStreamWriter(client.getOutputStream(), "UTF-8");
            String stanza;
            // Presence stanzas match no branch and are ignored, so no client learns who is online,
            // unlike Facebook chat, which pushes the presence of a user's friends.
            while ((stanza = next(in)) != null) {
                if (stanza.startsWith("<stream:stream")) {
                    // Offers neither TLS nor any SASL mechanism but X-FACEBOOK-PLATFORM.
                    String features = uid == null
                            ? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>X-FACEBOOK-PLATFORM</mechanism></mechanisms>"
                            : "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
                    write(out, "<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
                            + nonce + "\" from=\"" + SERVICE + "\" version=\"1.0\"><stream:features>" + features + "</stream:features>");
                } else if (stanza.startsWith("<auth")) {
                    String challenge = "version=1&method=auth.xmpp_login&nonce=" + nonce;
                    write(out, "<challenge xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">"
                            + Base64.getEncoder().encodeToString(challenge.getBytes("UTF-8")) + "</challenge>");
                } else if (stanza.startsWith("<response")) {
                    uid = authenticate(attribute(SASL_TEXT, stanza), nonce);
                    write(out, uid != null ? "<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>"
                            : "<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
                    if (uid == null) {
                        break;
                    }
                } else if (stanza.startsWith("<iq")) {
                    String result = "<iq type=\"result\" id=\"" + attribute(ID, stanza) + "\"";
                    if (stanza.contains("xmpp-bind")) {
                        write(out, result + "><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>-" + uid + "@" + SERVICE
                                + "/Application</jid></bind></iq>");
                        synchronized (this) {
                            if (!mSessions.containsKey(uid)) {
                                mSessions.put(uid, new ArrayList<Writer>());
                            }
                            mSessions.get(uid).add(out);
                        }
                    } else if (stanza.contains("jabber:iq:roster")) {
                        // The roster is always empty here, where Facebook chat lists the user's
                        // friends.
                        write(out, result + "><query xmlns=\"jabber:iq:roster\"/></iq>");
                    } else {
                        write(out, result + "/>");
                    }
                } else if (stanza.startsWith("<message") && uid != null) {
                    route(uid, attribute(TO, stanza), unescape(attribute(BODY, stanza)));
                } else if (stanza.startsWith("</stream:stream")) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (this) {
                if (uid != null && mSessions.containsKey(uid)) {
                    mSessions.get(uid).remove(out);
                }
            }
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private synchronized String authenticate(String base64, String nonce) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : new String(Base64.getDecoder().decode(base64.trim()), "UTF-8").split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                fields.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        if (!nonce.equals(fields.get("nonce")) || !"auth.xmpp_login".equals(fields.get("method"))
                || fields.get("api_key") == null || !"1.0".equals(fields.get("v"))) {
            return null;
        }
        return mTokens.get(fields.get("access_token"));
    }

    private void route(String from, String to, String body) throws IOException {
        List<Writer> targets;
        synchronized (this) {
            if (!mNames.containsKey(to) || body.length() == 0) {
                return;
            }
            mMessages.add(new Object[] {thread(from, to), System.currentTimeMillis() / 1000, from, body});
            targets = mSessions.containsKey(to) ? new ArrayList<Writer>(mSessions.get(to)) : new ArrayList<Writer>();
        }
        for (Writer target : targets) {
            write(target, "<message from=\"-" + from + "@" + SERVICE + "\" to=\"-" + to + "@" + SERVICE
                    + "\" type=\"chat\"><body>" + escape(body) + "</body></message>");
        }
    }

    private static void write(Writer out, String text) throws IOException {
        synchronized (out) {
            out.write(text);
            out.flush();
        }
    }

    /** The next top-level piece of the stream: the stream header, a whole stanza, or the stream's end. */
    private static String next(Reader in) throws IOException {
        StringBuilder stanza = new StringBuilder();
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (stanza.length() == 0 && c != '<') {
                continue;
            }
            stanza.append((char) c);
            if (c != '>') {
                continue;
            }
            String text = stanza.toString();
            int open = text.lastIndexOf('<');
            String tag = text.substring(open);
            if (tag.startsWith("<?")) {
                if (depth == 0) {
                    stanza.setLength(0);
                }
            } else if (tag.startsWith("<stream:stream") || tag.startsWith("</stream:stream")) {
                return text;
            } else if (tag.startsWith("</")) {
                depth--;
            } else if (!tag.endsWith("/>")) {
                depth++;
            }
            if (depth == 0 && stanza.length() > 0) {
                return text;
            }
        }
        return null;
    }
}
