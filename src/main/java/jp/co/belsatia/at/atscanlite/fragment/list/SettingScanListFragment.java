/*
 * Shows the scan settings as a list. Tapping certain rows opens a single-choice dialog that
 * changes one value. The saved scan data's type field decides which mode-specific subclass the
 * data is cast to and how a row position is read, so the same position number names a different
 * setting in each mode. A choice is parsed from the matching value array, written into the data
 * object and saved through SettingUtils.saveScanData. Changing the type row rebuilds the detail
 * pane with a new SettingScanFragment, while other rows update the tapped item's detail text and
 * refresh the adapter.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.ScanState;
import jp.co.belsatia.at.atscanlite.fragment.SettingScanFragment;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingScanFragmentListAdapter;
import jp.co.belsatia.at.atscanlite.model.SettingAutoScanData;
import jp.co.belsatia.at.atscanlite.model.SettingCursolScanData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingNoneScanData;
import jp.co.belsatia.at.atscanlite.model.SettingScanData;
import jp.co.belsatia.at.atscanlite.model.SettingStepScanData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 詳細設定(設定状態一覧)フラグメントクラス<br>
 */
public class SettingScanListFragment extends ListFragment {

    /** 設定リストタイプ：タイプ */
    public static final int TYPE = 0;
    /** 設定リストタイプ(ステップスキャン)：Enter実行時間 */
    public static final int STEP_COMMIT = 1;
    /** 設定リストタイプ(ステップスキャン)：バックスキャン */
    public static final int STEP_BACKSCAN = 2;
    /** 設定リストタイプ(ステップスキャン)：フォーカス移動サウンド */
    public static final int STEP_SOUND_EFFECT = 3;
    /** 設定リストタイプ(ステップスキャン)：項目種別発動位置 */
    public static final int STEP_INVOKE_POSITION = 4;
    /** 設定リストタイプ(自動スキャン)：スキャン間隔 */
    public static final int AUTO_INTERVAL = 1;
    /** 設定リストタイプ(自動スキャン)：バックスキャン */
    public static final int AUTO_BACKSCAN = 2;
    /** 設定リストタイプ(自動スキャン)：自動修了 */
    public static final int AUTO_AUTOBACK = 3;
    /** 設定リストタイプ(自動スキャン)：フォーカス移動サウンド */
    public static final int AUTO_SOUND_EFFECT = 4;
    /** 設定リストタイプ(自動スキャン)：項目発動種別 */
    public static final int AUTO_INVOKE_POSITION = 5;
    /** 設定リストタイプ(自動スキャン)：ストップ自動修了? */
    public static final int AUTO_SOTP_AUTO = 6;
    /** 設定リストタイプ(カーソルスキャン)：入力実行時間 */
    public static final int CURSOL_COMMIT = 1;
    /** 設定リストタイプ(カーソルスキャン)：フォーカスサウンド */
    public static final int CURSOL_SOUND_EFFECT = 2;
    /** 設定リストタイプ(カーソルスキャン)：項目種別発動位置 */
    public static final int CURSOL_INVOKE_POSITION = 3;
    /** 設定リストタイプ(無操作モード)：フォーカス移動サウンド */
    public static final int NONE_SOUND_EFFECT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself, and a view that already has a parent cannot be added again.
        View v = inflater.inflate(R.layout.fragment_setting_scan_list, container, false);
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item must be a SettingListData or the cast throws. The same object is handed
        // to the dialog so its detail text can be changed in place after a choice.
        SettingListData data = (SettingListData) getListAdapter().getItem(position);
        dialogScan(position, data);
    }

    /**
     * スキャンの設定選択ダイアログ<br>
     * <table border="1">
     * <tr><td>ステップスキャン</td><td>自動スキャン</td><td>カーソルスキャン</td></tr>
     * <tr><td>設定内容</td><td>設定内容</td><td>設定内容</td></tr>
     * <tr><td>スキャン種別設定</td><td>スキャン種別設定</td><td>スキャン種別設定</td></tr>
     * <tr><td>Enter実行時間</td><td>インターバル</td><td>入力実行時間</td></tr>
     * <tr><td>バックスキャン</td><td>バックスキャン</td><td>フォーカス移動サウンド</td></tr>
     * <tr><td>フォーカス移動サウンド</td><td>自動修了</td></tr>
     * <tr><td>項目種別発動位置</td><td>フォーカス移動サウンド</td></tr>
     * <tr><td></td><td>項目種別発動位置</td></tr>
     * <tr><td></td><td>ストップで自動修了?</td></tr>
     * </table>
     * @param position 選択されたリストの位置
     * @param listData 選択されたリストの項目データ
     */
    public void dialogScan(final int position, final SettingListData listData) {

        // スキャンタイプ
        int type = SettingUtils.getScanData(getActivity()).type;
        // -1 leaves no entry checked in the single-choice list. It stays -1 when the saved value
        // matches none of the value strings.
        int selected = -1;
        // Both arrays are assigned once in every case that reaches the dialog, because each
        // default case returns. That is what lets these blank finals be read by the listener
        // below.
        final String[] entries;
        final String[] entryValues;
        // ダイアログのタイトル
        String title = "";

        // 再度、クラスフィールドデータを取得する(OnClickListener内でから参照できるようにする)
        final SettingScanData scanData = SettingUtils.getScanData(getActivity());
        // type comes from one getScanData call and scanData from a second. Each cast below assumes
        // the second call returns the subclass matching the first call's type, or a
        // ClassCastException follows.
        if (type == ScanState.STEP_SCAN) {
            // ステップスキャン
            final SettingStepScanData stepScanData = (SettingStepScanData) scanData;
            // In step mode only the type, commit-time and back-scan rows open a dialog. Positions
            // 3 and 4 return with nothing shown.
            switch (position) {
            case TYPE:
                entries = getResources().getStringArray(R.array.entry_set_scan_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_type_values);
                // For the type row the stored type is used directly as the checked index, so type
                // values must line up with positions in the entry_set_scan_type array.
                selected = stepScanData.type;
                title = getString(R.string.set_scan_type_dialog_title);
                break;
            case STEP_COMMIT:
                entries = getResources().getStringArray(R.array.entry_set_scan_step_commit_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_step_commit_type_value);
                // Linear search for the value string equal to the stored commit time. For example,
                // with values "500","1000","2000" and commitTime 1000, selected ends at 1. A later
                // equal entry would overwrite an earlier match, and a non-numeric entry makes
                // Integer.parseInt throw NumberFormatException.
                for (int i = 0, commit = stepScanData.commitTime; i < entryValues.length; i++) {
                    if (commit == Integer.parseInt(entryValues[i])) {
                        selected = i;
                    }
                }
                title = getString(R.string.set_scan_step_commit_dialog_title);
                break;
            case STEP_BACKSCAN:
                entries = getResources().getStringArray(R.array.entry_set_scan_step_backscan_count_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_step_backscan_count_type_value);
                // Same lookup as for commit time, matched against the stored back-scan count.
                for (int i = 0, count = stepScanData.backscanCount; i < entryValues.length; i++) {
                    if (count == Integer.parseInt(entryValues[i])) {
                        selected = i;
                    }
                }
                title = getString(R.string.set_scan_step_backscan_dialog_title);
                break;
            // ステップスキャン時のその他の設定値はAlertDialogは表示しない
            default :
                return;
            }
        } else if (type == ScanState.AUTO_SCAN) {
            // 自動スキャン
            final SettingAutoScanData autoScanData = (SettingAutoScanData) scanData;
            // In auto mode positions 1 and 2 are interval and back-scan. Positions 3 to 6 return
            // without a dialog.
            switch (position) {
            case TYPE:
                entries = getResources().getStringArray(R.array.entry_set_scan_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_type_values);
                selected = autoScanData.type;
                title = getString(R.string.set_scan_type_dialog_title);
                break;
            case AUTO_INTERVAL:
                entries = getResources().getStringArray(R.array.entry_set_scan_auto_interval_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_auto_interval_type_value);
                // Same lookup, matched against the stored interval time.
                for (int i = 0, interval = autoScanData.intervalTime; i < entryValues.length; i++) {
                    if (interval == Integer.parseInt(entryValues[i])) {
                        selected = i;
                    }
                }
                title = getString(R.string.set_scan_auto_interval_dialog_title);
                break;
            case AUTO_BACKSCAN:
                entries = getResources().getStringArray(R.array.entry_set_scan_auto_backscan_count_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_auto_backscan_count_type_value);
                // Same lookup, matched against the auto-mode back-scan count.
                for (int i = 0, count = autoScanData.backscanCount; i < entryValues.length; i++) {
                    if (count == Integer.parseInt(entryValues[i])) {
                        selected = i;
                    }
                }
                title = getString(R.string.set_scan_auto_backscan_dialog_title);
                break;
            // 自動スキャン時のその他の設定値はAlertDialogは表示しない
            default :
                return;
            }
        } else if (type == ScanState.CURSOR_SCAN) {
            // カーソルスキャン
            final SettingCursolScanData cursolScanData = (SettingCursolScanData) scanData;
            // Cursor mode offers only the type and commit-time rows. Positions 2 and 3 return.
            switch (position) {
            case TYPE:
                entries = getResources().getStringArray(R.array.entry_set_scan_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_type_values);
                title = getString(R.string.set_scan_type_dialog_title);
                selected = cursolScanData.type;
                break;
            case CURSOL_COMMIT:
                entries = getResources().getStringArray(R.array.entry_set_scan_cursol_commit_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_cursol_commit_type_value);
                // Here count holds the commit time, not a count. The lookup is otherwise the same
                // as in the other modes.
                for (int i = 0, count = cursolScanData.commitTime; i < entryValues.length; i++) {
                    if (count == Integer.parseInt(entryValues[i])) {
                        selected = i;
                    }
                }
                title = getString(R.string.set_scan_cursol_commit_dialog_title);
                break;
            // カーソルスキャン時のその他の設定値はAlertDialogは表示しない
            default :
                return;
            }
        } else if (type == ScanState.NONE_SCAN) {
            // 無操作スキャン
            final SettingNoneScanData noneScanData = (SettingNoneScanData) scanData;
            // In the no-operation mode only the type row opens a dialog.
            switch (position) {
            case TYPE:
                entries = getResources().getStringArray(R.array.entry_set_scan_type);
                entryValues = getResources().getStringArray(R.array.entry_set_scan_type_values);
                title = getString(R.string.set_scan_type_dialog_title);
                selected = noneScanData.type;
                break;
            // 無操作スキャン時のその他の設定値はAlertDialogは表示しない
            default :
                return;
            }
        } else {
            // Any other stored type shows no dialog at all.
            return;
        }

        // スキャン詳細設定リストダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // item is the tapped index into entries and is also used to index entryValues, so each
        // label array and its value array must be the same length and in the same order.
        builder.setSingleChoiceItems(entries, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The value is parsed before the row is checked, so every value array, the type
                // one included, must hold integer strings or this throws. The type branch then
                // stores item, not value.
                int value = Integer.parseInt(entryValues[item]);
                // A type change keeps the current data subclass and only sets its type field to
                // the tapped index before saving.
                if (position == TYPE) {
                    if (type == ScanState.STEP_SCAN) {
                        // ステップスキャンのスキャン詳細設定値を永続化
                        final SettingStepScanData stepScanData = (SettingStepScanData) scanData;
                        stepScanData.type = item;
                        SettingUtils.saveScanData(getActivity(), stepScanData);
                    } else if (type == ScanState.AUTO_SCAN) {
                        // 自動スキャンのスキャン詳細設定値を永続化
                        final SettingAutoScanData autoScanData = (SettingAutoScanData) scanData;
                        autoScanData.type = item;
                        SettingUtils.saveScanData(getActivity(), autoScanData);
                    } else if (type == ScanState.CURSOR_SCAN) {
                        // カーソルスキャンのスキャン詳細設定値を永続化
                        final SettingCursolScanData cursolScanData = (SettingCursolScanData) scanData;
                        cursolScanData.type = item;
                        SettingUtils.saveScanData(getActivity(), cursolScanData);
                    } else if (type == ScanState.NONE_SCAN) {
                        // 無操作スキャンのスキャン詳細設定値を永続化
                        final SettingNoneScanData noneScanData = (SettingNoneScanData) scanData;
                        noneScanData.type = item;
                        SettingUtils.saveScanData(getActivity(), noneScanData);
                    }
                    // スキャンダイアログ詳細変更配置要求
                    FragmentActivity activity = getActivity();
                    // The detail pane is replaced with a fresh SettingScanFragment so the list is
                    // rebuilt for the new mode. The tapped row's detail text is not updated on
                    // this path.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.setting_menu_itemdetail, new SettingScanFragment())
                            .commit();
                } else {
                    // スキャン詳細設定設定値を永続化
                    boolean flag = true;
                    // flag records whether the position maps to a stored field. An unmapped
                    // position returns before saving and without reaching dialog.cancel, so the
                    // dialog stays open.
                    if (type == ScanState.STEP_SCAN) {
                        // ステップスキャンのスキャン詳細設定値を永続化
                        final SettingStepScanData stepScanData = (SettingStepScanData) scanData;
                        switch (position) {
                        case STEP_COMMIT:
                            stepScanData.commitTime = value;
                            break;
                        case STEP_BACKSCAN:
                            stepScanData.backscanCount = value;
                            break;
                        default :
                            flag = false;
                            break;
                        }
                        if (flag) {
                            SettingUtils.saveScanData(getActivity(), stepScanData);
                            // The row shows the tapped label, so the list reflects the new value
                            // without reloading the saved data.
                            listData.detail = entries[item];
                        } else {
                            return;
                        }
                    } else if (type == ScanState.AUTO_SCAN) {
                        // 自動スキャンのスキャン詳細設定値を永続化
                        final SettingAutoScanData autoScanData = (SettingAutoScanData) scanData;
                        switch (position) {
                        case AUTO_INTERVAL:
                            autoScanData.intervalTime = value;
                            break;
                        case AUTO_BACKSCAN:
                            autoScanData.backscanCount = value;
                            break;
                        default :
                            flag = false;
                            break;
                        }
                        if (flag) {
                            SettingUtils.saveScanData(getActivity(), autoScanData);
                            listData.detail = entries[item];
                        } else {
                            return;
                        }
                    } else if (type == ScanState.CURSOR_SCAN) {
                        // カーソルスキャンのスキャン詳細設定値を永続化
                        final SettingCursolScanData cursolScanData = (SettingCursolScanData) scanData;
                        switch (position) {
                        case CURSOL_COMMIT:
                            cursolScanData.commitTime = value;
                            // Cursor mode saves inside its only handled case. Its default returns
                            // before the adapter refresh.
                            SettingUtils.saveScanData(getActivity(), cursolScanData);
                            listData.detail = entries[item];
                            break;
                        default :
                            return;
                        }
                    }
                    // 設定画面ダイアログ内のリストを再設定する
                    SettingScanFragmentListAdapter listAdapter = (SettingScanFragmentListAdapter) getListAdapter();
                    // Redraws the rows from the mutated listData. The cast requires the adapter to
                    // be a SettingScanFragmentListAdapter.
                    listAdapter.notifyDataSetChanged();
                }

                // One tap both saves and closes the dialog. The early returns above skip this line
                // and leave the dialog open.
                dialog.cancel();
            }
        });
        // The button only closes the dialog. Nothing is saved through it, since values are saved
        // on each tap.
        builder.setPositiveButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
