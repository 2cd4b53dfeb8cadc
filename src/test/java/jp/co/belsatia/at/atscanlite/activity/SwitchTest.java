/*
 * Exercises the switch inputs end to end: the switch type setting, frames sent by a Bluetooth
 * peer, loud sounds from a plugged headset microphone, and the graph screen that sets the sound
 * border and interval. The real BluetoothService is created and its binder registered for binding;
 * a peer connection is then simulated on its listening server socket, and bytes in the layout
 * frame builds are fed to, or read from, the peer's end. Microphone input comes from
 * ShadowAudioRecord sources that fill buffers and pace themselves. Work from background threads
 * reaches the main thread only when the looper is idled, which waitFor does between short sleeps.
 */
package jp.co.belsatia.at.atscanlite.activity;

import static jp.co.belsatia.at.atscanlite.activity.HomeTest.addIcon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.belsatia.at.atscanlite.Fresh;
import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.bluetooth.BluetoothService;
import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothCallback;
import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothService;
import jp.co.belsatia.at.atscanlite.fragment.SettingsTest;
import jp.co.belsatia.at.atscanlite.model.SettingSoundThresholdData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.sound.SoundEventManager;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/** Switch inputs: the Bluetooth peer, the headset microphone and the key switch settings. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
    }

    @After
    public void quiet() {
        // The audio source is static shadow state, so it is cleared after each test to keep one
        // test's fake microphone from feeding the next.
        ShadowAudioRecord.clearSource();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Up to 100 rounds of a 50 ms sleep and a main looper idle, about 5 seconds, so callbacks
     * posted by the service and recorder threads get to run; unlike the ScanTest helper it fails
     * with "timed out" if the condition never holds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private static BluetoothAdapter bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The settings screen and the service both check whether the adapter is enabled, so each
        // test sets it before either runs.
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /** The service as the host runs it, its binder handed to every activity that binds it. */
    private static BluetoothService bluetoothService() {
        // Every test here turns Bluetooth on before creating the service, and before peer reaches
        // into its listening socket.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        Intent bind = new Intent(IBluetoothService.class.getName()).setPackage(context().getPackageName());
        // A bindService for this action and package is answered with this service's own binder, so
        // the activity and the test reach the same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context(), BluetoothService.class), service.onBind(bind));
        return service;
    }

    /** A peer connects to the service's listening RFCOMM socket; its side of the socket is returned. */
    private static BluetoothSocket peer(BluetoothService service) throws Exception {
        // Private fields reached by reflection: renaming mBluetoothServer, mAcceptThread or
        // mServerSocket breaks this helper, and the accept thread must already hold its server
        // socket.
        Object server = ReflectionHelpers.getField(service, "mBluetoothServer");
        BluetoothServerSocket listening = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "mAcceptThread"), "mServerSocket");
        // Simulates an incoming connection from a remote device with a made-up address and returns
        // the peer's end of the socket.
        BluetoothSocket socket = shadowOf(listening).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"));
        // Gives the accept thread time to take the connection, then runs what it posted to the
        // main thread.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return socket;
    }

    /**
     * The header is a 0xf1 byte, a 1 byte, the action byte, the payload length as a big-endian
     * 4-byte int and a 0xf0 byte, 8 bytes in all, followed by the payload; an empty payload gives
     * exactly 8 bytes.
     */
    static byte[] frame(int action, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0xf1);
        out.writeByte(1);
        out.writeByte(action);
        out.writeInt(payload.length);
        out.writeByte(0xf0);
        out.write(payload);
        return bytes.toByteArray();
    }

    /**
     * Payload of a 1 byte and the floats 10 and 20 as big-endian 4-byte values, 9 bytes, so a tap
     * frame is 17 bytes long.
     */
    static byte[] tap() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeFloat(10f);
        out.writeFloat(20f);
        return frame(1, bytes.toByteArray());
    }

    /**
     * The step count label; the tests wait for it to read "1" after a single switch input.
     */
    private static String steps(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView_scan_step_count)).getText().toString();
    }

    @Test
    public void switchTypeIsChosenWithItsChecksAndStartsItsInput() {
        // Section 4's first item opens the switch type choice, and the chosen index is the type
        // that gets saved.
        Activity settings = SettingsTest.settings();
        SettingsTest.click(SettingsTest.section(settings, 4), 0);
        SettingsTest.chooseItem(1);
        // Type 1 needs a plugged headset and type 2 needs Bluetooth on; with neither, each choice
        // only shows a toast and the type stays 0.
        assertEquals(context().getString(R.string.toast_headset_plug_not_connect), ShadowToast.getTextOfLatestToast());
        SettingsTest.click(SettingsTest.list(settings, R.id.setting_menu_itemdetail), 0);
        SettingsTest.chooseItem(2);
        assertEquals(context().getString(R.string.toast_bluetooth_off), ShadowToast.getTextOfLatestToast());
        assertEquals(0, SettingUtils.getSwitchData(context()).type);

        bluetooth(true);
        // The same choice with Bluetooth on is saved, starts BluetoothService and shows its name
        // in the item's detail.
        SettingsTest.click(SettingsTest.list(settings, R.id.setting_menu_itemdetail), 0);
        SettingsTest.chooseItem(2);
        assertEquals(2, SettingUtils.getSwitchData(context()).type);
        assertEquals(BluetoothService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertEquals(context().getString(R.string.switch_at_switch), SettingsTest.detail(
                SettingsTest.list(settings, R.id.setting_menu_itemdetail), 0, R.id.fragment_setting_general_list_detial));

        SettingsTest.click(SettingsTest.list(settings, R.id.setting_menu_itemdetail), 0);
        // Moving on to type 3 stops the service that type 2 started.
        SettingsTest.chooseItem(3);
        assertEquals(3, SettingUtils.getSwitchData(context()).type);
        assertEquals(BluetoothService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aTapFromTheBluetoothPeerSelects() throws Exception {
        bluetooth(true);
        addIcon(0, "memo", 1);
        SettingUtils.saveSwitchData(context(), new SettingSwitchData(2));
        // A step scan, so that one switch input shows up in the step count.
        SettingUtils.saveScanData(context(), new SettingStepScanData(1, 60000, 3, false, false));
        // Registered before the home screen is built, so the screen binds to this instance.
        BluetoothService service = bluetoothService();
        final Activity top = HomeTest.home();
        BluetoothSocket socket = peer(service);
        // One tap frame from the peer; the flush wakes the service's reader.
        shadowOf(socket).getInputStreamFeeder().write(tap());
        shadowOf(socket).getInputStreamFeeder().flush();
        waitFor(() -> "1".equals(steps(top)));
    }

    /**
     * Loops because a single read may return fewer bytes than were asked for.
     */
    private static byte[] read(InputStream in, int count) throws IOException {
        byte[] buffer = new byte[count];
        int read = 0;
        while (read < count) {
            read += in.read(buffer, read, count - read);
        }
        return buffer;
    }

    @Test
    public void voiceInputIsAskedOfTheBluetoothPeerAndItsAnswerOffered() throws Exception {
        bluetooth(true);
        KeyboardTest.installRecognizer();
        SettingUtils.saveSwitchData(context(), new SettingSwitchData(2));
        BluetoothService service = bluetoothService();
        Intent intent = new Intent(context(), KeyboardActivity.class);
        ActivityController<KeyboardActivity> controller = Robolectric.buildActivity(KeyboardActivity.class, intent).create();
        // The caller is set after create and before start, so it is in place when the keyboard
        // starts.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(context(), MemoActivity.class));
        final Activity keyboard = controller.start().resume().visible().get();
        ShadowLooper.idleMainLooper();
        BluetoothSocket socket = peer(service);

        // Key 2 asks the peer for voice input, which goes out as an empty action-4 frame of
        // exactly 8 bytes.
        KeyboardTest.tap(keyboard, 2);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(frame(4, new byte[0]), read(shadowOf(socket).getOutputStreamSink(), 8));

        // Answer payload: the word count as a 4-byte int, then each word as its byte length and
        // its UTF-8 bytes, sent as an action-3 frame.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        for (String word : new String[] {"hi", "ho"}) {
            out.writeInt(word.length());
            out.write(word.getBytes("UTF-8"));
        }
        shadowOf(socket).getInputStreamFeeder().write(frame(3, bytes.toByteArray()));
        // The keyboard offers the words by starting an activity for result with them under
        // KeyboardExtensionItemActivity.EXTRA_EXTENSION_ITEM.
        waitFor(() -> shadowOf(keyboard).peekNextStartedActivityForResult() != null);
        assertArrayEquals(new String[] {"hi", "ho"}, shadowOf(keyboard).peekNextStartedActivityForResult().intent
                .getStringArrayExtra(KeyboardExtensionItemActivity.EXTRA_EXTENSION_ITEM));
    }

    @Test
    public void aLoudSoundFromThePluggedHeadsetSelectsAndUnpluggingStops() throws Exception {
        addIcon(0, "memo", 1);
        SettingUtils.saveSwitchData(context(), new SettingSwitchData(1));
        SettingUtils.saveScanData(context(), new SettingStepScanData(1, 60000, 3, false, false));
        // Border 5000 and interval 1000 ms; the loud sample below is 20000 and every other sample
        // 100, far under the border.
        SettingUtils.setSoundThresholdData(context(), new SettingSoundThresholdData((short) 5000, 1000));
        // A sticky broadcast with state 1 reports the headset as plugged, including to receivers
        // registered after it is sent.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // How many loud buffers are still to be served, held in an array so the source can change
        // it.
        final int[] loud = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeping size/8 ms paces reads at 8 samples per ms, so a 250-sample buffer
                    // takes about 31 ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (loud[0] > 0 && i == 0 ? 20000 : 100);
                }
                if (loud[0] > 0) {
                    loud[0]--;
                }
                return size;
            }
        });
        final Activity top = HomeTest.home();
        // Set only after the home screen exists, so the one loud buffer arrives once the screen
        // can take the select.
        loud[0] = 1;
        waitFor(() -> "1".equals(steps(top)));

        // After unplugging, another loud buffer must not add a step, so the count stays at 1.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        loud[0] = 1;
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("1", steps(top));
    }

    /**
     * One down, ten evenly spaced moves stamped 20 ms apart, then an up at 250 ms; the times are
     * only stamped and no real time passes.
     */
    private static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = DrawableSurfaceView.class)
    public void theSoundGraphSetsTheBorderAndIntervalByDraggingAndSavesThemOnClose() throws Exception {
        SettingUtils.setSoundThresholdData(context(), new SettingSoundThresholdData((short) 5000, 1000));
        // Leaves the buffer as it is and only paces itself like a microphone, so the graph gets
        // input to draw.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        ActivityController<SettingsSoundGraphActivity> controller = Robolectric.buildActivity(SettingsSoundGraphActivity.class).setup();
        SettingsSoundGraphActivity graph = controller.get();
        jp.co.belsatia.at.atscanlite.view.SoundView view = (jp.co.belsatia.at.atscanlite.view.SoundView) graph.findViewById(R.id.visualizer);
        // Gives the recorder and the view time to run, so the border and handle rectangles are
        // placed before they are read.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        float borderY = ((android.graphics.RectF) ReflectionHelpers.getField(view, "mBorderRect")).centerY();
        drag(graph, 640, borderY, 640, borderY - 60);
        assertTrue(view.getBorderVolume() > 5000);
        android.graphics.RectF handle = ReflectionHelpers.getField(view, "mIntervalMaxRect");
        Thread.sleep(300);
        // Dragging the interval handle 200 px to the right lengthens the interval past 1000.
        drag(graph, handle.centerX(), handle.centerY(), handle.centerX() + 200, handle.centerY());
        assertTrue(view.getIntervalTime() > 1000);

        short border = view.getBorderVolume();
        long interval = view.getIntervalTime();
        // leaving the screen and coming back keeps what was set
        controller.pause().resume();
        assertEquals(border, view.getBorderVolume());
        controller.pause().stop().destroy();
        assertEquals(border, SettingUtils.getSoundThresholdData(context()).mVolumeBorder);
        assertEquals(interval, SettingUtils.getSoundThresholdData(context()).mInterval);
    }

    @Test
    public void framesAreTakenApartWithinOneReadAndPutTogetherAcrossReads() throws Exception {
        bluetooth(true);
        BluetoothService service = bluetoothService();
        final int[] taps = {0};
        // The test registers its own callback through the same binder and counts only onSingleTap
        // calls.
        IBluetoothService.Stub.asInterface(service.onBind(new Intent(IBluetoothService.class.getName())))
                .registerCallback(new IBluetoothCallback.Stub() {
                    public void onSingleTap(float x, float y) { taps[0]++; }
                    public void onConnected() { }
                    public void onListen() { }
                    public void onStop() { }
                    public void onRead(byte[] bytes) { }
                    public void onDoubleTap(float x, float y) { }
                    public void onLongPress(float x, float y) { }
                    public void onFling(float a, float b, float c, float d, float e, float f) { }
                    public void onScroll(float a, float b, float c, float d, float e, float f) { }
                    public void onKey(int keycode) { }
                    public void onResultVoiceInput(String[] result) { }
                });
        BluetoothSocket socket = peer(service);
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        // Two tap frames in one write must be taken apart from a single read into two taps.
        two.write(tap());
        two.write(tap());
        shadowOf(socket).getInputStreamFeeder().write(two.toByteArray());
        waitFor(() -> taps[0] == 2);

        // two reads, the second before the first is handled (a flush wakes the reader)
        byte[] split = tap();
        // The first 11 bytes are the 8-byte header and 3 of the 9 payload bytes; the reader must
        // keep this partial frame until the remaining 6 bytes arrive.
        shadowOf(socket).getInputStreamFeeder().write(split, 0, 11);
        shadowOf(socket).getInputStreamFeeder().flush();
        Thread.sleep(200);
        shadowOf(socket).getInputStreamFeeder().write(split, 11, split.length - 11);
        shadowOf(socket).getInputStreamFeeder().flush();
        Thread.sleep(200);
        waitFor(() -> taps[0] == 3);
    }

    @Test
    public void aSoundCountsOnlyAboveTheBorderAndAfterTheInterval() throws Exception {
        SettingUtils.setSoundThresholdData(context(), new SettingSoundThresholdData((short) 5000, 1000));
        final int[] served = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // 40 buffers of 250 samples with a loud first sample, one quiet-but-audible one
                for (int i = 0; i < size; i++) {
                    // Sample 0 of each of the first 40 buffers is 20000, above the border; sample
                    // 100 is 4000, not zero but under 5000, so it never counts.
                    buffer[offset + i] = (short) (served[0] < 40 && i == 0 ? 20000 : i == 100 ? 4000 : 0);
                }
                served[0]++;
                try {
                    // A 1 ms pause per buffer keeps the reading thread from spinning.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        final int[] taps = {0};
        SoundEventManager manager = SoundEventManager.getInstance(context());
        SoundEventManager.SoundEventListener listener = new SoundEventManager.SoundEventListener() {
            @Override
            public void onSingleTap() {
                taps[0]++;
            }
        };
        manager.registerSoundEventListener(listener);
        // More than 45 buffers served means all 40 loud ones have been read; a third counting
        // sample would come 33 buffers after the second, at buffer 66, past the loud ones.
        waitFor(() -> served[0] > 45);
        manager.destroy();
        // 1000 ms = 8000 samples: the loud samples at buffers 0 and 33 count, the rest fall inside the interval
        assertEquals(2, taps[0]);
    }
}
