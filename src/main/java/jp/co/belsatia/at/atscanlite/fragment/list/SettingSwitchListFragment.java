/*
 * Lists the external-switch settings and handles taps on them. Row 0 opens a single-choice dialog
 * of switch types. Picking a type checks that the needed hardware is available, shuts down the old
 * input (the Bluetooth service or the sound handling), starts the new one, saves the type through
 * SettingUtils and rebuilds the detail pane. Row 1 depends on the saved type: for the AT switch it
 * restarts the Bluetooth service, and for the microphone input it opens the sound threshold
 * screen.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.SettingsSoundGraphActivity;
import jp.co.belsatia.at.atscanlite.bluetooth.BluetoothService;
import jp.co.belsatia.at.atscanlite.constants.SwitchState;
import jp.co.belsatia.at.atscanlite.fragment.SettingSwitchFragment;
import jp.co.belsatia.at.atscanlite.model.SettingSwitchData;
import jp.co.belsatia.at.atscanlite.sound.SoundEventManager;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 外部スイッチ設定(設定状態一覧)フラグメントクラス<br>
 */
public class SettingSwitchListFragment extends ListFragment {

	/** 設定リストタイプ：選択 */
	public static final int TYPE_SELECT = 0;
	/** 設定リストタイプ：サウンド閾値 */
	public static final int THRESHOLD_SELECT = 1;
	/** 設定リストタイプ：Bluetooth接続/再接続 */
	public static final int RECONNECT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting_switch_list, container, false);
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// タイプ選択時に設定ダイアログを表示
		if (position == TYPE_SELECT) {
			// ダイアログ表示処理メソッド
			showDialog();
		}

		// showDialog only opens its dialog, so this still reads the type in effect before any new
		// choice. Row 1 means reconnect for the AT switch (Bluetooth) and the sound threshold for the mic;
		// row 0 matches neither.
		SettingSwitchData data = SettingUtils.getSwitchData(getActivity());
		// Bluetooth選択時
		if (data.type == SwitchState.AT_SWITCH) {
			// Bluetoothの再接続処理
			if (position == RECONNECT) {
				reconnect();
			}
		} else if (data.type == SwitchState.MIC_TERMINAL) {
			// サウンド閾値選択時に閾値選択画面へ遷移
			if (position == THRESHOLD_SELECT) {
				// Opens the threshold screen as a separate activity. Nothing is saved here.
				Intent thIntent = new Intent(getActivity(), SettingsSoundGraphActivity.class);
				startActivity(thIntent);
			}
		}
	}

	/**
	 * Bluetoothの再接続処理
	 */
	private void reconnect() {
		final FragmentActivity activity = getActivity();
		// getDefaultAdapter returns null on a device without Bluetooth, so the null check must
		// come before isEnabled.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 非対応デバイス、またはBluetoothが無効の場合終了
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			Toast.makeText(activity, activity.getString(R.string.toast_bluetooth_off), Toast.LENGTH_LONG).show();
		} else {
			// 再接続ダイアログ表示
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle(getString(R.string.dialog_at_switch_reconnect_title));
			dialog.setMessage(getString(R.string.dialog_at_switch_reconnect_message));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// ダイアログ以外の操作を無効にする
			dialog.setCancelable(false);
			// The dialog cannot be dismissed by the user while the service is stopped and started
			// again. It is closed only by the delayed runnable below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// Bluetoothサービス停止要求
			activity.stopService(new Intent(activity, BluetoothService.class));
			// Bluetoothサービス起動要求
			activity.startService(new Intent(activity, BluetoothService.class));

			// 2秒後にダイアログを閉じる
			new Handler().postDelayed(new Runnable() {
				// Runs on the thread that created the Handler, here the UI thread that handled the
				// tap. The dialog closes on a fixed 2000 ms timer, not on any signal from the
				// service.
				@Override
				public void run() {
					// 確認表示ダイアログ終了
					dialog.dismiss();
				}
			}, 2000);
		}
	}

	/**
	 * スイッチタイプのダイアログ表示処理メソッド<br>
	 */
	private void showDialog() {
		// AT-Switchの設定種類を取得する
		final SettingSwitchData data = SettingUtils.getSwitchData(getActivity());
		// ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.set_switch_type_dialog_title));
		// data.type doubles as the checked index, so switch type values must equal positions in
		// entry_set_switch_type. The listener stores the tapped index back as the type.
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.entry_set_switch_type), data.type,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// AT-Switchの設定種類選択設定値を永続化
						final FragmentActivity activity = getActivity();
						// The hardware checks come first. A failed check cancels the dialog and
						// returns before anything is torn down or saved.
						if (item == SwitchState.MIC_TERMINAL) {
							// サウンド処理対応の場合
							IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
							// Passing a null receiver registers nothing and only returns the
							// current sticky headset-plug broadcast. null means no such broadcast
							// has been sent.
							Intent plugIntent = getActivity().registerReceiver(null, filter);
							// state defaults to 1 when it is absent, so a missing extra counts as
							// plugged in. Only an explicit 0 or no broadcast at all blocks the
							// switch.
							if (plugIntent == null || plugIntent.getIntExtra("state", 1) == 0) {
								// イヤフォンが接続されていない場合（getIntExtra第２引数はデフォルト値）
								Toast.makeText(activity, activity.getString(R.string.toast_headset_plug_not_connect), Toast.LENGTH_LONG)
										.show();
								dialog.cancel();
								return;
							}
						} else if (item == SwitchState.AT_SWITCH) {
							// Bluetooth処理対応の場合
							BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							// 非対応デバイス、またはBluetoothが無効の場合終了
							if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
								Toast.makeText(activity, activity.getString(R.string.toast_bluetooth_off), Toast.LENGTH_LONG).show();
								dialog.cancel();
								return;
							}
						}
						// 現在の切り替え設定値に沿った解放処理
						if (data.type == SwitchState.AT_SWITCH) {
							// bluetoothサービス破棄
							activity.stopService(new Intent(activity, BluetoothService.class));
						} else if (data.type == SwitchState.MIC_TERMINAL) {
							// サウンド処理破棄
							SoundEventManager manager = SoundEventManager.getInstance(activity);
							// The old input is shut down before the new one starts. Picking the
							// type already in use still stops it and starts it again.
							manager.destroy();
						}
						// 切替先を取得
						if (item == SwitchState.AT_SWITCH) {
							// bluetoothサービス起動要求
							activity.startService(new Intent(activity, BluetoothService.class));
						} else if (item == SwitchState.MIC_TERMINAL) {
							// サウンド処理起動
							SoundEventManager.getInstance(activity);
						}
						// ボタンのタイプを永続化
						data.type = item;
						// data keeps the old type until just above, which is what lets the
						// teardown read which input to stop.
						SettingUtils.saveSwitchData(activity, data);
						// 外部スイッチ設定画面を再配置する
						activity.getSupportFragmentManager().beginTransaction()
								.replace(R.id.setting_menu_itemdetail, new SettingSwitchFragment())
								.commit();

						// Reached only after a successful switch. The failure paths cancel the
						// dialog themselves before returning.
						dialog.cancel();
					}
				});
		// The button only closes the dialog. A type is applied on tap, not through this button.
		builder.setPositiveButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

}
