/*
 * Drives remote registration from row clicks: choosing the remote type, searching for its address
 * and opening group registration for a device. mRemoconType, set through the constructor, decides
 * which branch each click takes. The search tasks report back through taskFinish, which reloads
 * stored settings from DatabaseManager into the adapter. For the smart type that callback rebuilds
 * the whole list, and the per-device rows it adds are what the last click branch reads. A type
 * change from the dialog saves the choice, updates the home layout and replaces this screen with a
 * new machine fragment.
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

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.SettingRemoconRegisterGroupFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingRemoconRegisterMachineFragment;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingRemoconRegisterMachineListAdapter;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * Device registration list. Row 0 switches the remote type and row 1 searches for an address. Rows
 * after that depend on the type: for iRemocon, row 2 opens group registration for the stored
 * setting. For the smart remocon, rows from index 2 onward are one per stored smart remote.
 */
public class SettingRemoconRegisterMachineListFragment extends ListFragment {

    /**
     * Compared with RemoconConst.IREMOCON and SMART_REMOCON, and also passed to the dialog as its
     * checked index; the no-argument constructor leaves it at 0.
     */
    private int mRemoconType;

    /**
     * Kept so a repeated address search click can close and cancel the running iRemocon search
     * first.
     */
    private RemoconTaskSearchAddress mTaskSearchAddress;
    /**
     * Holds the most recent smart address search task.
     */
    private SmartRemoconTaskSearchAddress mSmartTaskSearchAddress;

    /**
     * Row positions compared with the clicked position in onListItemClick.
     */
    private final int REMOCON_SELECT = 0;
    private final int REGISTER_SELECT = 1;
    private final int EDIT_SELECT = 2;

    public SettingRemoconRegisterMachineListFragment() {

    }

