/*
 * Handles taps in the home settings list at fixed positions. The content and weather rows replace
 * the setting_menu_itemdetail container with SettingHomeLayoutFragment or
 * SettingHomeWeatherFragment and add the change to the back stack, so Back returns to this list.
 * The theme row opens a dialog listing theme names; picking one stores its index as the theme in
 * SettingHomeData and shows its name as the row's detail. The day and time rows get no handling in
 * this method.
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
import jp.co.belsatia.at.atscanlite.fragment.SettingHomeLayoutFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingHomeWeatherFragment;
import jp.co.belsatia.at.atscanlite.fragment.adapter.DailogHomeThemeListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeTopListAdapter;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * Home Setting リストフラグメント
 * 
 */
public class SettingHomeTopListFragment extends ListFragment {
    /**
     * Row positions; they must match the order of rows held by the list adapter.
     */
    public static final int CONTENT_SELECT = 0;
    public static final int DAY_SELECT = 1;
    public static final int TIME_SELECT = 2;
    public static final int WEATHER_SELECT = 3;
    public static final int THEME_SELECT = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_home_top_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(position == CONTENT_SELECT) {
            FragmentActivity activity = getActivity();
            // Uses the hosting activity's fragment manager because the detail container belongs to
            // the activity layout, not to this fragment.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_menu_itemdetail, new SettingHomeLayoutFragment()).addToBackStack(null)
                    .commit();            
        }
        if(position == WEATHER_SELECT) {
            FragmentActivity activity = getActivity();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_menu_itemdetail, new SettingHomeWeatherFragment()).addToBackStack(null)
                    .commit();                        
        }
        if(position == THEME_SELECT) {
            //アダプタ生成
            ArrayList<SettingListData> items = new ArrayList<SettingListData>();            
            final String[] names = getResources().getStringArray(R.array.entry_set_home_setting_theme);
            for(int i = 0; i < names.length; i++) {
                // Each dialog row carries its own index as the last argument. The tapped position
                // is saved as the theme, so the third name, for example, is stored as 2; the
                // stored value is therefore an index into entry_set_home_setting_theme.
                items.add(new SettingListData(names[i], null, null, new Integer(i)));
            }
            DailogHomeThemeListAdapter homeThemeAdapter = new DailogHomeThemeListAdapter(getActivity(), R.layout.dailog_setting_home_theme_adapter, items);
            //ダイアログ生成
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.set_home_top_theme_dialog_title));
            builder.setAdapter(homeThemeAdapter, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      //システムへ保存
                      SettingHomeData homeData = SettingUtils.getHomeData(getActivity());
                      homeData.theme = which;
                      SettingUtils.saveHomeData(getActivity(), homeData);
                      //リスト更新
                      SettingHomeTopListAdapter adapter = (SettingHomeTopListAdapter) getListAdapter();
                      // Updates the row object held by the adapter and then notifies it; the new
                      // theme name appears without rebuilding the list.
                      SettingListData data = adapter.getItem(THEME_SELECT);
                      data.detail = names[which];
                      adapter.notifyDataSetChanged();
                  }
            });
            // With a null listener the neutral button only dismisses the dialog and saves nothing.
            builder.setNeutralButton(getString(R.string.setting_dialog_close), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
