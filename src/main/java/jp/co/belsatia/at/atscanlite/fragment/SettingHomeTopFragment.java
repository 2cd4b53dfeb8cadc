/*
 * Builds the top page of the home settings as five rows: the number of saved home icons, the day
 * and time toggles, a weather summary and the theme title. The values come from DatabaseManager
 * and from SettingUtils.getHomeData. The rows go into a SettingHomeTopListAdapter set on a new
 * SettingHomeTopListFragment, which the activity's fragment manager places into this layout's list
 * container.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeTopListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingHomeTopListFragment;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ThemeUtils;

public class SettingHomeTopFragment extends Fragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_setting_home_top, container, false );

		final SettingHomeTopListFragment list = new SettingHomeTopListFragment();
		ArrayList<SettingListData> array = new ArrayList<SettingListData>();

		// Only the size of the saved layout is used. For example, 5 saved icons fill
		// set_home_top_num with 5.
		ArrayList<HomeIconData> saveList = DatabaseManager.getInstance( getActivity() ).getHomeIconLayoutList();

		// コンテンツ数
		array.add( new SettingListData( getString( R.string.set_home_top_content ), getString(
				R.string.set_home_top_num, saveList.size() ), null ) );

		SettingHomeData data = SettingUtils.getHomeData( getActivity() );

		// 日付
		array.add( new SettingListData( getString( R.string.set_home_top_day ), null, new Boolean( data.visibleDay ) ) );

		// 時刻
		array.add( new SettingListData( getString( R.string.set_home_top_time ), null, new Boolean( data.visibleTime ) ) );

		// 天気表示
		String detail = getString( R.string.set_home_top_weather_nostatus );

		// Both flags set gives the combined text, one flag gives that flag's text, and neither
		// keeps the nostatus default.
		if ( data.visibleWeather || data.visibleTemplature ) {
			// どちらかが選択されている
			if ( data.visibleWeather && data.visibleTemplature ) {
				// 両方
				detail = getString( R.string.set_home_top_weather_status_w_t );
			} else if ( data.visibleWeather ) {
				// 天気
				detail = getString( R.string.set_home_top_weather_status_w );
			} else if ( data.visibleTemplature ) {
				// 気温
				detail = getString( R.string.set_home_top_weather_status_t );
			}
		}

		array.add( new SettingListData( getString( R.string.set_home_top_weather ), detail, null ) );

		// テーマ
		array.add( new SettingListData( getString( R.string.set_home_top_theme ), ThemeUtils.getThemeTitle(
				getActivity(), data.theme ), null ) );

		SettingHomeTopListAdapter adapter = new SettingHomeTopListAdapter( getActivity(),
				R.layout.fragment_setting_home_top_list_adapter, array );
		list.setListAdapter( adapter );

		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The list is placed with the activity's fragment manager into the container id from this
		// layout, and this runs on every onCreateView.
		fm.beginTransaction().replace( R.id.fragment_setting_home_top_list_layout, list ).commit();

		return view;
	}
}
