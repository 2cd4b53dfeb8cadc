/*
 * Runs a Bluetooth RFCOMM server that accepts one client at a time. Every chunk it reads goes to
 * the BluetoothService and to a BluetoothParser, and it sends header-only action frames back.
 * start creates an AcceptThread that blocks in accept, then reads the connected socket in a loop
 * and posts each chunk to BluetoothServerHandler, which reports the raw bytes and feeds the
 * parser. mState is shared between callers and that thread: setState updates it and posts a change
 * message, which the handler turns into a connected, listen or stop notification. When a
 * connection drops while the server is still started, it begins listening again.
 */
package jp.co.belsatia.at.atscanlite.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import jp.co.belsatia.at.atscanlite.utils.LogUtils;

public class BluetoothServer {
    private static final String NAME = "AT_SCAN";
    /**
     * The standard Serial Port Profile UUID, so a client looking for a serial port service can
     * find this server.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    private static final int MESSAGE_STATE_CHANGE = 0;
    private static final int MESSAGE_READ = 1;
    private static final int MESSAGE_WRITE = 2;
    
    private final BluetoothAdapter mBluetoothAdapter;
    private AcceptThread mAcceptThread;
    private BluetoothService mNotifier;
    /**
     * Holds one of the STATE_ values. write sends only while it is STATE_CONNECTED, and the accept
     * thread reads it to choose between accepting and reading.
     */
    private int mState;
    private BluetoothServerHandler mHandler;
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTED = 3;
    private BluetoothParser mBluetoothParser;
    
    public BluetoothServer(BluetoothService notifier) {
        mNotifier = notifier;
        mState = STATE_NONE;
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Created with no Looper argument, so its messages are handled on the thread that
        // constructs this server, and that thread must have a Looper.
        mHandler = new BluetoothServerHandler();
        mBluetoothParser = new BluetoothParser(notifier);
    }
    
