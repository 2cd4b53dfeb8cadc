/*
 * Sends one numbered command to the remote unit over TCP and reports the outcome. onPreExecute may
 * show a spinner. doInBackground writes a line such as "*is;12\r\n" (send) or "*ic;12\r\n"
 * (register) to port 51013 and accepts a reply that begins with the command plus ";ok".
 * onPostExecute shows the matching message, saves the index after a successful register and calls
 * the listener, which setRemoconTaskListener must have set beforehand. disconnect closes the
 * channel after the background step and also when the task is cancelled.
 */
package jp.co.belsatia.at.atscanlite.remocon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.Charset;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;

/**
 * 
 * リモコンのシグナル用処理
 *
 */
public class RemoconTaskSignal extends AsyncTask<Void, Void, Integer> {
	/** 送信タイプ */
	public static final int TYPE_SEND     = 0;
	/** 登録タイプ */
	public static final int TYPE_REGISTER = 1;

	/**
	 * Contextオブジェクト
	 */
	private Context mContext;
	/**
	 * SocketChannelオブジェクト
	 */
	private SocketChannel mChannel = null;
	/**
	 * ProgressDialogオブジェクト
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * 送信タイプ（送信 or 登録）
	 */
	private int mType;
	/**
	 * コマンドインデックス
	 */
	private int mCommandIndex;
	/**
	 * リモコンのIPアドレス
	 */
	private String mIpAdress;
	/**
	 * コマンド情報
	 */
	private RemoconCommandData mCommandData;
	/**
	 * プログレスダイアログの出力の有無
	 */
	private boolean mProgressFlag;
	/**
	 * スレッドスリープの有無
	 */
	private boolean mTimeFlag;

	/**
	 * When true, messages go through ToastUtils.show instead of a platform Toast.
	 */
	private boolean mCustomToastFlag;

	/** サーバポート */
	private static final int PORT = 51013;

	/** タイムアウト */
	private static final int TIME_OUT = 10000;

	/** 正常終了 */
	private static final int RS_SUCCESS       = 0;
	/** パースエラー */
	private static final int RS_ERROR_PARSE   = 1;
	/** IOエラー */
	private static final int RS_ERROR_IO      = 2;
	/** アドレスエラー */
	private static final int RS_ERROR_ADRESS  = 3;

	/** コマンド送信 */
	private static final String CMD_SEND     = "is";
	/** コマンド登録 */
	private static final String CMD_REGISTER = "ic";

	/** 待ち時間 */
	private static final int INTERVAL_TIME = 1000;

	/**
	 * RemoconTaskSignalコンストラクタ
	 * @param context コンテキスト
	 * @param type 送信/登録
	 * @param commandIndex コマンドインデックス
	 * @param ipAdress IPアドレス
	 * @param commandData コマンド情報
	 * @param progressFlag プログレスダイアログ出力の有無
	 * @param timeFlag スレッドスリープの有無
	 */
	public RemoconTaskSignal(Context context, int type, int commandIndex, String ipAdress, 
			RemoconCommandData commandData, boolean progressFlag, boolean timeFlag, boolean customToastFlag) {
		super();
		
		mContext = context;
		mType = type;
		mCommandIndex = commandIndex;
		mIpAdress = ipAdress;
		mCommandData = commandData;
		mProgressFlag = progressFlag;
		mTimeFlag = timeFlag;
		mCustomToastFlag = customToastFlag;
	}

	/**
	 * リモコンタスク終了のインターフェース
	 *
	 */
	public interface RemoconTaskListener {
		public void taskFinish();
	}

	/** リモコンタスク終了のコールバック */
	private RemoconTaskListener mRemoconTaskListener;

	/**
	 * リモコンタスクリスナーをセット
	 * @param remoconTaskListener リモコンタスクリスナー
	 */
	public void setRemoconTaskListener(RemoconTaskListener remoconTaskListener) {
		mRemoconTaskListener = remoconTaskListener;
	}
	
