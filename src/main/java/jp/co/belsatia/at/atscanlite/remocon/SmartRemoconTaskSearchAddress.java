/*
 * Finds a smart remote controller parent unit on the local network and brings its list of child
 * units into the database. doInBackground sends a UDP discovery datagram and reads the first JSON
 * reply to get the parent's MAC and HTTP port. It then fetches the node list over HTTP and fills
 * mParendData and mChildList. onPostExecute runs on the UI thread: it inserts or updates the
 * parent setting row, then checks stored child rows against the fetched MACs, deleting children
 * that are gone along with their groups, commands and macros, and inserting new ones. A failed
 * background run writes nothing, and the listener then hears failFinish instead of taskFinish.
 */
package jp.co.belsatia.at.atscanlite.remocon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is one of the RS_ codes. mParendData and mChildList are written in
 * doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
 */
public class SmartRemoconTaskSearchAddress extends AsyncTask<Void, Void, Integer> {

	/** 実行結果コード -- 成功 */
	private static final int RS_SUCCESS = 0;
	/** 実行結果コード -- パースエラー(JSON) */
	private static final int RS_ERROR_PARSE = 1;
	/** 実行結果コード -- IOエラー */
	private static final int RS_ERROR_IO = 2;

	/**
	 * UDP port the discovery datagram goes to; the HTTP port used later comes from the reply
	 * instead.
	 */
	private static final int PORT = 8888;
	/**
	 * Receive timeout in milliseconds (10 s); if no unit answers in time, receive throws an
	 * IOException subtype and the task ends with RS_ERROR_IO.
	 */
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Created only when mCustomDialogFlag is false, so it stays null otherwise and every dismiss
	 * checks for null first.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;

	/**
	 * Parent setting built from the discovery reply, with its address held as host:port;
	 * onPostExecute copies its IP and MAC into the stored row.
	 */
	private RemoconSettingData mParendData;
	/**
	 * Child units from the node list, each holding only a MAC; it is assigned on the only path
	 * that returns RS_SUCCESS, which is the one case in which onPostExecute reads it.
	 */
	private ArrayList<SmartRemoconSettingData> mChildList;

	private RemoconTaskListener mSmartRemoconTaskListener;

	/**
	 * When true, the caller shows its own progress UI and this task creates no dialog.
	 */
	private boolean mCustomDialogFlag;
	private boolean mCustomToastFlag;
	/**
	 * Kept as a field rather than a local so that close() can shut it from the UI thread while
	 * receive is still waiting.
	 */
	private DatagramSocket mSocket;

	public SmartRemoconTaskSearchAddress(Context context,
			RemoconTaskListener listener, boolean customDailog, boolean customToastFlag) {
		mContext = context;
		mCustomDialogFlag = customDailog;
		mSmartRemoconTaskListener = listener;
		mCustomToastFlag = customToastFlag;
	}