    /**
     * Cancels any running accept thread, closing its sockets, before a new one opens a fresh
     * listening socket.
     */
    public synchronized void start() {
        LogUtils.d(mNotifier, BluetoothServer.class, "BluetoothServer start");
        
        if(mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        
        mAcceptThread = new AcceptThread();
        mAcceptThread.start();
        
        setState(STATE_LISTEN);
    }
    
    /**
     * mAcceptThread is cleared before cancel. The read failure that cancel causes then finds it
     * null in connectionLost, so listening is not restarted.
     */
    public synchronized void stop() {
        LogUtils.d(mNotifier, BluetoothServer.class, "BluetoothServer stop");
        
        if(mAcceptThread != null) {
            AcceptThread tmpAcceptThread = mAcceptThread;
            mAcceptThread = null;
            tmpAcceptThread.cancel();
        }
        
        setState(STATE_NONE);
    }
    
    private class AcceptThread extends Thread
    {
        private final BluetoothServerSocket mServerSocket;
        private BluetoothSocket mSocket;
        private InputStream mInStream;
        private volatile OutputStream mOutStream;
        
        /**
         * If the listening socket cannot be opened, mServerSocket stays null. run then ends at
         * once and sets STATE_NONE.
         */
        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
                LogUtils.d(mNotifier, BluetoothServer.class, tmp.toString());
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothServer.class, e.toString());
            }
            mServerSocket = tmp;
        }
        
        /**
         * While not connected, each pass blocks in accept; a new socket sets STATE_CONNECTED, and
         * the next pass opens its streams and reads until the socket fails. A failed accept,
         * including one caused by cancel closing the server socket, breaks out and sets
         * STATE_NONE.
         */
        public void run() {
            setName("BluetoothServer AcceptThread");
            BluetoothSocket socket = null;
            
            while(true) {
                // Wait for a client until connected
                if(BluetoothServer.this.mState != BluetoothServer.STATE_CONNECTED) {
                    try {
                        if(mServerSocket != null) {
                            socket = mServerSocket.accept();
                        }
                        else {
                            break;
                        }
                    }
                    catch(IOException e) {
                        LogUtils.e(mNotifier, BluetoothServer.class, e.toString());
                        break;
                    }
                    
                    if(socket != null) {
                        setState(STATE_CONNECTED);
                        
                        mSocket = socket;
                    }
                    // Loops back so that the connected check now sends control to the stream setup
                    // below.
                    continue;
                }
                
                InputStream tmpIn;
                OutputStream tmpOut;
                
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                }
                catch(IOException e) {
                    LogUtils.e(mNotifier, BluetoothServer.class, e.toString());
                    break;
                }
                
                mInStream = tmpIn;
                mOutStream = tmpOut;
                
                // Chunks are at most 1024 bytes, so a larger frame reaches the parser over several
                // calls.
                byte[] buffer = new byte[1024];
                int bytes;
                
                while(true) {
                    try {
                        bytes = mInStream.read(buffer);
                        
                        // arg1 carries the read count. Each message gets its own copy of the
                        // buffer, since the next read may come before the handler copies it.
                        mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
                    }
                    catch(IOException e) {
                        LogUtils.e(mNotifier, BluetoothServer.class, e.toString(), e);
                        
                        // Ends this thread. connectionLost may start a replacement that listens
                        // again.
                        connectionLost();
                        return;
                    }
                }
            }
            
            setState(STATE_NONE);
        }
        
        /**
         * Called through BluetoothServer.write on the caller's thread, not on this one. mOutStream
         * is volatile so that the caller's thread sees the stream set in run.
         */
        public void write(byte[] buffer) {
            try {
                // Until the read loop has taken the socket's streams, a write is dropped like
                // one made while not connected.
                if (mOutStream == null) {
                    return;
                }
                mOutStream.write(buffer);
                
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothServer.class, e.toString(), e);
            }
        }
        
        /**
         * Closing the server socket makes a blocked accept throw, and closing the client socket
         * makes a blocked read throw. Either IOException ends run.
         */
        public void cancel() {
            try {
                if(mServerSocket != null) {
                    mServerSocket.close();
                }
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothServer.class, e.toString());
            }
            try {
                if(mSocket != null) {
                    mSocket.close();
                }
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothServer.class, e.toString());
            }
        }
    }
    
    private class BluetoothServerHandler extends Handler {
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
            case MESSAGE_STATE_CHANGE:
                // Reports mState as it is when the message is handled, not the value in arg1.
                switch(mState)
                {
                case BluetoothServer.STATE_CONNECTED:
                    mNotifier.notifyConnected();
                    break;
                    
                case BluetoothServer.STATE_LISTEN:
                    mNotifier.notifyListen();
                    break;
                    
                case BluetoothServer.STATE_NONE:
                    mNotifier.notifyStop();
                    break;
                    
                default:
                    mNotifier.notifyStop();
                }
                break;
                
            case MESSAGE_READ:
                // Trims the cloned 1024-byte buffer to the bytes actually read before passing it
                // on.
                int readBufLen = msg.arg1;
                byte[] readBuf = new byte[readBufLen];
                System.arraycopy(msg.obj, 0, readBuf, 0, readBufLen);
                
                mNotifier.notifyRead(readBuf);
                
                // Listeners see the raw bytes before the parser dispatches any frames they
                // complete.
                mBluetoothParser.parseData(readBuf);
                break;
                
            case MESSAGE_WRITE:
                break;
                
            default:
                throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
    
    /**
     * Synchronized with start, stop and write so that they see a consistent state. The posted
     * message lets the handler notify on its own thread.
     */
    private synchronized void setState(int state) {
        mState = state;
        
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }
    
    /**
     * Runs on the accept thread after a read fails. If stop has not cleared mAcceptThread, start
     * replaces the dying thread with a new listener, moving the state from STATE_NONE to
     * STATE_LISTEN.
     */
    private void connectionLost() {
        LogUtils.d(mNotifier, BluetoothServer.class, "BluetoothServer connectionLost");
        
        setState(STATE_NONE);
        
        if(mAcceptThread != null) {
            start();
        }
    }
    
    public void writeRequestVoiceInput() throws Exception {
        writeAction(BluetoothParser.HEADER_ACTION_REQUEST_VOICE_INPUT);
    }
    
    public void writeCancelVoiceInput() throws Exception {
        writeAction(BluetoothParser.HEADER_ACTION_CANCEL_VOICE_INPUT);
    }
    
    /**
     * Sends an eight-byte frame in BluetoothParser's header layout with a payload size of 0.
     * Nothing is sent unless a client is connected.
     */
    private void writeAction(byte action) throws Exception {
        ByteArrayOutputStream bout = null;
        DataOutputStream out = null;
        
        try {
            bout = new ByteArrayOutputStream();
            out = new DataOutputStream(bout);
            
            out.writeByte(BluetoothParser.HEADER_START);
            out.writeByte(BluetoothParser.HEADER_VER);
            out.writeByte(action);
            out.writeInt(0);
            out.writeByte(BluetoothParser.HEADER_END);
            
            write(bout.toByteArray());
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }
    
    /**
     * Takes the thread under the lock but writes outside it, so a blocking socket write does not
     * hold up start, stop or setState.
     */
    private void write(byte[] out) {
        AcceptThread r;
        
        synchronized (this) {
            if (mState != BluetoothServer.STATE_CONNECTED) {
                return;
            }
            r = mAcceptThread;
        }
        
        r.write(out);
    }
}
