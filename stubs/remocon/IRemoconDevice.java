// Stand-in for an iRemocon IR hub (a device, not rebuilt): on this machine's loopback it answers the
// UDP "FIND" search on port 1460 with "IMIN", its MAC, IP, netmask and gateway, and takes
// "*ic;N" (learn signal N) and "*is;N" (send signal N) on TCP port 51013. It keeps the signals it
// learned and reports each one it sent.
package remocon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IRemoconDevice {
    private final byte[] mMac;
    private final int mNetmask;
    private final int mGateway;
    private final DatagramSocket mFindSocket;
    private final ServerSocket mCommandSocket;
    private final Set<Integer> mLearned = Collections.synchronizedSet(new HashSet<Integer>());
    private final List<Integer> mSent = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Thread> mThreads = new ArrayList<Thread>();

    /** netmask and gateway as the host's DhcpInfo holds them (first octet in the low byte). */
    public IRemoconDevice(byte[] mac, int netmask, int gateway) throws IOException {
        mMac = mac;
        mNetmask = netmask;
        mGateway = gateway;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mFindSocket = new DatagramSocket(new InetSocketAddress(loopback, 1460));
        mCommandSocket = new ServerSocket();
        mCommandSocket.setReuseAddress(true);
        mCommandSocket.bind(new InetSocketAddress(loopback, 51013));
        start(new Runnable() {
            @Override
            public void run() {
                answerFind();
            }
        });
        start(new Runnable() {
            @Override
            public void run() {
                answerCommands();
            }
        });
    }

    private void start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        mThreads.add(thread);
    }

    public Set<Integer> learned() {
        return mLearned;
    }

    public List<Integer> sent() {
        return mSent;
    }

    /** Returns once the answering threads have ended, so the ports are free for the next device. */
    public void stop() {
        mFindSocket.close();
        try {
            mCommandSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Thread thread : mThreads) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private void answerFind() {
        byte[] buffer = new byte[64];
        while (!mFindSocket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                mFindSocket.receive(request);
                if (!"FIND".equals(new String(buffer, 0, request.getLength(), "US-ASCII"))) {
                    continue;
                }
                byte[] reply = new byte[22];
                System.arraycopy("IMIN".getBytes("US-ASCII"), 0, reply, 0, 4);
                System.arraycopy(mMac, 0, reply, 4, 6);
                System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, reply, 10, 4);
                putInt(reply, 14, mNetmask);
                putInt(reply, 18, mGateway);
                mFindSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answerCommands() {
        while (!mCommandSocket.isClosed()) {
            try {
                Socket client = mCommandSocket.accept();
                try {
                    String line = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
                    OutputStream out = client.getOutputStream();
                    out.write(answer(line == null ? "" : line).getBytes("UTF-8"));
                    out.flush();
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                if (mCommandSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    private String answer(String line) {
        if (!line.startsWith("*") || line.indexOf(';') < 0) {
            return "err\r\n";
        }
        String command = line.substring(1, line.indexOf(';'));
        int number;
        try {
            number = Integer.parseInt(line.substring(line.indexOf(';') + 1).trim());
        } catch (NumberFormatException e) {
            return command + ";err\r\n";
        }
        if (command.equals("ic")) {
            // Learning succeeds at once and stores only the number. A real IR learning hub instead
            // waits for an infrared signal to be aimed at it and captures that signal. Here
            // nothing is captured, so "ic;ok" only means the number was added to learned().
            mLearned.add(number);
            return "ic;ok\r\n";
        }
        if (command.equals("is") && mLearned.contains(number)) {
            // Sending only appends the number to sent() for a caller to inspect. A real IR hub
            // would emit the learned infrared signal at this point, and here nothing is emitted.
            mSent.add(number);
            return "is;ok\r\n";
        }
        return command + ";err\r\n";
    }
}
