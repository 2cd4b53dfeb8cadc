/*
 * Sends one HTTP command to a smart remote parent unit: either it fires a stored signal slot, or
 * it makes the unit learn a signal into that slot. A learned signal also has its slot number saved
 * in the command's database row. doInBackground builds a GET URL from the parent address, the
 * command's child MAC and the slot number. Anything other than HTTP 200 with a body accepted by
 * SmartRemoconStatusCode.isSearchSuccess counts as failure. onPostExecute shows the result in a
 * toast and calls taskFinish whether the command succeeded or not.
 */
package jp.co.belsatia.at.atscanlite.remocon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;

public class SmartRemoconTaskSignal extends AsyncTask<Void, Void, Integer> {

	/**
	 * Chooses the URL path: TYPE_REGISTER uses study and any other value uses buttonon, but only
	 * TYPE_SEND and TYPE_REGISTER get a failure toast.
	 */
	public static final int TYPE_SEND = 0;
	public static final int TYPE_REGISTER = 1;

	/** 実行結果コード -- 成功 */
	private static final int RS_SUCCESS = 0;
	/** 実行結果コード -- IOエラー */
	private static final int RS_ERROR_IO = 1;

	private static final int CONNECT_TIME_OUT = 10 * 1000;
	private static final int READ_TIME_OUT = 10 * 1000;

	/**
	 * Pause taken after a success when mTimeFlag is set, keeping consecutive sends at least 1 s
	 * apart.
	 */
	private static final int INTERVAL_TIME = 1 * 1000;
	
	private ProgressDialog mProgressDialog;
	private Context mContext;

	private String mParentAdress;
	private RemoconCommandData mCommandData;
	private int mSendType;
	/**
	 * Slot number sent as num; on a successful registration it is also stored as the command's
	 * command value.
	 */
	private int mNumber;

	/**
	 * When true, a dialog is created; close() and onPostExecute test this same flag before
	 * dismissing it.
	 */
	private boolean mVisibleProgressFlag;
	private boolean mTimeFlag;
	private boolean mCustomToastFlag;
	
	private RemoconTaskListener mSmartRemoconTaskListener;

	public SmartRemoconTaskSignal(Context context,
			RemoconTaskListener listener, RemoconCommandData commandData,
			int sendType, String parentAdress, int num) {
		// Default settings: a progress dialog is shown, there is no pause after sending, and the
		// platform Toast is used.
		this(context, listener, commandData, sendType, parentAdress, num, true, false, false);
	}

	public SmartRemoconTaskSignal(Context context,
			RemoconTaskListener listener, RemoconCommandData commandData,
			int sendType, String parentAdress, int num, boolean progressFlag, boolean timeFlag, boolean customToastFlag) {
		mContext = context;
		mSmartRemoconTaskListener = listener;
		mParentAdress = parentAdress;
		mCommandData = commandData;
		mSendType = sendType;
		mNumber = num;
		mVisibleProgressFlag = progressFlag;
		mTimeFlag = timeFlag;
		mCustomToastFlag = customToastFlag;
	}

