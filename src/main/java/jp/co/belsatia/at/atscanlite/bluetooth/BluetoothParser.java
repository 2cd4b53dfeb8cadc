/*
 * Reassembles framed messages from raw Bluetooth read chunks and turns each complete payload into
 * calls on the BluetoothService. Each frame is an eight-byte header followed by a payload whose
 * length the header gives. The public parseData scans a chunk byte by byte, matches the header,
 * gathers payload bytes, and hands each finished payload to the private parseData. That method
 * dispatches on the header's action byte to per-action decoders. A frame may span several chunks:
 * a complete header and any partial payload are kept in mHeaderBuffer and mDataBuffer between
 * calls, so chunks must be passed in the order they were read.
 */
package jp.co.belsatia.at.atscanlite.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.belsatia.at.atscanlite.utils.LogUtils;

public class BluetoothParser {
    // Header layout: START, VER, action, int data size, END
    static final int HEADER_SIZE = 8;
    
    /**
     * Fixed marker bytes. A header is accepted only if it begins with START and VER and has END as
     * its eighth byte; the action and size bytes between them are not checked.
     */
    static final byte HEADER_START = (byte) 0xf1;
    static final byte HEADER_VER = (byte) 1;
    static final byte HEADER_END = (byte) 0xf0;
    
    /**
     * Values of the header's third byte. Echo and device info have no case in the dispatching
     * parseData, so those frames are read in full and then dropped.
     */
    static final byte HEADER_ACTION_ECHO = (byte) 0;
    static final byte HEADER_ACTION_TOUCH = (byte) 1;
    static final byte HEADER_ACTION_KEY = (byte) 2;
    static final byte HEADER_ACTION_RESULT_VOICE_INPUT = (byte) 3;
    static final byte HEADER_ACTION_REQUEST_VOICE_INPUT = (byte) 4;
    static final byte HEADER_ACTION_CANCEL_VOICE_INPUT = (byte) 5;
    static final byte HEADER_ACTION_DEVICE_INFO = (byte) 6;
    
    /**
     * First payload byte of a touch frame. Tap, long press and double tap carry two floats after
     * it; fling and scroll carry six.
     */
    static final byte ACTION_TOUCH_TAP = (byte) 1;
    static final byte ACTION_TOUCH_LONG_PRESS = (byte) 2;
    static final byte ACTION_TOUCH_DOUBLE_TAP = (byte) 3;
    static final byte ACTION_TOUCH_FLING = (byte) 4;
    static final byte ACTION_TOUCH_SCROLL = (byte) 5;
    
    private BluetoothService mNotifier;
    /**
     * The complete eight-byte header of a frame whose payload is still arriving; null when no
     * frame is pending.
     */
    private byte[] mHeaderBuffer = null;
    /**
     * Payload bytes of the pending frame received so far; null when none are held over.
     */
    private byte[] mDataBuffer = null;
    
    public BluetoothParser(BluetoothService notifier) {
        mNotifier = notifier;
    }
    
