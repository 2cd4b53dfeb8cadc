// Stand-in for the smart remocon hub (a device, not rebuilt): on this machine's loopback it answers
// the UDP "cadac-discover" on port 8888 with {"mac", "port"} and serves over HTTP on that port
// /nodelist (its child units), /study (learn signal num on a child) and /buttonon (send it), with
// the hub's status texts. It keeps the signals it learned and reports each one it sent as
// "childMac#num". The app sends its discovery to the address in the system property
// "smart_remocon.discover".
package remocon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmartRemoconHub {
    private final String mMac;
    private final List<String> mChildren;
    private final DatagramSocket mDiscoverSocket;
    private final Thread mDiscoverThread;
    private final HttpServer mServer;
    private final Set<String> mLearned = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> mSent = Collections.synchronizedList(new ArrayList<String>());

    public SmartRemoconHub(String mac, String... children) throws IOException {
        mMac = mac;
        mChildren = Arrays.asList(children);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery())
                        .getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        mDiscoverSocket = new DatagramSocket(new InetSocketAddress(loopback, 8888));
        mDiscoverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                answerDiscover();
            }
        });
        mDiscoverThread.setDaemon(true);
        mDiscoverThread.start();
    }

    public Set<String> learned() {
        return mLearned;
    }

    public List<String> sent() {
        return mSent;
    }

    /** Returns once the discover thread has ended, so the port is free for the next hub. */
    public void stop() {
        mDiscoverSocket.close();
        mServer.stop(0);
        try {
            mDiscoverThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void answerDiscover() {
        byte[] buffer = new byte[256];
        while (!mDiscoverSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                mDiscoverSocket.receive(request);
                if (!"cadac-discover".equals(new String(buffer, 0, request.getLength(), "US-ASCII"))) {
                    continue;
                }
                byte[] reply = ("{\"mac\":\"" + mMac + "\",\"port\":" + mServer.getAddress().getPort() + "}")
                        .getBytes("UTF-8");
                mDiscoverSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private String answer(String path, String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                query.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        if (!"admin".equals(query.get("pw"))) {
            return "Account Fail";
        }
        if (path.equals("/nodelist")) {
            StringBuilder list = new StringBuilder("[");
            for (String child : mChildren) {
                list.append(list.length() > 1 ? "," : "").append("{\"mac\":\"").append(child).append("\"}");
            }
            return list.append("]").toString();
        }
        String signal = query.get("address") + "#" + query.get("num");
        if (!mChildren.contains(query.get("address"))) {
            return "Node Fail";
        }
        if (path.equals("/study")) {
            // The study request is answered with "Button Success" at once, storing only the
            // "childMac#num" key. A real hub's child unit would wait for an infrared signal to
            // learn, and here no signal is captured.
            mLearned.add(signal);
            return "Button Success";
        }
        if (path.equals("/buttonon") && mLearned.contains(signal)) {
            // Pressing a button only records the "childMac#num" key in sent(). The child unit of a
            // real hub would emit the learned infrared signal, and here nothing is emitted.
            mSent.add(signal);
            return "Button Success";
        }
        return "Button Fail";
    }
}
