/*
 * Handles taps in the general settings list, whose rows are addressed by the fixed positions
 * below. The return-time row opens a single-choice dialog built from two parallel string arrays,
 * one of labels and one of numeric values. Choosing an entry saves the value through SettingUtils,
 * copies the label into the row's detail text and closes the dialog. The guide row starts
 * UserGuideActivity with the settings guide type; other positions do nothing here.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.UserGuideActivity;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingGeneralListAdapter;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 一般リストフラグメント
 * 
 */
public class SettingGeneralListFragment extends ListFragment {
    /**
     * Row positions in the list; they must match the order of rows in the adapter, because clicks
     * and getItem use these numbers directly.
     */
    public static final int AUTH_SLEEP_SELECT = 0;
    public static final int EFFECT_SOUND_SELECT = 1;
    public static final int TOP_BACK_TIME = 2;
    public static final int SPEECH_TXT = 3;
    public static final int GUIDE = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_general_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(position == TOP_BACK_TIME) {
            String[] names = getResources().getStringArray(R.array.entry_set_general_top_back_time);
            String[] items = getResources().getStringArray(R.array.entry_set_general_top_back_time_values);
            // The loop picks the index whose value equals the saved topBackTime. If none matches,
            // index 0 stays preselected; if several match, the last one wins. For example, values
            // {"30","60"} with a saved 60 give index 1.
            int defaultValue = 0;
            //設定値に該当するインデックスを取得
            final SettingGeneralData data = SettingUtils.getGeneralData(getActivity());
            for(int i = 0; i < items.length; i++){
               if(data.topBackTime == Integer.parseInt(items[i])){
                 defaultValue = i;
               }
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.set_general_top_back_time_dialog_title))
                    .setSingleChoiceItems(names, defaultValue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The value is parsed at the same index as the tapped label, so both
                            // arrays need equal length and matching order. A non-numeric value
                            // throws NumberFormatException.
                            data.topBackTime = Integer.parseInt(items[item]);
                            SettingUtils.saveGeneralData(getActivity(), data);
                            SettingGeneralListAdapter adapter = (SettingGeneralListAdapter) getListAdapter();
                            // This local shadows the saved settings object, so from here on data
                            // means the list row.
                            SettingListData data = adapter.getItem(TOP_BACK_TIME);
                            data.detail = names[item];
                            adapter.notifyDataSetChanged();
                            // Cancelling right after saving makes a single tap both choose and
                            // dismiss.
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
        if(position == GUIDE) {
            Intent intent = new Intent(getActivity(), UserGuideActivity.class);
            intent.putExtra(UserGuideActivity.EXTRA_GUIDE_TYPE, UserGuideActivity.GUIDE_TYPE_SETTING_TOTAL);
            startActivity(intent);
        }
    }

}
