/*
 * Lists the macro groups with the number of commands in each, and lets the user add, rename and
 * delete groups or open one to edit its commands. onCreateView picks a title from the remote type,
 * puts a SettingMacroRegisterGroupListFragment into the layout and fills mMacroGroupList from the
 * database. Tapping a row opens SettingMacroRegisterCommandFragment for that group, and a long
 * press opens dialogUpdateGroup, whose delete button leads to deleteConfirmDailog. Both name
 * dialogs check the input through checkEmptyDailog before writing, and every add or rename
 * rebuilds the adapter over the shared mMacroGroupList.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingMacroRegisterGroupListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingMacroRegisterGroupListFragment;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;

public class SettingMacroRegisterFragment extends Fragment implements
		SettingMacroRegisterGroupListFragment.OnClickListener {
	/**
	 * Argument key for the remote type; the value is both used for the title and forwarded to the
	 * command fragment.
	 */
	public static final String REMOCON_TYPE_KEY = "remocon_type";

	private int mRemoconType;
	private String mRemoconName;

	private SettingMacroRegisterGroupListFragment mGroupListFragment;
	private SettingMacroRegisterGroupListAdapter mMacroGroupAdapter;

	private ArrayList<MacroGroupData> mMacroGroupList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments the type falls back to 0.
		if (getArguments() != null) {
			mRemoconType = getArguments().getInt(REMOCON_TYPE_KEY, 0);
		} else {
			mRemoconType = 0;
		}
		// iRemocon selects one title. Any other value selects the other.
		if (mRemoconType == RemoconConst.IREMOCON) {
			mRemoconName = getString(R.string.set_remocon_register_type_iremocon);
		} else {
			mRemoconName = getString(R.string.set_remocon_register_type_smart);
		}
		View view = inflater.inflate(
				R.layout.fragment_setting_macro_group_register, container,
				false);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The list fragment gets this fragment as its listener, so row taps come back to
		// onItemSelected and onLongItemSelected.
		mGroupListFragment = new SettingMacroRegisterGroupListFragment(this);
		ft.replace(R.id.fragment_setting_macro_group_register_list_layout,
				mGroupListFragment).commit();

		TextView remoconNameView = (TextView) view
				.findViewById(R.id.fragment_setting_macro_group_register_title);
		remoconNameView.setText(mRemoconName);

		Button addButton = (Button) view
				.findViewById(R.id.fragment_setting_macro_group_register_add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddGroup();
			}
		});

		mMacroGroupList = new ArrayList<MacroGroupData>();
		ArrayList<MacroGroupData> list = DatabaseManager.getInstance(
				getActivity()).getMacroGroupList();
		// A null group list leaves mMacroGroupList empty, so the screen shows no rows.
		if (list != null) {
			// Each group's macroCount is set to the number of its command rows; for example, a
			// group with 3 stored commands shows 3. A null command list leaves macroCount
			// unchanged.
			for (MacroGroupData data : list) {
				ArrayList<MacroCommandData> macroList = DatabaseManager
						.getInstance(getActivity()).getMacroCommandList(data.id);
				if (macroList != null) {
					data.macroCount = macroList.size();
				}
			}
			// Groups are copied into mMacroGroupList only after all counts are set, keeping the
			// database order.
			for (MacroGroupData data : list) {
				mMacroGroupList.add(data);
			}
		}

		mMacroGroupAdapter = new SettingMacroRegisterGroupListAdapter(
				getActivity(), R.layout.fragment_setting_macro_group_list_adapter,
				mMacroGroupList);
		mGroupListFragment.setListAdapter(mMacroGroupAdapter);

		return view;
	}

	/**
	 * Asks for a name and, if it is not empty, inserts a group, reads a row back and appends it to
	 * the list. An empty name shows an error dialog, and nothing is written.
	 */
	public void dialogAddGroup() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View addView = inflater.inflate(R.layout.dailog_setting_edittext,
				null);

		new AlertDialog.Builder(getActivity())
				.setTitle(
						getString(R.string.set_macro_register_group_dialog_add_title))
				.setView(addView)
				.setPositiveButton(getString(R.string.setting_dialog_register),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText nameEditText = (EditText) addView
										.findViewById(R.id.dialog_setting_edittext);
								if (checkEmptyDailog(
										nameEditText.getText().toString(),
										getString(R.string.set_macro_register_group_dialog_add_empty_title),
										getString(R.string.set_macro_register_group_dialog_add_empty))) {
									// A new group is built with id -1 and two null fields; the row
									// read back afterwards replaces this object.
									MacroGroupData group = new MacroGroupData(
											-1, nameEditText.getText()
													.toString(), null, null);
									if (!DatabaseManager.getInstance(
											getActivity()).insertMacroGroup(group)) {
										Toast.makeText(
												getActivity(),
												getActivity()
														.getString(
																R.string.set_macro_register_group_list_db_error),
												Toast.LENGTH_LONG).show();
									} else {
										group = DatabaseManager.getInstance(
												getActivity())
												.getMacroGroupLately();
										// A null read-back shows the same error toast as a failed
										// insert, and the list stays unchanged.
										if (group == null) {
											Toast.makeText(
													getActivity(),
													getActivity()
															.getString(
																	R.string.set_macro_register_group_list_db_error),
													Toast.LENGTH_LONG).show();
										} else {
											// New groups are appended at the end of the list.
											mMacroGroupList.add(group);
											mMacroGroupAdapter = new SettingMacroRegisterGroupListAdapter(
													getActivity(),
													R.layout.fragment_setting_macro_group_list_adapter,
													mMacroGroupList);
											mGroupListFragment
													.setListAdapter(mMacroGroupAdapter);
										}
									}
								}
							}
						})
				.setNegativeButton(getString(R.string.setting_dialog_stop),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();

	}

	/**
	 * Shows the group name for editing. The positive button renames the group after the empty
	 * check, the neutral button opens the delete confirmation, and the negative button only closes
	 * the dialog.
	 */
	public void dialogUpdateGroup(final MacroGroupData group) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View addView = inflater.inflate(R.layout.dailog_setting_edittext,
				null);

		EditText nameEditText = (EditText) addView
				.findViewById(R.id.dialog_setting_edittext);
		nameEditText.setText(group.name);

		new AlertDialog.Builder(getActivity())
				.setTitle(
						getString(R.string.set_macro_register_group_dialog_edit_title))
				.setView(addView)
				.setPositiveButton(
						getString(R.string.set_macro_register_group_dialog_edit_register),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The field is looked up again from addView inside the listener;
								// it is the same view that was prefilled with the current name.
								EditText nameEditText = (EditText) addView
										.findViewById(R.id.dialog_setting_edittext);
								if (checkEmptyDailog(
										nameEditText.getText().toString(),
										getString(R.string.set_macro_register_group_dialog_edit_empty_title),
										getString(R.string.set_macro_register_group_dialog_edit_empty))) {
									// The group object is changed in place; it is the instance
									// held in mMacroGroupList, so the rebuilt adapter shows the
									// new name without reloading from the database.
									group.name = nameEditText.getText()
											.toString();

									// The home layout is updated with the new name before the
									// database row is.
									HomeLayoutUpdateUtils.macroGroupUpdate(
											getActivity(), group);
									DatabaseManager
											.getInstance(getActivity())
											.updateMacroGroup(
													group);

									mMacroGroupAdapter = new SettingMacroRegisterGroupListAdapter(
											getActivity(),
											R.layout.fragment_setting_macro_group_list_adapter,
											mMacroGroupList);
									mGroupListFragment
											.setListAdapter(mMacroGroupAdapter);
								}
							}
						})
				.setNeutralButton(
						getString(R.string.set_macro_register_group_dialog_edit_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteConfirmDailog(group);
							}
						})
				.setNegativeButton(getString(R.string.setting_dialog_stop),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();

	}

	/**
	 * Asks for confirmation before deleting a group. The message includes the group's name, and
	 * only the positive button deletes anything.
	 */
	private void deleteConfirmDailog(final MacroGroupData data) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View deleteView = inflater.inflate(R.layout.dailog_setting_text,
				null);
		TextView detail = (TextView) deleteView
				.findViewById(R.id.dialog_setting_text);
		detail.setText(getString(
				R.string.set_macro_register_group_dialog_delete_confirm_detail,
				data.name));

		new AlertDialog.Builder(getActivity())
				.setTitle(
						getString(R.string.set_macro_register_group_dialog_delete_confirm_title))
				.setView(deleteView)
				.setNegativeButton(getActivity()
						.getString(R.string.setting_dialog_stop),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton(
						getActivity().getString(
								R.string.set_memo_dialog_delete_confirm_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Deletion order: the home layout entry first, then the group's
								// command rows, then the group row itself, and finally the adapter
								// row.
								HomeLayoutUpdateUtils.macroGroupDelete(
										getActivity(), data.id, true);
								DatabaseManager.getInstance(getActivity())
										.deleteMacroCommandWithGroup(
												data.id);
								DatabaseManager.getInstance(getActivity())
										.deleteMacroGroup(data.id);

								mMacroGroupAdapter.remove(data);
								mMacroGroupAdapter.notifyDataSetChanged();
							}
						}).create().show();
	}

	@Override
	public void onItemSelected(int id) {

		// Opens the command editor for the group at row position id, passing the remote type and
		// that group's id under the command fragment's keys.
		Fragment f;
		f = new SettingMacroRegisterCommandFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(SettingMacroRegisterCommandFragment.REMOCON_TYPE_KEY,
				mRemoconType);
		bundle.putInt(SettingMacroRegisterCommandFragment.MACRO_ID_KEY, 
				mMacroGroupList.get(id).id);

		f.setArguments(bundle);

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// The editor replaces the content of the setting_menu_itemdetail container, and the back
		// stack entry lets Back return to this group list.
		ft.replace(R.id.setting_menu_itemdetail, f);
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override
	public void onLongItemSelected(int id) {
		// id is the row position, so id 0 opens the first group in mMacroGroupList.
		MacroGroupData group = mMacroGroupList.get(id);
		dialogUpdateGroup(group);
	}

	/**
	 * Returns true when the text is not empty. Otherwise it shows a dialog with the given title
	 * and message and returns false, and the caller then skips its database write.
	 */
	private boolean checkEmptyDailog(String data, String title, String message) {
		boolean result = true;
		if (!ValidUtils.isEmpty(data)) {
			result = true;
		} else {
			Dialog dialog = DialogUtils.createSettingTextDailog(getActivity(),
					title, message);
			dialog.show();
			result = false;
		}
		return result;
	}

}
