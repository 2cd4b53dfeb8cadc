/*
 * Builds the memo settings screen. It loads every memo group, sets each group's memoCount to the
 * size of its memo list, wraps the groups in a SettingMemoListAdapter, and places a
 * SettingMemoListFragment holding that adapter into the layout's list container.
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
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingMemoListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingMemoListFragment;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;

public class SettingMemoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_memo,
				container, false);

		SettingMemoListFragment list = new SettingMemoListFragment();
		ArrayList<MemoGroupData> array = DatabaseManager.getInstance(getActivity()).getMemoGroupList();
		// Each group costs one memo list query; for example, 3 groups take 4 database reads in
		// total, counting the group list.
		for (MemoGroupData data: array) {
			data.memoCount = DatabaseManager.getInstance(getActivity()).getMemoList(data.id).size();
		}
		SettingMemoListAdapter adapter = new SettingMemoListAdapter(
				getActivity(), R.layout.fragment_setting_memo_list_adapter,
				array);
		// The adapter is attached before the list fragment is committed, so the fragment has its
		// rows as soon as it is shown.
		list.setListAdapter(adapter);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		fm.beginTransaction()
				.replace(R.id.fragment_setting_memo_list_layout, list)
				.commit();

		return view;
	}
}
