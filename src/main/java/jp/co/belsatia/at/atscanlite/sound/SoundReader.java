/*
 * Records 16-bit mono microphone audio at 8000 Hz and passes each block of 250 samples to one
 * listener on a background thread. start() begins recording and spawns the reading thread if none
 * is running. stop() flags the thread to finish and stops the recorder. destroy() also releases
 * the recorder.
 */
package jp.co.belsatia.at.atscanlite.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class SoundReader {
	public static final int SAMPLE_RATE = 8000;
	private static final int READ_SIZE = 250;
	private AudioRecord mAudioRecord;
	private ReadThread mReadThread;
	private OnReadVolumeListener mListener;

	public SoundReader() {
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
	}

	public void start() {
		// Recording is restarted even when a thread already exists, which is how a restart after
		// stop resumes delivery.
		mAudioRecord.startRecording();
		if (mReadThread == null) {
			mReadThread = new ReadThread();
			mReadThread.start();
		}
	}

	public void stop() {
		if (mReadThread != null) {
			// cancel only sets a flag, so the thread exits after it finishes its current read and
			// callback.
			mReadThread.cancel();
			mReadThread = null;
		}
		mAudioRecord.stop();
	}

	public void destroy() {
		stop();
		mAudioRecord.release();
		mAudioRecord = null;
	}

	private class ReadThread extends Thread {
		volatile boolean isReading = true;

		public void cancel() {
			isReading = false;
		}

		public void run() {
			// Raises this thread's scheduling priority so reads keep pace with the recorder.
			android.os.Process.setThreadPriority(-19);
			// The same array is reused on every pass, so a listener must copy any samples it wants
			// to keep.
			short[] buffer = new short[READ_SIZE];
			// Kept here, since destroy() may clear the field while a read is under way.
			AudioRecord audioRecord = mAudioRecord;
			while (isReading) {
				// 250 samples at 8000 Hz is about 31 ms of audio per pass.
				audioRecord.read(buffer, 0, buffer.length);
				if (mListener != null) {
					mListener.onReadBuffer(buffer);
				}
			}
		}
	}

	public interface OnReadVolumeListener {
		public void onReadBuffer(short[] buffer);
	}

	public void setOnVolumeListener(OnReadVolumeListener l) {
		mListener = l;
	}
}
