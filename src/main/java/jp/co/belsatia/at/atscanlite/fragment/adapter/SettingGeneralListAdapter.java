/*
 * Shows general settings as rows with a title, a detail and, where the item's check is not null, a
 * check box. Toggling a box stores the new value in the item, reads the general settings through
 * SettingUtils, writes the value into the field picked by the row position, and saves them at
 * once. Rows are recycled, so each call rebinds every view, including the box's visibility and its
 * listener.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingGeneralListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingGeneralData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SettingGeneralListAdapter extends ArrayAdapter<SettingListData> {

    /** items */
    private ArrayList<SettingListData> mItems;

    /** inflater */
    private LayoutInflater mInflater;

    /**
     * コンストラクタ
     * 
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public SettingGeneralListAdapter(Context context, int textViewResourceId, ArrayList<SettingListData> objects) {
        super(context, textViewResourceId, objects);

        // 入れ物確保
        mItems = objects;
        // インフレータ取得
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // view設定
        View view = convertView;
        if (view == null) {

            // inflate
            view = mInflater.inflate(R.layout.fragment_setting_general_list_adapter, null);
        }

        // データ取得
        final SettingListData item = mItems.get(position);
        if (item != null) {

            // title
            TextView textView = (TextView) view.findViewById(R.id.fragment_setting_general_list_title);
            if (textView != null) {
                textView.setText(item.title);
            }

            // detail
            textView = (TextView) view.findViewById(R.id.fragment_setting_general_list_detial);
            if (textView != null) {
                textView.setText(item.detail);
            }

            // check box
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.fragment_setting_general_list_check);
            // The listener is attached before the initial setChecked below. When a recycled box
            // holds a different state, setChecked therefore fires this row's listener, which
            // writes the same value back to the item and saves the settings once.
            if (checkBox != null) {

                // item.check is a Boolean used in three ways: null means the row has no box, and
                // true or false is the box's state.
                if (item.check == null) {
                    // checkがnullのアイテムはチェックボックスを表示しない
                    checkBox.setVisibility(View.GONE);

                } else {
                    // A recycled row may come from a plain row that hid its box.
                    checkBox.setVisibility(View.VISIBLE);
                    // click listener
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The item is updated first, so a later rebind of this row shows the
                            // same state and the switch below reads the new value.
                            item.check = new Boolean(isChecked);

                            // pos別データ保存
                            SettingGeneralData save = SettingUtils.getGeneralData(getContext());
                            // The row position picks the setting. Any other position, the back
                            // time included, changes only the item, and the stored data is saved
                            // back as it was read.
                            switch (position) {
                            // Each case constant is a row position from
                            // SettingGeneralListFragment, so this mapping holds only while that
                            // fragment builds the list in the matching order.
                            case SettingGeneralListFragment.AUTH_SLEEP_SELECT:
                                // 画面自動スリープ
                                save.autoSleep = item.check;
                                break;
                            case SettingGeneralListFragment.EFFECT_SOUND_SELECT:
                                // サウンドエフェクト
                                save.soundEffect = item.check;
                                break;
                            case SettingGeneralListFragment.SPEECH_TXT:
                                // スキャン内容の音声読み上げ
                                save.speechTxt = item.check;
                                break;
                            }

                            // Every toggle costs one read and one write through SettingUtils, with
                            // getContext() giving the adapter's own context.
                            SettingUtils.saveGeneralData(getContext(), save);
                        }
                    });

                    // 初期値セット
                    checkBox.setChecked(item.check);
                }
            }
        }

        return view;
    }
}