	/**
	 * RemoconTaskSignalコンストラクタ
	 * @param context コンテキスト
	 * @param type 送信/登録
	 * @param commandIndex コマンドインデックス
	 * @param ipAdress IPアドレス
	 * @param commandData コマンド情報
	 */
	public RemoconTaskSignal(Context context, int type, int commandIndex, String ipAdress,
			RemoconCommandData commandData) {
		// Defaults: the spinner is shown, there is no pause after success, and platform toasts are
		// used.
		this(context, type, commandIndex, ipAdress, commandData, true, false, false);
	}

	/**
	 * 前処理
	 */
	@Override
	protected void onPreExecute() {
		int title = R.string.remocon_signal_title_send;
		int message = R.string.remocon_signal_message_send;
		// Any type other than TYPE_REGISTER uses the send texts.
		if (mType == TYPE_REGISTER) {
			title = R.string.remocon_signal_title_register;
			message = R.string.remocon_signal_message_register;
		}

		if (mProgressFlag) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(mContext.getText(title));
			mProgressDialog.setMessage(mContext.getText(message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	/**
	 * コマンド処理実行
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		String command = "";
		// A type other than the two constants leaves the command empty, so the line sent is "*;N"
		// and the reply must start with ";ok".
		switch (mType) {
		case TYPE_SEND:
			command = CMD_SEND;
			break;
		case TYPE_REGISTER:
			command = CMD_REGISTER;
			break;
		default:
			break;
		}


		int result = RS_SUCCESS;

		try {
			Charset charset = Charset.forName("UTF-8");

			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("*");
			commandBuilder.append(command);
			commandBuilder.append(";");
			commandBuilder.append(mCommandIndex);
			commandBuilder.append("\r\n");


			LogUtils.d(mContext, RemoconTaskSignal.class, "send command = " + commandBuilder.toString());

			// An unresolved host makes open throw UnresolvedAddressException, which is reported as
			// RS_ERROR_ADRESS.
			mChannel = SocketChannel.open(new InetSocketAddress(mIpAdress, PORT));
			mChannel.configureBlocking(true);

			Socket sock = mChannel.socket();
			sock.setTcpNoDelay(true);
			sock.setKeepAlive(false);
			sock.setSoTimeout(TIME_OUT);
			  
			mChannel.write(charset.encode(CharBuffer.wrap(commandBuilder.toString())));

			// Holds at most 16 reply bytes; once full, read returns 0 and the loop stops with what
			// it has. The reply is read through the socket's stream, which keeps to the timeout
			// above; a read on the channel itself would wait for ever.
			ReadableByteChannel in = Channels.newChannel(sock.getInputStream());
			ByteBuffer buf = ByteBuffer.allocate(16);
			int totalByteCount = 0;

			// 改行を受信するか、読み込みが無くなるまで読み込む
			while(true){
				int byteCount = in.read(buf);
				if(byteCount > 0){
					totalByteCount += byteCount;
					// Reading goes on while the last byte stored is not a newline; a read of 0
					// (buffer full) or -1 (end of stream) stops it. Example: "is;ok\r\n" arrives
					// as 7 bytes ending in '\n', so the loop stops after it.
					if (buf.get(buf.position() - 1) != '\n') {
						continue;
					}
				}
				break;
			}

			LogUtils.d(mContext, RemoconTaskSignal.class, "read size = " + totalByteCount);
			// No reply at all counts as a parse error; for a register, the line "*cc\r\n" is also
			// written before returning.
			if (totalByteCount == 0) {
				if (mType == TYPE_REGISTER) {
					mChannel.write(charset.encode(CharBuffer.wrap("*cc\r\n")));
				}
				return RS_ERROR_PARSE;
			}

			String ret = new String(buf.array(), 0, totalByteCount);
			LogUtils.d(mContext, RemoconTaskSignal.class, "ret = " + ret);
			// For example, a register needs a reply starting "ic;ok"; any other text is a parse
			// error.
			if (!ret.startsWith(command + ";ok")) {
				return RS_ERROR_PARSE;
			}

			try {
				// With mTimeFlag set, a successful call waits 1 s before the channel closes; an
				// interrupt just ends the wait.
				if (mTimeFlag) {
					Thread.sleep(INTERVAL_TIME);
				}
			} catch (InterruptedException e) {
				// そのまま処理を継続
			}
		} catch (UnresolvedAddressException e) {
			LogUtils.e(mContext, RemoconTaskSignal.class, "doInBackground", e);
			result = RS_ERROR_ADRESS;
		} catch (IOException e) {
			LogUtils.e(mContext, RemoconTaskSignal.class, "doInBackground", e);
			result = RS_ERROR_IO;
		} finally {
			// Runs on every path, including the early returns above.
			disconnect();
		}

		return result;
	}

	/**
	 * 接続を切断する
	 */
	public void disconnect() {
		// The dialog exists only when mProgressFlag is set, so that flag guards the dismiss.
		if (mProgressFlag) {
			mProgressDialog.dismiss();
		}

		if (mChannel != null) {
			try {
				// A pending connect is finished before closing; if closing throws, the error is
				// logged and mChannel keeps its value.
				if (mChannel.isConnectionPending()) {
					mChannel.finishConnect();
				}
				if (mChannel.isOpen()) {
					mChannel.close();
				}
				mChannel = null;
			} catch (IOException e) {
				LogUtils.e(mContext, RemoconTaskSignal.class, "disconnect", e);
			}
		}
	}

	/**
	 * A cancelled task does not reach onPostExecute, so the listener is not called in that case.
	 */
	@Override
	protected void onCancelled() {
		disconnect();
	}

	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(Integer code) {
		LogUtils.d(mContext, RemoconTaskSignal.class, "onPostExecute code = " + code);
		if (mProgressFlag) {
			mProgressDialog.dismiss();
		}

		// The message depends on type and code: IO and address errors each have their own string,
		// any other code uses the parse message, and an unknown type shows nothing.
		if (code != RS_SUCCESS) {
			int resultId = -1;
			if (mType == TYPE_REGISTER) {
				if (code == RS_ERROR_IO) {
					resultId = R.string.remocon_signal_register_error_io;
				} else if (code == RS_ERROR_ADRESS) {
					resultId = R.string.remocon_signal_register_error_adress;
				} else {
					resultId = R.string.remocon_signal_register_error_parse;
				}
			}
			else if (mType == TYPE_SEND) {
				if (code == RS_ERROR_IO) {
					resultId = R.string.remocon_signal_send_error_io;
				} else if (code == RS_ERROR_ADRESS) {
					resultId = R.string.remocon_signal_register_error_adress;
				} else {
					resultId = R.string.remocon_signal_send_error_parse;
				}
			}

			if (resultId != -1) {
				toastMakeText(mContext, mContext.getString(resultId), Toast.LENGTH_LONG);
			}
		} else {
			// A successful send shows no message. A successful register stores the index in
			// mCommandData.command and saves it, with one message if the row was saved and another
			// if the update failed.
			if (mType == TYPE_REGISTER) {
				mCommandData.command = mCommandIndex;
				if (DatabaseManager.getInstance(mContext).updateRemoconCommand(mCommandData)) {
					toastMakeText(mContext, mContext.getString(R.string.remocon_signal_register_success), Toast.LENGTH_LONG);
				} else {
					toastMakeText(mContext, mContext.getString(R.string.remocon_signal_register_error), Toast.LENGTH_LONG);
				}
			}
		}

		if (mRemoconTaskListener != null) {
			mRemoconTaskListener.taskFinish();
		}
	}
	
	/**
	 * Chooses ToastUtils or a platform Toast according to the flag given at construction.
	 */
	private void toastMakeText(Context context, String text, int duration) {
		if (mCustomToastFlag) {
			ToastUtils.show(context, text, duration);
		} else {
			Toast.makeText(context, text, duration).show();
		}
	}
	
}
