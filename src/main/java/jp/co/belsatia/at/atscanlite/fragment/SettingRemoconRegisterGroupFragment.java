/*
 * Shows the remocon groups for one remocon type in a list, lets the user add, rename or delete a
 * group, and opens the command screen for a tapped group. onCreateView reads the type, MAC address
 * and child ID from the arguments. It then loads the groups with their command counts and hands an
 * adapter to a child list fragment, which reports taps back through onItemSelected and
 * onLongItemSelected. mRemoconGroupList is the shared state: the add dialog appends to it, the
 * rename dialog edits its entries in place, and the tap handlers read from it by row position.
 * Each change writes the database before the adapter is touched, so the list only redraws after
 * the stored data has changed.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingRemoconRegisterGroupListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingRemoconRegisterGroupListFragment;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;

/**
 *  Fragment リモコン登録画面(グループ登録)
 */

public class SettingRemoconRegisterGroupFragment extends Fragment implements
		SettingRemoconRegisterGroupListFragment.OnClickListener {

    /* リモコンの種類 */
    private int mRemoconType;
    /* リモコン使用するためのMACアドレス */
    private String mMacAdress;
    /* リモコン使用する赤外線機器の子機ID */
    private int mChildId;
    /* リモコン種類の引数キー */
    public static final String REMOCON_TYPE_KEY = "remocon_type";
    /* MACアドレスの引数キー */
    public static final String MAC_ADRESS_KEY = "mac_adress";
    /* 子機IDの引数キー */
    public static final String CHILD_ID_KEY = "child_id";
    /* グループリストフラグメント */
    private SettingRemoconRegisterGroupListFragment groupListFragment;
    /**
     * Replaced with a new adapter over mRemoconGroupList after an add or a rename. A delete
     * instead removes the row from this adapter and notifies it.
     */
    SettingRemoconRegisterGroupListAdapter mRemoconGroupAdapter;
    /**
     * Filled once in onCreateView from the database. The tap handlers use the row position they
     * receive as an index into this list.
     */
    ArrayList<RemoconGroupData> mRemoconGroupList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no arguments the screen falls back to the iRemocon list. The child ID
        // becomes -1 and the MAC address stays null.
        if (getArguments() != null) {
            // A missing type defaults to 0. Any value other than SMART_REMOCON takes the iRemocon
            // branch below.
            mRemoconType = getArguments().getInt(REMOCON_TYPE_KEY, 0);
            mMacAdress = getArguments().getString(MAC_ADRESS_KEY);
            // Bundle.getInt returns 0 when the key is absent, so a child ID of -1 only comes from
            // the no-arguments branch.
            mChildId = getArguments().getInt(CHILD_ID_KEY);

        } else {
            mRemoconType = 0;
            mChildId = -1;
        }
        View view = inflater.inflate(
                R.layout.fragment_setting_remocon_group_register, container,
                false);

        // リモコングループ登録リストフラグメント作成
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Passing this makes this fragment the list's click listener, which is how taps reach
        // onItemSelected and onLongItemSelected.
        groupListFragment = new SettingRemoconRegisterGroupListFragment(this);
        // The activity's fragment manager is used, so the list fragment is placed in the activity
        // rather than as a child of this fragment.
        ft.replace(R.id.fragment_setting_remocon_group_register_list_laytou,
                groupListFragment).commit();

        // Only the smart remocon filters groups by MAC address. Every other type value shows all
        // iRemocon groups, whatever MAC they belong to.
        if (mRemoconType == RemoconConst.SMART_REMOCON) {
            // SmartRemocon用
            TextView title = (TextView) view
                    .findViewById(R.id.fragment_setting_remocon_group_register_title);
            title.setText(getString(R.string.set_remocon_register_group_list_smartremocon_title));

            // DBからグループを取得
            mRemoconGroupList = DatabaseManager.getInstance(getActivity())
                    .getRemoconGroupList(1, mMacAdress);

            // グループに登録されているコマンド数を取得
            for (RemoconGroupData group : mRemoconGroupList) {
                // Runs one query per group and keeps only the size of the returned list.
                // group.commandCount therefore reflects the commands stored when the screen was
                // built.
                ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(getActivity()).getRemoconCommandListWithGroup(group.id);
                group.commandCount = commandList.size();
            }

            // グループリストのアダプタを作成してセット
            mRemoconGroupAdapter = new SettingRemoconRegisterGroupListAdapter(
                    getActivity(),
                    R.layout.fragment_setting_remocon_group_list_adapter,
                    mRemoconGroupList);

            // The adapter is handed to the list fragment created above; the rows come straight
            // from mRemoconGroupList.
            groupListFragment.setListAdapter(mRemoconGroupAdapter);

        } else {

            TextView title = (TextView) view
                    .findViewById(R.id.fragment_setting_remocon_group_register_title);
            title.setText(getString(R.string.set_remocon_register_group_list_iremocon_title));

            // DBからグループを取得
            mRemoconGroupList = DatabaseManager.getInstance(getActivity())
                    .getRemoconGroupListWithType(RemoconConst.IREMOCON);

            // グループに登録されているコマンド数を取得
            for (RemoconGroupData group : mRemoconGroupList) {
                // Same per-group command count as in the smart branch, here for every iRemocon
                // group.
                ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(getActivity()).getRemoconCommandListWithGroup(group.id);
                group.commandCount = commandList.size();
            }

            // グループリストのアダプタを作成
            mRemoconGroupAdapter = new SettingRemoconRegisterGroupListAdapter(
                    getActivity(),
                    R.layout.fragment_setting_remocon_group_list_adapter,
                    mRemoconGroupList);

            groupListFragment.setListAdapter(mRemoconGroupAdapter);
        }



        // グループ追加処理
        Button addButton = (Button) view
                .findViewById(R.id.fragment_setting_remocon_group_register_add_button);
        // The add button only opens the dialog; the free-version limit is checked inside
        // dialogAddGroup.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ダイアログ表示
                dialogAddGroup();

            }
        });

        return view;
    }

    // 登録データ追加ダイアログ
    public void dialogAddGroup() {

        // 有料版か無料版か判定して無料版の場合は制限をかける
        if (!AtScanUtils.isCharge(getActivity())) {
            // The free-version limit counts groups of the current type across all MAC addresses.
            // For example, one smart group under any MAC blocks adding another under a different
            // MAC.
            ArrayList<RemoconGroupData> groupList = DatabaseManager.getInstance(getActivity()).getRemoconGroupListWithType(mRemoconType);

            // A null result counts as being at the limit. With 0 groups the dialog opens; with 1
            // or more, the toast shows and the method returns before any dialog is built.
            if (groupList == null || groupList.size() >= 1) {
                // 制限に引っ掛かった場合にトーストを表示して処理終了
                Toast.makeText(getActivity(), getActivity().getString(R.string.set_remocon_register_group_list_max_content), Toast.LENGTH_LONG).show();
                return;
            }
        }



        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the AlertDialog hosts it through setView.
        final View addView = inflater.inflate(
                R.layout.dailog_setting_edittext, null);
        new AlertDialog.Builder(getActivity())
                .setTitle(
                        getString(R.string.set_remocon_register_group_dialog_edit_title))
                .setView(addView)
                .setPositiveButton(
                        getString(R.string.setting_dialog_register),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // ダイアログで入力した値を取得
                                EditText nameEditText = (EditText) addView
                                        .findViewById(R.id.dialog_setting_edittext);

                                // On an empty name, checkEmptyDailog shows its own alert and
                                // nothing is written. The add dialog still closes, so the user has
                                // to open it again.
                                if (checkEmptyDailog(
                                        nameEditText.getText().toString(),
                                        getString(R.string.set_remocon_register_group_dialog_add_title),
                                        getString(R.string.set_remocon_register_group_dialog_add_empty))) {

                                    // 空欄でない場合にはDBに登録処理を行う
                                    RemoconGroupData group = new RemoconGroupData(-1, mRemoconType, mMacAdress, mChildId,
                                            nameEditText.getText().toString(), RemoconConst.REMOCON_ICON_DEFALUT, null, null);
                                    // The new row is built with id -1 and with this screen's type,
                                    // MAC and child ID. On success the newest stored row is read
                                    // back with getRemoconGroupLately, so the list receives the
                                    // stored record rather than the object built here.
                                    if (DatabaseManager.getInstance(getActivity())
                                            .insertRemoconGroup(group)) {

                                        // 登録に成功したらグループリストの最後に追加してアダプタを再設定
                                        group = DatabaseManager.getInstance(getActivity()).getRemoconGroupLately();
                                        // If the read-back returns null, nothing is appended even
                                        // though the insert succeeded. The new group then appears
                                        // only when the screen is built again.
                                        if (group != null)
                                        {
                                            mRemoconGroupList.add(group);
                                            // A fresh adapter over the same list is set instead of
                                            // notifying the old one, which makes the list redraw
                                            // with the appended group.
                                            mRemoconGroupAdapter = new SettingRemoconRegisterGroupListAdapter(getActivity(),
                                                    R.layout.fragment_setting_remocon_group_list_adapter,
                                                    mRemoconGroupList);
                                            groupListFragment.setListAdapter(mRemoconGroupAdapter);
                                        }



                                    }

                                }
                            }
                        })
                .setNegativeButton(getString(R.string.setting_dialog_stop),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // 何もしない
                            }
                        })
                .create()
                .show();
    }

    // 登録データ更新ダイアログ
    public void dialogUpdateGroup(final RemoconGroupData group) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates its own dialog view, so text typed in an earlier dialog is never
        // carried over.
        final View addView = inflater.inflate(
                R.layout.dailog_setting_edittext, null);

        // 現在登録されているグループ名をダイアログボックスに設定
        EditText nameEditText = (EditText) addView
                .findViewById(R.id.dialog_setting_edittext);
        // The field starts with the current name, so pressing the register button without typing
        // keeps the name.
        nameEditText.setText(group.name);
        new AlertDialog.Builder(getActivity())
                .setTitle(
                        getString(R.string.set_remocon_register_group_dialog_edit_title))
                .setView(addView)
                .setPositiveButton(
                        getString(R.string.set_remocon_register_group_dialog_edit_register),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // ダイアログで入力した値を取得
                                EditText nameEditText = (EditText) addView
                                        .findViewById(R.id.dialog_setting_edittext);
                                // Only a non-empty name goes on. The group passed in is the object
                                // held in mRemoconGroupList, so setting its name also changes the
                                // entry the new adapter shows.
                                if (checkEmptyDailog(
                                        nameEditText.getText().toString(),
                                        getString(R.string.set_remocon_register_group_dialog_edit_title),
                                        getString(R.string.set_remocon_register_group_dialog_edit_empty))) {

                                    // グループの情報を更新する、
                                    group.name = nameEditText.getText().toString();

                                    // ホーム画面リモコン更新
                                    HomeLayoutUpdateUtils.remoconGroupUpdate(getActivity(), group);
                                    // The home screen is updated from the renamed object first;
                                    // the database row is written afterwards.
                                    DatabaseManager.getInstance(getActivity())
                                            .updateRemoconGroup(group);


                                    // UIを更新
                                    mRemoconGroupAdapter = new SettingRemoconRegisterGroupListAdapter(getActivity(),
                                            R.layout.fragment_setting_remocon_group_list_adapter,
                                            mRemoconGroupList);
                                    // The list is redrawn by setting a new adapter over the same,
                                    // already edited list.
                                    groupListFragment.setListAdapter(mRemoconGroupAdapter);

                                }
                            }
                        })
                .setNeutralButton(
                        getActivity().getString(R.string.set_memo_dialog_edit_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Delete does not act at once; it opens a second confirmation
                                // dialog for the same group.
                                deleteConfirmDailog(group);
                            }
                        })
                .setNegativeButton(getString(R.string.setting_dialog_stop),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // 何もしない
                            }
                        })
                .create()
                .show();
    }


    private void deleteConfirmDailog(final RemoconGroupData data){
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View deleteView = inflater.inflate(
                R.layout.dailog_setting_text, null);

        // 削除確認メッセージ文を設定
        TextView detail = (TextView) deleteView
                .findViewById(R.id.dialog_setting_text);
        // The confirmation text is a format string filled with the group's name.
        detail.setText(getString(
                R.string.set_remocon_register_group_dialog_delete_confirm_detail,
                data.name));

        new AlertDialog.Builder(getActivity())
                .setTitle(
                        getString(R.string.set_remocon_register_group_dialog_delete_confirm_title))
                .setView(deleteView)
                .setNegativeButton(getActivity().getString(R.string.setting_dialog_stop),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // 何もしない
                            }
                        })
                .setPositiveButton(
                        getActivity().getString(R.string.set_memo_dialog_delete_confirm_ok),
                        new DialogInterface.OnClickListener() {


                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The home-screen entries for the group are handled first, while
                                // its id still has rows in the database.
                                HomeLayoutUpdateUtils.remoconGroupDelete(getActivity(), data.id, true);

                                // グループに登録されているコマンドを取得
                                ArrayList<RemoconCommandData> commandList = DatabaseManager.getInstance(getActivity().getApplicationContext()).getRemoconCommandListWithGroup(data.id);

                                // The commands must be read before deleteRemoconCommandWithGroup
                                // runs. After that call the group returns no commands, so the
                                // per-command macro cleanup would find nothing to remove.
                                for (RemoconCommandData commandData : commandList) {
                                    // 対応するマクロがあれば削除
                                    DatabaseManager.getInstance(getActivity().getApplicationContext()).deleteMacroCommandWithRemoconCommand(commandData.id);
                                }

                                // リモコンコマンド削除
                                DatabaseManager.getInstance(getActivity()).deleteRemoconCommandWithGroup(data.id);
                                // リモコングループ削除
                                DatabaseManager.getInstance(getActivity()).deleteRemoconGroup(data.id);

                                // ホーム画面のリモコンコマンド紐付けグループを更新
                                HomeLayoutUpdateUtils.remoconCommandReleativeGroupDelete(getActivity());

                                // ホーム画面のリモコンコマンド紐付けマクロを更新
                                HomeLayoutUpdateUtils.remoconCommandReleativeMacroDelete(getActivity());

                                // UIの更新
                                mRemoconGroupAdapter.remove(data);
                                // The deleted row is removed from the adapter and the list redraws
                                // without reloading from the database.
                                mRemoconGroupAdapter.notifyDataSetChanged();

                            }
                        })
                .create()
                .show();

    }

    @Override
    public void onItemSelected(int id) {
        FragmentActivity activity = getActivity();

        Bundle bundle = new Bundle();
        // id is a list position, not a database ID. REMOCON_ID_KEY carries the group's database ID.
        bundle.putInt(SettingRemoconRegisterCommandFragment.REMOCON_TYPE_KEY, mRemoconGroupList.get(id).type);
        bundle.putInt(SettingRemoconRegisterCommandFragment.REMOCON_ID_KEY, mRemoconGroupList.get(id).id);
        bundle.putString(SettingRemoconRegisterCommandFragment.MAC_ADRESS_KEY, mRemoconGroupList.get(id).macAdress);
        SettingRemoconRegisterCommandFragment fragment = new SettingRemoconRegisterCommandFragment();
        fragment.setArguments(bundle);

        // The command screen replaces the detail container and is added to the back stack, so Back
        // returns to this group list.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_menu_itemdetail, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onLongItemSelected(int id) {

        // id is the row position. The group object itself is handed to the dialog so it can be
        // edited in place.
        RemoconGroupData group = mRemoconGroupList.get(id);

        dialogUpdateGroup(group);

    }

    // ダイアログで空欄チェック
    private boolean checkEmptyDailog(String emptyCheck, String title,
                                     String detail) {

        // Returns true only for non-empty input. Otherwise it shows an alert with the given title
        // and detail and returns false, and the callers then skip their database writes.
        if (!ValidUtils.isEmpty(emptyCheck)) {
            return true;

        } else {
            // 空欄の場合はアラートを表示して処理終了
            Dialog dialog = DialogUtils
                    .createSettingTextDailog(getActivity(), title,
                            detail);
            dialog.show();
        }

        return false;
    }
}