    /**
     * Processes one chunk and dispatches every frame completed within it. Bytes before a START,
     * and headers whose END byte is not in place, are skipped. An exception is logged and ends
     * processing of the rest of the chunk.
     */
    public void parseData(byte[] readBuf) {
        DataInputStream inHeader = null;
        DataOutputStream outHeader = null;
        DataOutputStream outData = null;
        
        int readBufLen = readBuf.length;
        
        LogUtils.d(mNotifier, BluetoothParser.class, "msg readBufLen "+readBufLen);
        
        try {
            ByteArrayOutputStream boutHeader = new ByteArrayOutputStream();
            outHeader = new DataOutputStream(boutHeader);
            
            // A chunk that begins with START and VER is taken as the start of a new frame. Any
            // header and payload left over from earlier chunks are dropped, even if that frame was
            // unfinished.
            if((readBufLen > 1) && (readBuf[0] == HEADER_START) && (readBuf[1] == HEADER_VER)) {
                mHeaderBuffer = null;
                mDataBuffer = null;
            }
            // Seeding the header stream with the saved header makes outSize 8 from the first byte.
            // That skips all header matching and goes straight to collecting payload.
            if(mHeaderBuffer != null) {
                outHeader.write(mHeaderBuffer);
            }
            
            int i=0;
            while(i < readBufLen) {
                byte current = readBuf[i];
                
                int outSize = outHeader.size();
                
                LogUtils.d(mNotifier, BluetoothParser.class, "msg outSize "+outSize+" "+current);
                
                // Hunting for START: any other byte is passed over by the i++ further down.
                if(outSize == 0) {
                    if(current == HEADER_START) {
                        LogUtils.d(mNotifier, BluetoothParser.class, "msg HEADER_START");
                        outHeader.writeByte(current);
                    }
                }
                else if(outSize == 1) {
                    if(current == HEADER_VER) {
                        LogUtils.d(mNotifier, BluetoothParser.class, "msg HEADER_VER");
                        outHeader.writeByte(current);
                    }
                    else {
                        // A byte after START that is not VER restarts matching. The continue does
                        // not advance i, so this same byte is tried again as a possible START.
                        outHeader.close();
                        
                        boutHeader = new ByteArrayOutputStream();
                        outHeader = new DataOutputStream(boutHeader);
                        continue;
                    }
                }
                else if((outSize < HEADER_SIZE) && (HEADER_SIZE <= (outSize + (readBufLen - i)))) {
                    // Looks ahead to where the header would end. Example: START and VER at
                    // readBuf[0] and readBuf[1] give outSize 2 at i 2, so readBuf[2 + 6 - 1],
                    // which is readBuf[7], must be END. Then readBuf[2..7] are copied in one
                    // write, leaving i at 8.
                    if(readBuf[i + (HEADER_SIZE - outSize) -1] == HEADER_END) {
                        LogUtils.d(mNotifier, BluetoothParser.class, "msg HEADER_END");
                        outHeader.write(readBuf, i, (HEADER_SIZE - outSize));
                        
                        mHeaderBuffer = boutHeader.toByteArray();
                        i += (HEADER_SIZE - outSize);
                        
                        LogUtils.d(mNotifier, BluetoothParser.class, "msg mHeaderBuffer "+mHeaderBuffer.length);
                        
                        outHeader.close();
                    }
                    else {
                        // END is not where it should be, so matching restarts from an empty
                        // header. This byte is examined again because it may itself be a START.
                        outHeader.close();
                        
                        boutHeader = new ByteArrayOutputStream();
                        outHeader = new DataOutputStream(boutHeader);
                        continue;
                    }
                }
                
                // Runs right after a header completes in this pass, or from the first byte when a
                // header was carried over from an earlier chunk.
                if((mHeaderBuffer != null) && (mHeaderBuffer.length == HEADER_SIZE)) {
                    inHeader = new DataInputStream(new ByteArrayInputStream(mHeaderBuffer));
                    
                    // Skips START and VER. The size is then read as a big-endian four-byte int, as
                    // DataInputStream defines.
                    inHeader.readByte();
                    inHeader.readByte();
                    byte action = inHeader.readByte();
                    
                    int dataSize = inHeader.readInt();
                    
                    LogUtils.d(mNotifier, BluetoothParser.class, "msg action "+action+" "+dataSize);
                    
                    ByteArrayOutputStream boutData = new ByteArrayOutputStream();
                    outData = new DataOutputStream(boutData);
                    
                    if(mDataBuffer != null) {
                        outData.write(mDataBuffer);
                        mDataBuffer = null;
                    }
                    
                    // Takes only what the frame still needs, capped by what is left in the chunk.
                    // Example: dataSize 12 with 5 bytes already held and 20 left gives count 7.
                    // With nothing held and only 5 left it gives 5, and those are saved in
                    // mDataBuffer for the next chunk.
                    int count = dataSize - boutData.size();
                    if (count > (readBufLen - i)) {
                        count = readBufLen - i;
                    }
                    outData.write(readBuf, i, count);
                    i += count;
                    
                    byte[] boutByte = boutData.toByteArray();
                    // A dataSize of zero matches at once with count 0, so a frame with no payload
                    // is dispatched straight after its header.
                    if(boutByte.length == dataSize) {
                        parseData(action, boutByte);
                        // Resets the header state so scanning resumes at i, looking for another
                        // frame in the same chunk.
                        outHeader.close();
                        
                        boutHeader = new ByteArrayOutputStream();
                        outHeader = new DataOutputStream(boutHeader);
                        
                        mHeaderBuffer = null;
                    }
                    else {
                        // Here i has reached the end of the chunk, so the loop ends and the
                        // partial payload waits for the next call.
                        mDataBuffer = boutByte;
                    }
                }
                else {
                    // Reached for bytes passed over while hunting for START, for START and VER
                    // once written, and for header bytes when the chunk ends before the header
                    // could be completed. Those last bytes are not stored, so only a header found
                    // whole within one chunk is kept in mHeaderBuffer.
                    i++;
                }
            }
        }
        catch(Exception e) {
            LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
        }
        finally {
            if(outData != null) {
                try {
                    outData.close();
                }
                catch(IOException e) {
                    LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
                }
            }
            if(inHeader != null) {
                try {
                    inHeader.close();
                }
                catch(IOException e) {
                    LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
                }
            }
            if(outHeader != null) {
                try {
                    outHeader.close();
                }
                catch(IOException e) {
                    LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
                }
            }
        }
    }
    
