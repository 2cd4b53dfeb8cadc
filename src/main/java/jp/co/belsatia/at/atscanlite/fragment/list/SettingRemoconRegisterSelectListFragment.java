/*
 * Two-row menu for remote registration: row 0 opens the machine registration screen and row 1
 * opens macro registration with the remote type in its arguments. Each choice replaces the
 * setting_menu_itemdetail container and adds the transaction to the back stack, so Back returns
 * here.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.SettingMacroRegisterFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingRemoconRegisterMachineFragment;

public class SettingRemoconRegisterSelectListFragment extends ListFragment {
    /**
     * Set through the constructor and 0 with the no-argument one; only the macro screen receives
     * it.
     */
    private int mRemoconType;

    /**
     * Row positions matched against the clicked position.
     */
    private final int REMOCON_SELECT = 0;
    private final int MACRO_SELECT = 1;

    public SettingRemoconRegisterSelectListFragment() {
    }

    public SettingRemoconRegisterSelectListFragment(int remoconType) {
        mRemoconType = remoconType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_remocon_select_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        if (position == REMOCON_SELECT) {
            // 機器登録フラグメントに遷移
            FragmentActivity activity = getActivity();
            // The machine screen is created without arguments, so the remote type is not passed to
            // it.
            SettingRemoconRegisterMachineFragment smartListFragment = new SettingRemoconRegisterMachineFragment();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_menu_itemdetail, smartListFragment).addToBackStack(null).commit();
        }
        // Separate if, but the two positions differ, so at most one screen opens; any other
        // position does nothing.
        if (position == MACRO_SELECT) {
            // マクロ登録フラグメントに遷移
            FragmentActivity activity = getActivity();

            Bundle bundle = new Bundle();
            // The macro screen reads the type from its arguments under REMOCON_TYPE_KEY.
            bundle.putInt(SettingMacroRegisterFragment.REMOCON_TYPE_KEY, mRemoconType);
            SettingMacroRegisterFragment fragment = new SettingMacroRegisterFragment();
            fragment.setArguments(bundle);

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.setting_menu_itemdetail, fragment)
                    .addToBackStack(null).commit();
        }
    }
}