	protected void onPreExecute() {
		if (mVisibleProgressFlag) {
			mProgressDialog = new ProgressDialog(mContext);
			
			// Send strings are the default and are replaced only for TYPE_REGISTER.
			int title = R.string.smart_remocon_signal_title_send;
			int message = R.string.smart_remocon_signal_message_send;
			if (mSendType == TYPE_REGISTER) {
				title = R.string.smart_remocon_signal_title_register;
				message = R.string.smart_remocon_signal_message_register;
			}
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(mContext
					.getText(message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... unused) {
		LogUtils.d(mContext, SmartRemoconTaskSignal.class, "< doInBackground");
		
		int resultCode = RS_SUCCESS;
		try {
			byte[] buffer = new byte[1024];
			InputStream in = null;
			OutputStream out = null;
			ByteArrayOutputStream resultOut = null;
			HttpURLConnection conn = null;
			try {
				String reqeustType = "buttonon";
				if (mSendType == TYPE_REGISTER) {
					reqeustType = "study";
				}
				
				String url = "http://" + mParentAdress + "/" + reqeustType
						+ "?pw=admin&address=" + mCommandData.macAdress + "&num="
						+ mNumber;
				
				LogUtils.d(mContext, SmartRemoconTaskSignal.class, "url = " + url);
				URL reqUrl = new URL(url);
				conn = (HttpURLConnection) reqUrl.openConnection();
				conn.addRequestProperty("Content-Type", "text");
				conn.setReadTimeout(READ_TIME_OUT);
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setRequestMethod("GET");
				conn.connect();
				int respCode = conn.getResponseCode();
				// A non-200 status returns RS_ERROR_IO at once; the finally block still releases
				// the connection.
				if (respCode != HttpURLConnection.HTTP_OK) {
					// 接続に失敗した場合処理を抜ける
					LogUtils.d(mContext, SmartRemoconTaskSignal.class, "result code = " + respCode);
					resultCode = RS_ERROR_IO;
					return resultCode;
				}

				// レスポンスを読み取る
				in = conn.getInputStream();
				resultOut = new ByteArrayOutputStream();
				while (true) {
					int size = in.read(buffer);
					if (size == -1) {
						break;
					}

					resultOut.write(buffer, 0, size);
				}

				String resultData = new String(resultOut.toByteArray());
				// Reuses the same success check as address search to judge the command reply.
				if (!SmartRemoconStatusCode.isSearchSuccess(resultData)) {
					// 結果コードが成功でない場合処理を抜ける
					LogUtils.d(mContext, SmartRemoconTaskSignal.class,
							"smart remocon retrun code = " + resultData);
					resultCode = RS_ERROR_IO;
					return resultCode;
				}

			} finally {
				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}

				if (resultOut != null) {
					resultOut.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			}

			// 成功時のみ、指定があれば次の送信まで待機する
			if (mTimeFlag) {
				try {
					// Reached only when both checks passed, because failures return earlier.
					Thread.sleep(INTERVAL_TIME);
				} catch (InterruptedException e) {
					// 中断された場合は待機せずに成功として終了する
				}
			}

		} catch (IOException e) {
			LogUtils.e(mContext, SmartRemoconTaskSignal.class, "doInBackground",e);
			resultCode = RS_ERROR_IO;
		} finally {
			LogUtils.d(mContext, SmartRemoconTaskSignal.class, "doInBackground >");
		}

		return resultCode;
	}

	/**
	 * Dismisses the dialog only if this task created one; it does not stop the HTTP request.
	 */
	public void close() {
		if (mVisibleProgressFlag) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mVisibleProgressFlag) {
			mProgressDialog.dismiss();
		}
		// Failure leaves the database unchanged and only shows a toast.
		if (result != RS_SUCCESS) {
			// 処理失敗の場合
			if (mSendType == TYPE_REGISTER) {
				// 登録失敗メッセージ表示
				toastMakeText(
						mContext,
						mContext.getString(R.string.smart_remocon_signal_register_error),
						Toast.LENGTH_LONG);
			} else if (mSendType == TYPE_SEND) {
				// 送信失敗メッセージ表示
				toastMakeText(
						mContext,
						mContext.getString(R.string.smart_remocon_signal_send_error),
						Toast.LENGTH_LONG);
			}
		} else {
			if (mSendType == TYPE_REGISTER) {
				// 更新オブジェクトにコマンドを登録
				mCommandData.command = mNumber;
				// データベースを更新し、結果をメッセージ表示する
				if (DatabaseManager.getInstance(mContext).updateRemoconCommand(mCommandData)) {
					toastMakeText(
							mContext,
							mContext.getString(R.string.smart_remocon_signal_register_success),
							Toast.LENGTH_LONG);
				} else {
					toastMakeText(
							mContext,
							mContext.getString(R.string.smart_remocon_signal_register_error),
							Toast.LENGTH_LONG);
				}
			}
		}
		// Called on success and on failure alike; there is no failure callback, so taskFinish
		// alone does not mean the command succeeded.
		if (mSmartRemoconTaskListener != null) {
			mSmartRemoconTaskListener.taskFinish();
		}
	}

	/**
	 * Uses ToastUtils when mCustomToastFlag is set, otherwise the platform Toast.
	 */
	private void toastMakeText(Context context, String str, int time) {
		if(mCustomToastFlag) {
			ToastUtils.show(context, str, time);
		} else {
			Toast.makeText(context, str, time).show();
		}
	}

	/**
	 * タスク結果受信インターフェース
	 * 
	 */
	public interface RemoconTaskListener {
		/**
		 * Called once per onPostExecute, whatever the result.
		 */
		void taskFinish();
	}
}
