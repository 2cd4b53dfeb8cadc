/*
 * Shows the settings menu by placing a SettingMenuListFragment into the layout's menu container
 * each time the view is created, and forwards selection requests to that list fragment through
 * select.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingMenuListFragment;

public class SettingMenuFragment extends Fragment {

	private SettingMenuListFragment fragmentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_menu,
				container, false);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		fragmentList = new SettingMenuListFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_setting_menu_layout, fragmentList).commit();

		return view;
	}
	
	/**
	 * Forwards the selection index to the list fragment; a call before onCreateView has run finds
	 * fragmentList null and does nothing.
	 */
	public void select(int select) {
		if (fragmentList != null) {
			fragmentList.select(select);
		}
	}
}
