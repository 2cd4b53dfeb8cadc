/*
 * Finds a remote unit on the current Wi-Fi network and saves its addresses. onPreExecute may show
 * a spinner. doInBackground broadcasts a UDP "FIND" datagram to the subnet and parses one 23-byte
 * reply into MAC and IP strings. onPostExecute writes those strings to the iRemocon setting row
 * and tells the listener how it went. The two string builders are filled in the background step
 * and read only after a success code, and close() may run from another thread while the search
 * waits, so the socket field is volatile and each user copies it to a local first.
 */
package jp.co.belsatia.at.atscanlite.remocon;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;

/**
 * 
 * リモコンのサーチアドレス用処理
 *
 */
public class RemoconTaskSearchAddress extends AsyncTask<Void, Void, Integer> {
	/**
	* Contextオブジェクト
	*/
	private Context mContext;
	/**
	* ClientSocketオブジェクト
	*/
	private volatile DatagramSocket mSocket;
	/**
	 * ProgressDialogオブジェクト
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * カスタムダイアログの出力の有無
	 */
	private boolean mCustomDialogFlag;
	/**
	 * When true, messages go through ToastUtils.show instead of a platform Toast; see
	 * toastMakeText.
	 */
	private boolean mCustomToastFlag;
	
	/**
	 * MACアドレス
	 */
	private StringBuilder mMacStringBuilder;
	/**
	 * IPアドレス
	 */
	private StringBuilder mIpStringBuilder;
	
	private static final int PORT = 1460;
	/**
	 * Byte offsets into the reply, each start inclusive and each end exclusive: 0–3 hold the reply
	 * word, 4–9 the MAC, 10–13 the IP, 14–17 the netmask and 18–21 the gateway.
	 */
	private static final int IP_ADDRESS = 10;
	private static final int IP_ADDRESS_END = 14;
	private static final int MAC_ADDRESS = 4;
	private static final int MAC_ADDRESS_END = 10;
	private static final int NETMASK = 14;
	private static final int NETMASK_END = 18;
	private static final int GATEWAY = 18;
	private static final int GATEWAY_END = 22;

	/** タイムアウト */
	private static final int TIME_OUT = 10000;

	/** 正常終了 */
	private static final int RS_SUCCESS       = 0;
	/** パースエラー */
	private static final int RS_ERROR_PARSE   = 1;
	/** IOエラー */
	private static final int RS_ERROR_IO      = 2;

	/**
	 * リモコンタスク終了のインターフェース
	 *
	 */
	public interface RemoconTaskListener {
		/**
		 * Called from onPostExecute once the found address is saved.
		 */
		void taskFinish();
		/**
		 * Called from onPostExecute when the search or the database write fails.
		 */
		void failFinish();
	}

	/** リモコンタスク終了のコールバック */
	private RemoconTaskListener mRemoconTaskListener;

	/**
	 * RemoconTaskSearchAddressのコンストラクタ
	 * @param context コンテキスト
	 * @param remoconTaskListener リモコンタスクリスナー
	 */
	public RemoconTaskSearchAddress(Context context, RemoconTaskListener remoconTaskListener, boolean customDailog, boolean customToastFlag) {
		super();

		mContext = context;
		mCustomDialogFlag = customDailog;
		mRemoconTaskListener = remoconTaskListener;
		mCustomToastFlag = customToastFlag;
	}

