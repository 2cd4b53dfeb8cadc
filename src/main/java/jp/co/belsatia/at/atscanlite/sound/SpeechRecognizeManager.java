/*
 * Runs one voice-input session and reports the outcome to a listener. It uses either the platform
 * SpeechRecognizer or, when the AT switch is configured, the Bluetooth service. A progress dialog
 * shows each stage. Cancelling the dialog, a recognizer error or a 30-second timeout each report
 * failure. Results are trimmed to at most six candidates. Handler messages run on the looper of
 * the thread that created the manager, and destroy() drops the recognizer, the pending timeout and
 * the dialog.
 */
package jp.co.belsatia.at.atscanlite.sound;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.bluetooth.IBluetoothService;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;

public class SpeechRecognizeManager {
	public static final int RECOGNIZE_WORD_MAX_COUNT = 6;
	private static final int SPEECH_TIME_OUT_TIME = 30000;

	public interface SpeechRecognizeListener {
		void onResult(boolean isSuccess, String[] recognizeResult);
	}

	private Activity mActivity;
	private SpeechRecognizer mRecognizer;
	private SpeechRecognizeListener mRecognizeListener;
	private Dialog mProgressDialog;
	private boolean mIsRecognizeBySelf;
	private IBluetoothService mBluetoothService;

	public SpeechRecognizeManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns true only when the platform recognizer was started here. It returns false when
	 * recognition is unavailable, in which case the listener has already been told of the failure,
	 * or when the work is handed to the Bluetooth service.
	 */
	public boolean startSpeechRecognizer(SpeechRecognizeListener l, IBluetoothService service) {
		mIsRecognizeBySelf = false;
		mRecognizeListener = l;
		mBluetoothService = service;

		if (!SpeechRecognizer.isRecognitionAvailable(mActivity)) {
			ToastUtils.show(
					mActivity,
					R.string.toast_speech_recognizer_available_error,
					Toast.LENGTH_LONG);
			// Fails immediately, with no dialog and no timeout posted.
			mRecognizeListener.onResult(false, null);
		} else {
			showProgressDialog(
					mActivity,
					R.string.dialog_message_speech_ready);
			// the AT switch delegates voice input to the Bluetooth service
			if (SettingUtils.getSwitchData(mActivity).type == SwitchState.AT_SWITCH) {
				// Posted rather than called, so the request runs on a later handler pass after the
				// dialog has been shown.
				mSpeechHandler.sendEmptyMessage(HANDLER_SPEECH_START_BLUETOOTH);
			} else {
				startRecognize();
				// Read by mCancelListener to decide whether the Bluetooth service needs a cancel
				// request.
				mIsRecognizeBySelf = true;
			}
			// The timeout is posted on both paths, and when it fires, handleError reports failure;
			// in this class only destroy removes it.
			mSpeechHandler.sendEmptyMessageDelayed(HANDLER_SPEECH_TIME_OUT_BLUETOOTH, SPEECH_TIME_OUT_TIME);
		}

		return mIsRecognizeBySelf;
	}

	public void destroy() {
		mSpeechHandler.removeMessages(HANDLER_SPEECH_TIME_OUT_BLUETOOTH);
		if (mRecognizer != null) {
			mRecognizer.cancel();
			mRecognizer.destroy();
			mRecognizer = null;
		}
		closeProgressDialog();
		mBluetoothService = null;
		mRecognizeListener = null;
	}

	private void showProgressDialog(Activity activity, int message) {
		// Closing first keeps a single dialog referenced at a time.
		closeProgressDialog();
		mProgressDialog = DialogUtils.createVoiceInputDialog(activity, message);
		mProgressDialog.setOnCancelListener(mCancelListener);
		mProgressDialog.show();
	}

	private void setMessageProgressDialog(int message) {
		if (mProgressDialog != null) {
			// Relies on the voice-input dialog layout containing this text view.
			TextView textView = (TextView)mProgressDialog.findViewById(R.id.textView_dialog_message);
			textView.setText(mActivity.getText(message));
		}
	}

