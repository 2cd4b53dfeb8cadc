/*
 * Builds the weather settings page as three rows: the display address, a weather toggle and a
 * temperature toggle, read from SettingUtils.getHomeData. The rows go into a
 * SettingHomeWeatherListAdapter on a new SettingHomeWeatherListFragment, which the activity's
 * fragment manager places into this layout's list container. Both objects are kept in fields and
 * are replaced each time onCreateView runs.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeWeatherListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingHomeWeatherListFragment;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.model.SettingListData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

public class SettingHomeWeatherFragment extends Fragment {

	private SettingHomeWeatherListFragment list;

	private SettingHomeWeatherListAdapter adapter;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_setting_home_weather, container, false );

		list = new SettingHomeWeatherListFragment();

		ArrayList<SettingListData> array = new ArrayList<SettingListData>();

		SettingHomeData data = SettingUtils.getHomeData( getActivity() );

		// 表示住所
		String address = null;

		// A null or empty saved address is shown as the no-data string instead of a blank row.
		if ( null != data.address && !"".equals( data.address ) ) {
			address = data.address;
		} else {
			address = getString( R.string.set_home_weather_view_address_no_data );
		}

		array.add( new SettingListData( getString( R.string.set_home_weather_view_address ), address, null ) );

		// 天気
		array.add( new SettingListData( getString( R.string.set_home_weather_weather ), null, new Boolean(
				data.visibleWeather ) ) );

		// 気温
		array.add( new SettingListData( getString( R.string.set_home_weather_templature ), null, new Boolean(
				data.visibleTemplature ) ) );

		adapter = new SettingHomeWeatherListAdapter( getActivity(), R.layout.fragment_setting_home_weather_list_adapter,
				array );
		list.setListAdapter( adapter );

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The transaction uses the activity's fragment manager rather than a child manager, and it
		// targets the container id from this layout.
		ft.replace( R.id.fragment_setting_home_weather_list_layout, list ).commit();
		return view;
	}
}