	/**
	 * 前処理
	 */
	@Override
	protected void onPreExecute() {
		// When the flag is true the caller shows its own dialog, so none is created here and
		// mProgressDialog stays null.
		if (!mCustomDialogFlag) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle(mContext.getString(R.string.setting_remocon_address_search_title));
			mProgressDialog.setMessage(mContext.getString(R.string.setting_remocon_address_search_message));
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
		// 戻り値
		int result = RS_SUCCESS;

		try {
				WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo info = wifiManager.getDhcpInfo();
				int address = info.ipAddress & info.netmask;
				int broadcast = address | ~info.netmask;
				String ipAddress= parse(broadcast);

				// InetSocketAddressクラスを使ってソケットアドレスを作成する.
				InetSocketAddress socketAddress = new InetSocketAddress(ipAddress, PORT);

				byte[] sendBuf = {'F', 'I', 'N', 'D'};

				DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, socketAddress);


				// The search keeps its own reference, since close() may clear the field meanwhile.
				DatagramSocket socket = new DatagramSocket();
				// Published before the blocking receive so that close() can shut it and end the
				// wait with an IOException.
				mSocket = socket;
				socket.send(sendPacket);

				// A longer datagram is cut to 23 bytes; in a shorter one the unfilled bytes stay
				// zero.
				byte[] rcv = new byte[23];
				DatagramPacket packet = new DatagramPacket(rcv, rcv.length);

				// With no reply for 10 s, receive throws SocketTimeoutException, an IOException,
				// so the result becomes RS_ERROR_IO.
				socket.setSoTimeout(TIME_OUT);
				socket.receive(packet);
				
				byte[] recvCmd = {'I', 'M', 'I', 'N'};

				// 受信データ先頭の応答コマンドを確認
				for(int index=0, i=0; index<recvCmd.length; index++, i++) {
					if(recvCmd[index] != rcv[i]) {
						result = RS_ERROR_PARSE;
						return result;
					}
				}

				mMacStringBuilder = new StringBuilder();
				for (int j=MAC_ADDRESS; j<MAC_ADDRESS_END; j++) {
					if(MAC_ADDRESS != j)
						mMacStringBuilder.append(":");
					// Each byte is masked to 0..255 and printed as two lowercase hex digits, so
					// bytes 0A 1B become "0a:1b".
					mMacStringBuilder.append(String.format("%02x", rcv[j] & 0xff));
				}

				mIpStringBuilder = new StringBuilder();
				for (int j=IP_ADDRESS; j<IP_ADDRESS_END; j++) {
					if(IP_ADDRESS != j)
						mIpStringBuilder.append(".");
					mIpStringBuilder.append(Integer.toString(rcv[j] & 0xff));
				}

				int received = 0;
				int shift = 0;
				// The first byte goes into the low bits, the order DhcpInfo uses, so mask bytes FF
				// FF FF 00 give 0x00FFFFFF and compare directly with info.netmask.
				for (int j=NETMASK; j<NETMASK_END; j++) {
					received |= (rcv[j] & 0xff) << shift;
					shift+=8;
				}
				
				if(received != info.netmask) {
					result = RS_ERROR_PARSE;
					return result;	
				}
				
				received = 0;
				shift = 0;
				for (int j=GATEWAY; j<GATEWAY_END; j++) {
					received |= (rcv[j] & 0xff) << shift;
					shift+=8;
				}
				
				// The gateway bytes of the reply must equal the gateway of the current Wi-Fi
				// network.
				if(received != info.gateway) {
					result = RS_ERROR_PARSE;
					return result;	
				}

		} catch (IOException e) {
			LogUtils.e(mContext, RemoconTaskSearchAddress.class, "doInBackground", e);
			result = RS_ERROR_IO;
		} finally {
			// Reads the field once, because close() may already have closed the socket and set the
			// field to null.
			DatagramSocket socket = mSocket;
			if (socket != null) {
				socket.close();
				mSocket = null;
			}
		}

		return result;
	}

	/**
	 * Lets the UI abort a search: it dismisses the dialog and closes the socket, which makes the
	 * pending receive fail.
	 */
	public void close() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		DatagramSocket socket = mSocket;
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
			}
			mSocket = null;
		}
	}

	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(Integer code) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// Every failure code gets the same message and failFinish.
		if (code != RS_SUCCESS) {
			toastMakeText(mContext, mContext.getString(R.string.setting_remocon_address_search_error), Toast.LENGTH_LONG);
			if (mRemoconTaskListener != null) {
				mRemoconTaskListener.failFinish();
			}
		} else {
			// Only the iRemocon setting is created or updated.
			RemoconSettingData data = DatabaseManager.getInstance(mContext).getRemoconSetting(RemoconConst.IREMOCON);
			if (data == null) {
				// A missing row is inserted with id -1 and the found IP and MAC. In this branch
				// and in the update branch, a failed write shows the database error and calls
				// failFinish instead of taskFinish.
				data = new RemoconSettingData(-1, 0, mIpStringBuilder.toString(), mMacStringBuilder.toString(), null, null);
				if (!DatabaseManager.getInstance(mContext).insertRemoconSettingt(data)) {
					toastMakeText(mContext, mContext.getString(R.string.setting_remocon_address_search_db_error), Toast.LENGTH_LONG);
					if (mRemoconTaskListener != null) {
						mRemoconTaskListener.failFinish();
					}

					return;
				}
			} else {
				data.ipAddress = mIpStringBuilder.toString();
				data.macAddress = mMacStringBuilder.toString();
				if (!DatabaseManager.getInstance(mContext).updateRemoconSetting(data)) {
					toastMakeText(mContext, mContext.getString(R.string.setting_remocon_address_search_db_error), Toast.LENGTH_LONG);
					if (mRemoconTaskListener != null) {
						mRemoconTaskListener.failFinish();
					}

					return;
				}
			}
			if (mRemoconTaskListener != null) {
				mRemoconTaskListener.taskFinish();
			}
		}
	}
	
	private String parse(int addr) {
		  StringBuilder addrStr = new StringBuilder();
		  addrStr.append((addr >> 0) & 0xFF);
		  addrStr.append(".");
		  addrStr.append((addr >> 8) & 0xFF);
		  addrStr.append(".");
		  addrStr.append((addr >> 16) & 0xFF);
		  addrStr.append(".");
		  addrStr.append((addr >> 24) & 0xFF);
	  
		  return addrStr.toString();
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