    /**
     * Routes a complete payload by the header's action byte, widened to int. Actions with no case
     * are ignored.
     */
    private void parseData(int action, byte[] data) {
        switch(action) {
        case HEADER_ACTION_TOUCH:
            parseDataTouch(data);
            break;
            
        case HEADER_ACTION_KEY:
            parseDataKey(data);
            break;
            
        case HEADER_ACTION_RESULT_VOICE_INPUT:
            parseDataResultVoiceInput(data);
            break;
            
        case HEADER_ACTION_REQUEST_VOICE_INPUT:
            parseDataRequestVoiceInput(data);
            break;
            
        case HEADER_ACTION_CANCEL_VOICE_INPUT:
            parseDataCancelVoiceInput(data);
            break;
        }
    }
    
    private void parseDataRequestVoiceInput(byte[] data) {
        // nothing to do.
    }
    
    private void parseDataCancelVoiceInput(byte[] data) {
        // nothing to do.
    }
    
    /**
     * The payload is a four-byte count followed, for each string, by a four-byte length and that
     * many bytes, all big-endian. Any count or length that cannot fit in the remaining bytes ends
     * parsing without a notification.
     */
    private void parseDataResultVoiceInput(byte[] data) {
        LogUtils.d(mNotifier, BluetoothParser.class, "parseDataResultVoiceInput");
        
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        
        try {
            int num = in.readInt();
            // Each string needs at least its four-byte length, so a count above available/4 cannot
            // be satisfied. For example, 10 remaining bytes allow at most 2 strings.
            if((num < 0) || (num > in.available() / 4)) {
                return;
            }
            String[] result = new String[num];
            for(int i=0; i<num; i++) {
                int size = in.readInt();
                if((size < 0) || (size > in.available())) {
                    return;
                }
                byte[] buf = new byte[size];
                int rs = in.read(buf);
                
                if(rs != size) {
                    return;
                }
                
                // Decoded with the platform default charset.
                result[i] = new String(buf);
            }
            mNotifier.notifyResultVoiceInput(result);
        }
        catch(IOException e) {
            LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
        }
        finally {
            try {
                in.close();
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
            }
        }
    }
    
    /**
     * The payload is one big-endian int key code. A payload shorter than four bytes raises
     * EOFException, which is logged, and nothing is notified.
     */
    private void parseDataKey(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            int keyCode = in.readInt();
            
            mNotifier.notifyKey(keyCode);
        }
        catch(IOException e) {
            LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
        }
        finally {
            try {
                in.close();
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
            }
        }
    }
    
    /**
     * Tap, long press and double tap need 9 bytes; fling and scroll need 25. A payload too short
     * for its sub-action's floats raises EOFException and nothing is notified. An unknown
     * sub-action byte is ignored.
     */
    private void parseDataTouch(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        
        try {
            byte action = in.readByte();
            float x = 0;
            float y = 0;
            
            if(action == ACTION_TOUCH_TAP) {
                x = in.readFloat();
                y = in.readFloat();
                mNotifier.notifySingleTap(x, y);
            }
            else if(action == ACTION_TOUCH_LONG_PRESS) {
                x = in.readFloat();
                y = in.readFloat();
                mNotifier.notifyLongPress(x, y);
            }
            else if(action == ACTION_TOUCH_DOUBLE_TAP) {
                x = in.readFloat();
                y = in.readFloat();
                mNotifier.notifyDoubleTap(x, y);
            }
            else if(action == ACTION_TOUCH_FLING) {
                float s_x = in.readFloat();
                float s_y = in.readFloat();
                float e_x = in.readFloat();
                float e_y = in.readFloat();
                float x_v = in.readFloat();
                float y_v = in.readFloat();
                mNotifier.notifyFling(s_x, s_y, e_x, e_y, x_v, y_v);
            }
            else if(action == ACTION_TOUCH_SCROLL) {
                float s_x = in.readFloat();
                float s_y = in.readFloat();
                float e_x = in.readFloat();
                float e_y = in.readFloat();
                float x_d = in.readFloat();
                float y_d = in.readFloat();
                mNotifier.notifyScroll(s_x, s_y, e_x, e_y, x_d, y_d);
            }
        }
        catch(IOException e) {
            LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
        }
        finally {
            try {
                in.close();
            }
            catch(IOException e) {
                LogUtils.e(mNotifier, BluetoothParser.class, e.toString(), e);
            }
        }
    }
}