	private void closeProgressDialog() {
		// Only a dialog that is showing gets dismissed and cleared.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * A null code means there is no number to show; for example, code 7 yields the error text
	 * followed by " (7)".
	 */
	private void handleError(Integer code) {
		StringBuffer message = new StringBuffer();
		message.append(mActivity.getString(R.string.toast_speech_input_error));
		if (code != null) {
			message.append(" (");
			message.append(code);
			message.append(")");
		}
		ToastUtils.show(mActivity, message.toString(), Toast.LENGTH_LONG);
		closeProgressDialog();
		if (mRecognizeListener != null) {
			mRecognizeListener.onResult(false, null);
		}
	}

	private final static int HANDLER_SPEECH_START_BLUETOOTH = 0;
	private final static int HANDLER_SPEECH_TIME_OUT_BLUETOOTH = 1;
	
	private Handler mSpeechHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// On a RemoteException the error is logged and reported to the listener as a failure.
			if (msg.what == HANDLER_SPEECH_START_BLUETOOTH) {
				try {
					if (mBluetoothService != null) {
						mBluetoothService.requestVoiceInput();
					}
				} catch (RemoteException e) {
					LogUtils.e(mActivity, SpeechRecognizeManager.class, e.toString(), e);
					handleError(null);
				}
			} else if (msg.what == HANDLER_SPEECH_TIME_OUT_BLUETOOTH) {
				handleError(null);
			}
		}
	};

	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// The Bluetooth service is asked to cancel only when it, not the local recognizer, is
			// doing the listening.
			if (!mIsRecognizeBySelf) {
				try {
					if (mBluetoothService != null) {
						mBluetoothService.cancelVoiceInput();
					}
				} catch (RemoteException e) {
					LogUtils.e(mActivity, SpeechRecognizeManager.class, e.toString(), e);
				}
			}
			if (mRecognizeListener != null) {
				mRecognizeListener.onResult(false, null);
			}
		}
	};

	private void startRecognize() {
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
		mRecognizer.setRecognitionListener(mRecognitionListener);
		Intent intent = RecognizerIntent.getVoiceDetailsIntent(mActivity);
		// The calling package tells the recognition service which app is asking.
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mActivity.getPackageName());
		mRecognizer.startListening(intent);
	}

	private RecognitionListener mRecognitionListener = new RecognitionListener() {
		@Override
		public void onReadyForSpeech(Bundle params) {
			setMessageProgressDialog(R.string.dialog_message_speech_ready);
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			// ignore
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			// ignore
		}

		@Override
		public void onBeginningOfSpeech() {
			setMessageProgressDialog(R.string.dialog_message_speech_start);
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			// ignore
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			// ignore
		}

		@Override
		public void onEndOfSpeech() {
			setMessageProgressDialog(R.string.dialog_message_speech_end);
		}

		@Override
		public void onError(int error) {
			handleError(error);
		}

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// A missing list is passed on as null, which notifyRecognizeResult treats as failure.
			notifyRecognizeResult(result != null ? result.toArray(new String[result.size()]) : null);
		}
	};

	public void notifyRecognizeResult(String[] recognizeResult) {
		// Success needs at least one candidate. For example, nine candidates pass the first six,
		// while an empty or null array reports false with a null result.
		boolean isSuccess = ((recognizeResult != null) && (recognizeResult.length > 0));
		String[] result = null;
		if (isSuccess) {
			int size = Math.min(RECOGNIZE_WORD_MAX_COUNT , recognizeResult.length);
			result = new String[size];
			for (int i = 0; i < size; i++) {
				result[i] = recognizeResult[i];
			}
		}
		
		closeProgressDialog();
		if (mRecognizeListener != null) {
			mRecognizeListener.onResult(isSuccess, result);
		}
	}
}