    public SettingRemoconRegisterMachineListFragment(int type) {

        mRemoconType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_remocon_register_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Rows 0 and 1 behave the same for both types; later rows are handled by the type-specific
        // branches below.
        if (position == REMOCON_SELECT) {
            showTypeDailog();
        } else if (position == REGISTER_SELECT) {
            if (mRemoconType == RemoconConst.IREMOCON) {
                // The previous search is closed and cancelled before a new one starts, so only one
                // iRemocon search is held at a time.
                if (mTaskSearchAddress != null) {
                    mTaskSearchAddress.close();
                    mTaskSearchAddress.cancel(true);
                    mTaskSearchAddress = null;
                }
                mTaskSearchAddress = new RemoconTaskSearchAddress(v.getContext(),
                        new RemoconTaskSearchAddress.RemoconTaskListener() {
                    @Override
                    public void taskFinish() {
                        // アドレスステータスを更新
                        SettingRemoconRegisterMachineListAdapter adapter = (SettingRemoconRegisterMachineListAdapter) getListAdapter();

                        // Only the detail text of row 1 is replaced with the stored address; the
                        // other rows keep their objects.
                        SettingListData data = adapter.getItem(REGISTER_SELECT);
                        RemoconSettingData remoconSettingData = DatabaseManager
                                .getInstance(getActivity())
                                .getRemoconSetting(RemoconConst.IREMOCON);
                        // With no stored iRemocon setting the address row shows an empty detail.
                        String ipAdress = "";
                        if (remoconSettingData != null) {
                            ipAdress = remoconSettingData.ipAddress;
                        }
                        data.detail = ipAdress;
                        adapter.notifyDataSetChanged();
                    }

                    // A failed search changes nothing, so the row keeps its previous address.
                    @Override
                    public void failFinish() {
                    }
                }, false, false);
                // Starts the search; the row changes only later, when the listener's taskFinish is
                // called.
                mTaskSearchAddress.execute();

            } else { // REMOCON_TYPE_SMART
                mSmartTaskSearchAddress = new SmartRemoconTaskSearchAddress(v.getContext(),
                        new SmartRemoconTaskSearchAddress.RemoconTaskListener() {
                            @Override
                            public void taskFinish() {

                                // Rebuilds every row: type row, address row, then one row per
                                // stored smart remote; with two stored devices the list has four
                                // rows and the devices sit at positions 2 and 3.
                                ArrayList<SettingListData> array = new ArrayList<SettingListData>();
                                SettingRemoconRegisterMachineListAdapter adapter = (SettingRemoconRegisterMachineListAdapter) getListAdapter();
                                // リモコン切替
                                SettingListData title = new SettingListData(
                                        getString(R.string.set_remocon_register_type),
                                        getString(R.string.set_remocon_register_type_smart), null);
                                array.add(title);

                                // アドレス再登録
                                RemoconSettingData remoconSettingData = DatabaseManager
                                        .getInstance(getActivity())
                                        .getRemoconSetting(RemoconConst.SMART_REMOCON);
                                String ipAdress = "";
                                if (remoconSettingData != null) {
                                    ipAdress = remoconSettingData.ipAddress;
                                }
                                SettingListData detail = new SettingListData(
                                        getString(R.string.set_remocon_register_smart_parent_add_button), ipAdress,
                                        null);
                                array.add(detail);

                                ArrayList<SmartRemoconSettingData> list = DatabaseManager.getInstance(getActivity())
                                        .getSmartRemoconSettingList();

                                for (SmartRemoconSettingData data : list) {
                                    // Each device row shows how many groups are stored for its MAC
                                    // address, formatted through set_remocon_register_num.
                                    ArrayList<RemoconGroupData> groupList = DatabaseManager.getInstance(getActivity())
                                            .getRemoconGroupList(1, data.macAdress);
                                    String groupCount = getActivity().getString(R.string.set_remocon_register_num,
                                            groupList.size());
                                    // The device data travels in the row's obj field; the smart
                                    // branch of onListItemClick casts it back.
                                    SettingListData child = new SettingListData(data.macAdress, groupCount, null, data);
                                    array.add(child);
                                }

                                // Clearing before addAll replaces the old rows instead of
                                // appending to them.
                                adapter.clear();
                                adapter.addAll(array);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void failFinish() {
                            }
                        }, false, false);
                mSmartTaskSearchAddress.execute();
            }
        } else if (position == EDIT_SELECT && mRemoconType == RemoconConst.IREMOCON) {
            // Editing is reached only for iRemocon. If no setting is stored, the click does nothing.
            RemoconSettingData remoconSettingData = DatabaseManager.getInstance(getActivity()).getRemoconSetting(RemoconConst.IREMOCON);

            if (remoconSettingData != null) {
                // リモコン番地登録画面に遷移
                FragmentActivity activity = getActivity();

                Bundle bundle = new Bundle();
                bundle.putInt(SettingRemoconRegisterGroupFragment.REMOCON_TYPE_KEY, mRemoconType);
                bundle.putString(SettingRemoconRegisterGroupFragment.MAC_ADRESS_KEY, remoconSettingData.macAddress);
                // iRemocon has no child row, so -1 is passed. The smart branch passes the row's own
                // id.
                bundle.putInt(SettingRemoconRegisterGroupFragment.CHILD_ID_KEY, -1);

                SettingRemoconRegisterGroupFragment fragment = new SettingRemoconRegisterGroupFragment();
                fragment.setArguments(bundle);

                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.setting_menu_itemdetail, fragment).addToBackStack(null).commit();
            }
        } else if (mRemoconType == RemoconConst.SMART_REMOCON) {
            // リモコン番地登録画面に遷移
            FragmentActivity activity = getActivity();

            // Reached for the smart remocon at any row other than 0 or 1. Such rows exist only after the
            // smart search has rebuilt the list, and each must hold a SmartRemoconSettingData in
            // obj.
            Bundle bundle = new Bundle();
            // For the smart type, position 2 also lands here, because the edit branch above
            // requires IREMOCON.
            SettingListData data = (SettingListData) getListAdapter().getItem(position);
            SmartRemoconSettingData smartRemoconData = (SmartRemoconSettingData) data.obj;
            bundle.putInt(SettingRemoconRegisterGroupFragment.REMOCON_TYPE_KEY, mRemoconType);
            bundle.putString(SettingRemoconRegisterGroupFragment.MAC_ADRESS_KEY, smartRemoconData.macAdress);
            // The device's own id identifies the child, unlike the -1 passed for iRemocon.
            bundle.putInt(SettingRemoconRegisterGroupFragment.CHILD_ID_KEY, smartRemoconData.id);

            SettingRemoconRegisterGroupFragment fragment = new SettingRemoconRegisterGroupFragment();
            fragment.setArguments(bundle);

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.setting_menu_itemdetail, fragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Two-choice dialog whose chosen index is saved as the new remote type; mRemoconType
     * preselects the current one.
     */
    public void showTypeDailog() {

        // Select Remocon
        CharSequence[] items = new String[] { getString(R.string.set_remocon_register_type_iremocon),
                getString(R.string.set_remocon_register_type_smart) };
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.set_remocon_register_type))
                .setSingleChoiceItems(items, mRemoconType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // ホーム画面にリモコン情報を反映
                        SettingRemoconRegisterData data = new SettingRemoconRegisterData(item);
                        SettingUtils.saveRemoconData(getActivity(), data);
                        // レイアウトアップデート
                        HomeLayoutUpdateUtils.changeRemocon(getActivity(), data.type, true);
                        // Closes the dialog before the fragment swap below.
                        dialog.cancel();

                        // 登録情報の再取得と、画面更新のためにフラグメントを再取得する
                        FragmentActivity activity = getActivity();

                        SettingRemoconRegisterMachineFragment smartListFragment = new SettingRemoconRegisterMachineFragment();
                        // Pops the top back-stack entry and flushes pending transactions, so the
                        // new machine fragment takes the place of the current screen rather than
                        // being stacked above it.
                        activity.getSupportFragmentManager().popBackStackImmediate();
                        activity.getSupportFragmentManager().executePendingTransactions();
                        // 画面遷移
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.setting_menu_itemdetail, smartListFragment).addToBackStack(null).commit();
                    }
                }).setPositiveButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without changing the type.
                        dialog.cancel();
                    }
                }).show();
    }
}
