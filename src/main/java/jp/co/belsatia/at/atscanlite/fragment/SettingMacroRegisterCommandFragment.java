/*
 * Shows the commands stored in one macro group and lets the user add or delete them. onCreateView
 * reads the remote type and macro group id from the arguments, puts a
 * SettingMacroRegisterCommandListFragment into the layout, and shows the group name. It then loads
 * the group's macro rows, copying the group name, command name and command value into each from
 * the remote command and remote group tables. mMacroCommandList is shared by onCreateView,
 * dialogAddCommand and the delete handler, and each change is followed by a new adapter built over
 * that list. Row taps reach this class through the list fragment's OnClickListener callbacks, and
 * a long press opens the delete dialog.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingMacroRegisterCommandListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.list.SettingMacroRegisterCommandListFragment;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;

public class SettingMacroRegisterCommandFragment extends Fragment implements
		SettingMacroRegisterCommandListFragment.OnClickListener {
	/**
	 * Argument keys read in onCreateView; SettingMacroRegisterFragment.onItemSelected fills them
	 * with the remote type and the chosen group's id.
	 */
	public static final String REMOCON_TYPE_KEY = "remocon_type";
	public static final String MACRO_ID_KEY = "macro_id_type";

	/**
	 * Selects which remote commands dialogAddCommand offers; it is 0 when no arguments are given.
	 */
	private int mRemoconType;
	/**
	 * Id of the macro group being edited, read with -1 as the default when the key is absent.
	 */
	private int mMacroId;
	private SettingMacroRegisterCommandListFragment mCommandListFragment;
	private SettingMacroRegisterCommandListAdapter mMacroCommandAdapter;
	/**
	 * Backing list for the adapter; a row position passed to onLongItemSelected indexes straight
	 * into it.
	 */
	private ArrayList<MacroCommandData> mMacroCommandList;

	/**
	 * Kept so the add dialog can use the group name as its title.
	 */
	private String mMacroName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			mRemoconType = getArguments().getInt(REMOCON_TYPE_KEY, 0);
			mMacroId = getArguments().getInt(MACRO_ID_KEY, -1);
		} else {
			mRemoconType = 0;
		}
		View view = inflater.inflate(
				R.layout.fragment_setting_macro_command_register, container,
				false);

		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The list fragment gets this fragment as its listener, so row taps come back to
		// onItemSelected and onLongItemSelected.
		mCommandListFragment = new SettingMacroRegisterCommandListFragment(this);
		ft.replace(
				R.id.fragment_setting_macro_command_register_list_layout,
				mCommandListFragment).commit();

		MacroGroupData macroGroup = DatabaseManager.getInstance(getActivity())
				.getMacroGroupData(mMacroId);

		TextView title = (TextView) view
				.findViewById(R.id.fragment_setting_macro_command_register_title);
		title.setText(macroGroup.name);
		mMacroName = macroGroup.name;

		Button addButton = (Button) view
				.findViewById(R.id.fragment_setting_macro_command_register_add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddCommand();
			}
		});

		mMacroCommandList = new ArrayList<MacroCommandData>();

		ArrayList<MacroCommandData> list = DatabaseManager.getInstance(
				getActivity()).getMacroCommandList(mMacroId);
		// A stored macro row carries only commandId, so the name, value and group name shown in
		// the list are joined in from the command and its group here.
		for (MacroCommandData data : list) {
			RemoconCommandData command = DatabaseManager.getInstance(
					getActivity()).getRemoconCommandData(data.commandId);
			RemoconGroupData group = DatabaseManager.getInstance(getActivity())
					.getRemoconGroupData(command.groupId);
			data.groupName = group.name;
			data.commandName = command.name;
			data.command = command.command;
			mMacroCommandList.add(data);
		}

		// The adapter is built over mMacroCommandList itself, so later appends and removals on
		// that list are what each rebuilt adapter shows.
		mMacroCommandAdapter = new SettingMacroRegisterCommandListAdapter(
				getActivity(),
				R.layout.fragment_setting_macro_command_list_adapter,
				mMacroCommandList);
		mCommandListFragment.setListAdapter(mMacroCommandAdapter);

		return view;
	}

	/**
	 * Offers the remote commands of mRemoconType whose command value is at least 1. Picking one
	 * inserts a macro row, reads a row back, fills its display fields and appends it. An empty
	 * filtered list gives a toast and no dialog.
	 */
	public void dialogAddCommand() {
		ArrayList<RemoconCommandData> allCommandList = DatabaseManager
				.getInstance(getActivity()).getRemoconCommandListWithType(
						mRemoconType);
		final ArrayList<RemoconCommandData> list = new ArrayList<RemoconCommandData>();
		for (RemoconCommandData data : allCommandList) {
			// Commands with a value below 1 are never offered; for example, of two commands with
			// values 0 and 3, only the second is listed.
			if (data.command >= 1) {
				list.add(data);
			}
		}

		if (list.size() == 0) {
			Toast.makeText(
					getActivity(),
					getString(R.string.set_macro_register_command_list_no_item),
					Toast.LENGTH_LONG).show();
		} else {
			// Names are copied in the same order as list, so the dialog's item index maps directly
			// to list.get(item).
			CharSequence[] items = new CharSequence[list.size()];
			int index = 0;
			for (RemoconCommandData data : list) {
				items[index] = data.name;
				index++;
			}
			new AlertDialog.Builder(getActivity())
					.setTitle(mMacroName)
					.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog, int item) {
									// The new row is built with id -1, this group's id and the
									// picked command's id; its display fields stay null until the
									// row is read back.
									MacroCommandData commandData = new MacroCommandData(
											-1, mMacroId, list.get(item).id,
											null, null);
									if (!DatabaseManager.getInstance(
											getActivity()).insertMacroCommand(
											commandData)) {
										Toast.makeText(
												getActivity(),
												getActivity()
														.getString(
																R.string.set_macro_register_command_list_db_error),
												Toast.LENGTH_LONG).show();
									} else {
										// After a successful insert the row is read back through
										// getMacroCommandLately; a null result shows the same
										// error toast and leaves the list unchanged.
										MacroCommandData commandDataLately = DatabaseManager
												.getInstance(getActivity())
												.getMacroCommandLately();
										if (commandDataLately == null) {
											Toast.makeText(
													getActivity(),
													getActivity()
															.getString(
																	R.string.set_macro_register_command_list_db_error),
													Toast.LENGTH_LONG).show();
										} else {
											RemoconCommandData command = DatabaseManager
													.getInstance(getActivity())
													.getRemoconCommandData(
															commandDataLately.commandId);
											// A missing command or group leaves the matching
											// display fields null instead of stopping the add.
											if (command != null) {
												commandDataLately.commandName = command.name;
												commandDataLately.command = command.command;
											}
											RemoconGroupData group = command == null ? null
													: DatabaseManager
															.getInstance(getActivity())
															.getRemoconGroupData(
																	command.groupId);
											if (group != null) {
												commandDataLately.groupName = group.name;
											}

											mMacroCommandList
													.add(commandDataLately);
											mMacroCommandAdapter = new SettingMacroRegisterCommandListAdapter(
													getActivity(),
													R.layout.fragment_setting_macro_command_list_adapter,
													mMacroCommandList);
											mCommandListFragment
													.setListAdapter(mMacroCommandAdapter);
											// The dialog closes only after a successful add; when
											// the insert or the read-back fails it stays open, so
											// another command can be picked.
											dialog.cancel();
										}
									}
								}
							})
					.setPositiveButton(
							getString(R.string.setting_dialog_close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
		}
	}

	/**
	 * Opens a dialog titled with the command name whose delete button removes the macro row from
	 * the database and from mMacroCommandList, then rebuilds the adapter. The close button only
	 * dismisses the dialog.
	 */
	public void dialogUpdateCommand(final MacroCommandData macroCommand) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View addView = inflater.inflate(
				R.layout.dailog_setting_macro_command_edit, null);

		final AlertDialog dailog = new AlertDialog.Builder(getActivity())
				.setTitle(macroCommand.commandName)
				.setView(addView)
				.setNegativeButton(getString(R.string.setting_dialog_close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		Button deleteBtn = (Button) addView
				.findViewById(R.id.dialog_setting_macro_command_delete);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseManager.getInstance(getActivity()).deleteMacroCommand(
						macroCommand.id);
				// remove(Object) finds the entry through equals; the argument came from
				// mMacroCommandList via onLongItemSelected, so the same instance is matched.
				mMacroCommandList.remove(macroCommand);

				// When the last command is removed, the home layout is told to delete the entry
				// for this command's groupId as well.
				if (mMacroCommandList.size() == 0) {
					HomeLayoutUpdateUtils.macroGroupDelete(getActivity(),
							macroCommand.groupId, true);
				}

				mMacroCommandAdapter = new SettingMacroRegisterCommandListAdapter(
						getActivity(),
						R.layout.fragment_setting_macro_command_list_adapter,
						mMacroCommandList);
				mCommandListFragment.setListAdapter(mMacroCommandAdapter);

				dailog.dismiss();
			}
		});

		dailog.show();
	}

	/**
	 * Single taps on a command row do nothing.
	 */
	@Override
	public void onItemSelected(int id) {

	}

	@Override
	public void onLongItemSelected(int id) {
		// id is the row position, so id 2 selects the third entry of mMacroCommandList.
		MacroCommandData group = mMacroCommandList.get(id);
		dialogUpdateCommand(group);
	}

}
