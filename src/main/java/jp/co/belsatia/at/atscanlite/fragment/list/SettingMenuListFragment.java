/*
 * Shows the settings menu as a fixed list of ten rows in which one row carries a check mark, and
 * reports every row click to the hosting activity. onActivityCreated builds the rows and the
 * SettingMenuAdapter with row 0 checked. onAttach keeps the activity as the listener only when it
 * implements OnClickListener, and onDetach drops it again. onListItemClick and select both move
 * the mark by rewriting the check field of every row, so select must only be called once
 * onActivityCreated has installed the adapter.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.SettingState;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingMenuAdapter;
import jp.co.belsatia.at.atscanlite.model.SettingListData;

public class SettingMenuListFragment extends ListFragment {

    /**
     * Callback for the hosting activity; it receives the clicked row index for every row,
     * including the native setting row that does not move the check mark.
     */
    public interface OnClickListener {
        public void onItemSelected(int position);
    }

    /**
     * Stays null when the activity does not implement OnClickListener, and becomes null again
     * after detach, which is why each notification is guarded.
     */
    private OnClickListener mListener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // An activity without the interface still gets working check marks; only the click
        // notification is lost.
        if (activity instanceof OnClickListener) {
            mListener = (OnClickListener) activity;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_menu_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The native setting row opens another screen. Clicking it leaves the current check mark
        // where it is, but the listener is still notified.
        if (position != SettingState.NETIVE_SETTING) {
            // チェック状態をアップデート
            SettingMenuAdapter adapter = (SettingMenuAdapter) getListAdapter();
            // A checked row holds Boolean true and an unchecked row holds null, never false; for
            // example, clicking row 3 leaves check set only at index 3 and clears the previous
            // mark.
            for (int i = 0; i < adapter.getCount(); i++) {
                SettingListData data = adapter.getItem(i);
                if (i == position) {
                    data.check = new Boolean(true);
                } else {
                    data.check = null;
                }
            }
            // The row objects are changed in place, so the adapter has to be told to redraw or the
            // old mark stays visible.
            adapter.notifyDataSetChanged();
        }
        // クリックイベント通知
        if (mListener != null) {
            mListener.onItemSelected(position);
        }
    }

    /**
     * Fragmentの生成処理が終わった後に呼ばれる
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ListViewを作成する
        ArrayList<SettingListData> array = new ArrayList<SettingListData>();
        // The order of these adds fixes each row's index, which is what the listener receives and
        // what SettingState.NETIVE_SETTING is compared with; row 0 starts checked.
        array.add(new SettingListData(getString(R.string.setting_menu_top_layout), null, new Boolean(true)));
        array.add(new SettingListData(getString(R.string.setting_menu_message), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_memo), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_remote_controller), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_switch), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_scan), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_general), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_about_app), null, null));
        array.add(new SettingListData(getString(R.string.setting_menu_contact), null, null));
        // Last row, index 9.
        array.add(new SettingListData(getString(R.string.setting_menu_netive_setting), null, null));

        SettingMenuAdapter adapter = new SettingMenuAdapter(getActivity(), R.layout.fragment_setting_menu_adapter,
                array);
        setListAdapter(adapter);

    }

    /**
     * Same check update as a click, but without notifying the listener; an index outside 0 to 9
     * clears every mark, and a null adapter before onActivityCreated would fail on getCount.
     */
    public void select(int select) {
        // チェック状態をアップデート
        SettingMenuAdapter adapter = (SettingMenuAdapter) getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SettingListData data = adapter.getItem(i);
            if (i == select) {
                data.check = new Boolean(true);
            } else {
                data.check = null;
            }
        }
        adapter.notifyDataSetChanged();
    }

}