	/**
	 * Shows a non-cancelable spinner unless the caller handles progress itself; onPostExecute or
	 * close() dismisses it.
	 */
	protected void onPreExecute() {
		if (!mCustomDialogFlag) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog
					.setTitle(mContext
							.getString(R.string.setting_smart_remocon_address_search_title));
			mProgressDialog
					.setMessage(mContext
							.getString(R.string.setting_smart_remocon_address_search_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... unused) {
		int resultCode = RS_SUCCESS;

		try {
			// IPアドレスパケットを全送信で送信する
			// The system property "smart_remocon.discover" points the discovery at another address.
			InetSocketAddress remoteAddress = new InetSocketAddress(
					System.getProperty("smart_remocon.discover", "255.255.255.255"), PORT);
			// The payload is the discovery string encoded with the platform default charset.
			byte[] sendbuffer = new String("cadac-discover").getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendbuffer,
					sendbuffer.length, remoteAddress);
			mSocket = new DatagramSocket();
			mSocket.send(sendPacket);

			// 応答を受け取る
			byte recvBuffer[] = new byte[1024];
			DatagramPacket receivePacket = new DatagramPacket(recvBuffer,
					recvBuffer.length);
			mSocket.setSoTimeout(TIME_OUT);
			// Blocks for up to TIME_OUT; only the first reply is used, so if several units answer,
			// whichever reply arrives first is used.
			mSocket.receive(receivePacket);

			// 受け取ったパケットからIPアドレス、ポート、MACアドレスを取得する
			int len = receivePacket.getLength();
            // A reply longer than the 1024-byte buffer is truncated. The text must be a JSON
            // object with a string mac and an int port, otherwise JSONException leads to
            // RS_ERROR_PARSE.
            String recive = new String(recvBuffer, 0, len);
            JSONObject json = new JSONObject(recive);
            String mac = json.getString("mac");
            int port = json.getInt("port");
            String parentAdress = receivePacket.getAddress().getHostAddress();
            parentAdress = parentAdress + ":" + port;

			String resultData;
			byte[] buffer = new byte[1024];
			InputStream in = null;
			OutputStream out = null;
			ByteArrayOutputStream resultOut = null;
			HttpURLConnection conn = null;
			mParendData = new RemoconSettingData(-1, 1, parentAdress, mac, null, null);

			try {
				String url = "http://" + parentAdress + "/nodelist?pw=admin";
				LogUtils.d(mContext, SmartRemoconTaskSearchAddress.class, url);
				URL reqUrl = new URL(url);
				conn = (HttpURLConnection) reqUrl.openConnection();
				conn.addRequestProperty("Content-Type", "text");
				conn.setReadTimeout(30 * 1000);
				conn.setRequestMethod("GET");
				conn.connect();
				
				int respCode = conn.getResponseCode();
				// A non-200 status returns RS_ERROR_IO; the inner finally still closes the streams
				// and the outer finally closes the socket.
				if (respCode != HttpURLConnection.HTTP_OK) {
					// 接続に失敗した場合処理を抜ける
					LogUtils.d(mContext, SmartRemoconTaskSearchAddress.class, "result code = " + respCode);
					resultCode = RS_ERROR_IO;
					return resultCode;
				}

				// レスポンスを読み取る
				in = conn.getInputStream();
				resultOut = new ByteArrayOutputStream();
				// Reads until end of stream in 1024-byte chunks, so a body of any length is
				// collected in full.
				while (true) {
					int size = in.read(buffer);
					if (size == -1) {
						break;
					}

					resultOut.write(buffer, 0, size);
				}

				resultData = new String(resultOut.toByteArray());
				// Only a body accepted by SmartRemoconStatusCode.isSearchSuccess is parsed, as a
				// JSON array whose elements each need a mac key; a missing key throws
				// JSONException.
				if (SmartRemoconStatusCode.isSearchSuccess(resultData)) {
					// 子機リストを作成する
					JSONArray childJsonArray = new JSONArray(resultData);
					mChildList = new ArrayList<SmartRemoconSettingData>();
					for (int i = 0; i < childJsonArray.length(); i++) {
						JSONObject childObject = (JSONObject) childJsonArray.get(i);
						String childMac = childObject.getString("mac");
						SmartRemoconSettingData data = new SmartRemoconSettingData(
								-1, null, childMac, null, null);
						mChildList.add(data);
					}
					
				} else {
					// 結果コードが成功でない場合処理を抜ける
					LogUtils.e(mContext, SmartRemoconTaskSearchAddress.class,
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
			

		} catch (JSONException e) {
			LogUtils.e(mContext, SmartRemoconTaskSearchAddress.class, "doInBackground",e);
			resultCode = RS_ERROR_PARSE;

		} catch (IOException e) {
			LogUtils.e(mContext, SmartRemoconTaskSearchAddress.class, "doInBackground",e);
			resultCode = RS_ERROR_IO;
			
		} finally {
			// Runs on every path, including the early returns, so mSocket is always closed and
			// cleared when doInBackground ends.
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		}

		return resultCode;
	}

	/**
	 * Lets the owner abort the search: it dismisses this task's own dialog and closes the socket,
	 * and a receive that is still blocked then throws and is reported as RS_ERROR_IO.
	 */
	public void close() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mSocket != null) {
			if (!mSocket.isClosed()) {
				mSocket.close();
			}
			mSocket = null;
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// On failure nothing is written to the database; the user gets a toast and the listener
		// gets failFinish.
		if (result != RS_SUCCESS) {
			// 処理失敗の場合
			toastMakeText(
					mContext,
					mContext.getString(R.string.smart_setting_remocon_address_search_error),
					Toast.LENGTH_LONG);
			if (mSmartRemoconTaskListener != null) {
				mSmartRemoconTaskListener.failFinish();
			}
		} else {
			// The parent row is looked up by RemoconConst.SMART_REMOCON. If it is missing,
			// mParendData is inserted. If it exists, the row is kept and only its IP and MAC are
			// overwritten.
			RemoconSettingData remoconSettingData = DatabaseManager.getInstance(mContext).getRemoconSetting(RemoconConst.SMART_REMOCON);
			if (remoconSettingData == null) {
				if (!DatabaseManager.getInstance(mContext).insertRemoconSettingt(mParendData)) {
					toastMakeText(
							mContext,
							mContext.getString(R.string.smart_setting_remocon_address_search_db_error),
							Toast.LENGTH_LONG);
					if (mSmartRemoconTaskListener != null) {
						mSmartRemoconTaskListener.failFinish();
					}
					return;
				}
			} else {
				remoconSettingData.ipAddress = mParendData.ipAddress;
				remoconSettingData.macAddress = mParendData.macAddress;
				if (!DatabaseManager.getInstance(mContext).updateRemoconSetting(remoconSettingData)) {
					toastMakeText(
							mContext,
							mContext.getString(R.string.smart_setting_remocon_address_search_db_error),
							Toast.LENGTH_LONG);
					if (mSmartRemoconTaskListener != null) {
						mSmartRemoconTaskListener.failFinish();
					}
					return;
				}
			}
			
			// A null list is treated as a read failure, which is different from an empty table.
			ArrayList<SmartRemoconSettingData> list = DatabaseManager.getInstance(mContext).getSmartRemoconSettingList();
			if (list == null) {
				toastMakeText(
						mContext,
						mContext.getString(R.string.smart_setting_remocon_address_search_db_error),
						Toast.LENGTH_LONG);
				if (mSmartRemoconTaskListener != null) {
					mSmartRemoconTaskListener.failFinish();
				}
			} else {
				// With an empty table, every fetched child is inserted without any comparison.
				if (list.size() == 0) {
					for (SmartRemoconSettingData data : mChildList) {
						DatabaseManager.getInstance(mContext).insertSmartRemoconSettingt(data);
					}
				} else {
					// Otherwise stored and fetched MACs are compared: for example, stored [A, B]
					// and fetched [B, C] delete A's row and everything that depends on it, insert
					// C, and leave B untouched.
					ArrayList<String> beforeData = new ArrayList<String>();
					ArrayList<String> afterData = new ArrayList<String>();
					
					for (SmartRemoconSettingData data : list) {
						beforeData.add(data.macAdress);
					}
					
					for (SmartRemoconSettingData data : mChildList) {
						afterData.add(data.macAdress);
					}
					
					// 削除があったかチェック
					for (String macAdress : beforeData) {
						if (!afterData.contains(macAdress)) {
							// Scans all stored rows for the missing MAC, so if the same MAC is
							// stored more than once, every such row is deleted.
							for (SmartRemoconSettingData data: list) {
								if (TextUtils.equals(data.macAdress, macAdress)) {
									// 既存データを削除
									DatabaseManager.getInstance(mContext).deleteSmartRemoconSetting(data.id);
									
									ArrayList<RemoconGroupData> remoconGroupList = DatabaseManager.getInstance(mContext).getRemoconGroupList(1, macAdress);
									if (remoconGroupList != null) {
										for (RemoconGroupData group : remoconGroupList) {
											// For each group of the removed child, first the
											// macros that point at its commands are deleted, then
											// the commands, then the group itself, so that no
											// macro is left pointing at a deleted command.
											HomeLayoutUpdateUtils.remoconGroupDelete(mContext, group.id, true);
											
											// グループのコマンドを参照するマクロコマンドとグループのコマンドを削除
											ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(mContext).getRemoconCommandListWithGroup(group.id);
											for (RemoconCommandData commandData : commandList) {
												DatabaseManager.getInstance(mContext).deleteMacroCommandWithRemoconCommand(commandData.id);
												}
											DatabaseManager.getInstance(mContext).deleteRemoconCommandWithGroup(group.id);
											// 子機リモコングループの削除
											DatabaseManager.getInstance(mContext).deleteRemoconGroup(group.id);
											
											// The layout refresh runs after each group is removed,
											// so the home screen drops items that point at the
											// deleted group and macros.
											HomeLayoutUpdateUtils.remoconCommandReleativeGroupDelete(mContext);
											HomeLayoutUpdateUtils.remoconCommandReleativeMacroDelete(mContext);
										}
									}
								}
							}
						}
					}
					
					// 追加があったかチェック
					for (String macAdress : afterData) {
						// MACs that were fetched but not stored are inserted as new rows holding
						// only the MAC.
						if (!beforeData.contains(macAdress)) {
							// 新規データを追加
							SmartRemoconSettingData data = 
									new SmartRemoconSettingData(-1, null, macAdress, null, null);
							DatabaseManager.getInstance(mContext).insertSmartRemoconSettingt(data);
						}
					}
				}
				// Reached only after the comparison has finished; every database failure above has
				// already returned with failFinish.
				if (mSmartRemoconTaskListener != null) {
					mSmartRemoconTaskListener.taskFinish();
				}
			}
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
		 * Each onPostExecute calls exactly one of these two, provided a listener was given.
		 */
		void taskFinish();
		void failFinish();
	}
}
