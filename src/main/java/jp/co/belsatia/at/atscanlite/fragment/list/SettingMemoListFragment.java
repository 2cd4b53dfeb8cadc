/*
 * Manages the list of memo groups through dialogs: adding, renaming and deleting groups while
 * keeping the database, the home screen layout and the list adapter in step. The add button opens
 * dialogAdd, and a row click opens dialogEdit, whose delete button leads to deleteConfirmDailog.
 * Name input passes through checkEmptyDailog, which shows an error dialog instead of saving when
 * the text is empty. Every path casts the list adapter to SettingMemoListAdapter, so that adapter
 * must be set before the user interacts.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingMemoListAdapter;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;

public class SettingMemoListFragment extends ListFragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         View v = inflater.inflate(R.layout.fragment_setting_memo_list, container, false);

         // 追加ボタンの処理登録
         v.findViewById(R.id.fragment_setting_memo_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAdd();
			}
         });
         
         return v;
     }
     
     @Override
     public void onListItemClick(ListView l, View v, int position, long id)
     {
    	 // リストをクリックしたらダイアログ表示
    	 dialogEdit(position);
     }
	
	/**
	 * Shows a text-entry dialog. Register validates the text, inserts a new group and appends it
	 * to the list only if the insert succeeds; cancel changes nothing.
	 */
	public void dialogAdd() {
		// ダイアログを生成する
    	final View addView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dailog_setting_edittext, null);
    	
    	new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.set_memo_dialog_add_title))
            .setView(addView)
            .setNegativeButton(getActivity().getString(R.string.setting_dialog_stop), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton) {
	            }
            })
            .setPositiveButton(getString(R.string.set_memo_dialog_add_register), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	EditText memoEditText = (EditText)addView.findViewById(R.id.dialog_setting_edittext);
                	
                	// 必須チェック
					boolean hasValue = checkEmptyDailog(memoEditText.getText().toString(), getString(R.string.set_memo_dialog_add_title), getString(R.string.set_memo_dialog_add_empty));
					if(!hasValue){
		                 // The add dialog has already closed by this point, so after the error
		                 // dialog the user has to reopen it to try again.
		                 return;
		            }
					
					// This object only carries the name for the insert; the list receives the
					// record read back by getMemoGroupLately, which holds the values the database
					// stored.
					MemoGroupData memoGroup = new MemoGroupData(-1, -1, memoEditText.getText().toString(), null, null);
					if (DatabaseManager.getInstance(getActivity()).insertMemoGropu(memoGroup)) {
						MemoGroupData data = DatabaseManager.getInstance(getActivity()).getMemoGroupLately();
						SettingMemoListAdapter adapter = (SettingMemoListAdapter)getListAdapter();
            			adapter.add(data);
            			adapter.notifyDataSetChanged();
					}
                }
            })
            .create()
            .show();
	}
	
	/**
	 * Takes the adapter's own item at the clicked position and prefills its name. Register
	 * renames, the neutral button goes to a delete confirmation, and the negative button does
	 * nothing.
	 */
	public void dialogEdit(int position) {
		 final MemoGroupData data = (MemoGroupData)getListAdapter().getItem(position);
		 // ダイアログを生成する
		 final View addView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dailog_setting_edittext, null);
		 EditText nameEditText = (EditText)addView.findViewById(R.id.dialog_setting_edittext);
    	 nameEditText.setText(data.name);
    	
	     new AlertDialog.Builder(getActivity())
	            .setTitle(getString(R.string.set_memo_edit_title))
	            .setView(addView)
	            .setPositiveButton(getActivity().getString(R.string.set_memo_dialog_edit_register), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	EditText nameEditText = (EditText)addView.findViewById(R.id.dialog_setting_edittext);
	
	                	// 必須チェック
						boolean hasValue = checkEmptyDailog(nameEditText.getText().toString(), getString(R.string.set_memo_dialog_edit_title), getString(R.string.set_memo_dialog_edit_empty));
						if(!hasValue){
			                 return;
			            }
						
						// data is the same object the adapter holds, so changing it in place plus
						// notifyDataSetChanged is enough to redraw the row; when validation fails,
						// the name stays untouched.
						data.name = nameEditText.getText().toString();
						
						// ホーム画面のメモデータ更新処理
						HomeLayoutUpdateUtils.memoGroupUpdate(getActivity(), data);
						
						// DBのデータを更新
						DatabaseManager.getInstance(getActivity()).updateMemoGropu(data);
						SettingMemoListAdapter adapter = (SettingMemoListAdapter)getListAdapter();
	        			adapter.notifyDataSetChanged();
	                }
	            })
	            .setNeutralButton(getActivity().getString(R.string.set_memo_dialog_edit_delete),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 削除ボタンをクリックしたら確認用ダイアログを表示する
						deleteConfirmDailog(data);
	                } 
	            })
	            .setNegativeButton(getActivity().getString(R.string.setting_dialog_stop), new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	            .create()
	            .show();
	 }
	
	 /**
	  * Asks for confirmation with the group name in the message. OK removes the group from the
	  * home layout, deletes its database row and the memos tied to its id, then drops it from the
	  * list.
	  */
	 private void deleteConfirmDailog(final MemoGroupData data) {
		 final View deleteView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dailog_setting_text, null);
		 TextView detail = (TextView)deleteView.findViewById(R.id.dialog_setting_text);
		 detail.setText(getString(R.string.set_memo_dialog_delete_confirm_detail, data.name));  
		    
		 new AlertDialog.Builder(getActivity())
		        .setTitle(getString(R.string.set_memo_dialog_delete_confirm_title))
		        .setView(deleteView)
		        .setNegativeButton(getActivity().getString(R.string.setting_dialog_stop), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        })
		        .setPositiveButton(getActivity().getString(R.string.set_memo_dialog_delete_confirm_ok), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		// ホーム画面のメモデータ削除処理
		        		HomeLayoutUpdateUtils.memoGroupDelete(getActivity(), data, true);
		        		// DBからメモデータを削除
		        		DatabaseManager.getInstance(getActivity()).deleteMemoGroup(data.id);
		        		// DBからグループと紐づくメモを削除
		        		DatabaseManager.getInstance(getActivity()).deleteMemoWithGroup(data.id);
		        		SettingMemoListAdapter adapter = (SettingMemoListAdapter)getListAdapter();
	        			// remove matches the same object taken from the adapter in dialogEdit, so
	        			// the right row disappears.
	        			adapter.remove(data);
	        			adapter.notifyDataSetChanged();
		            }
		        })
		        .create()
		        .show();
	    }
	 
	/**
     * 必須チェック
     */
    private boolean checkEmptyDailog(String data, String title, String message){
    	// Returns true when ValidUtils.isEmpty reports the text as non-empty; otherwise it shows a
    	// dialog with the given title and message and returns false, and callers then return
    	// without saving.
    	boolean result = true;
    	if(!ValidUtils.isEmpty(data)){
    		result = true;
        } else {
        	Dialog dialog = DialogUtils.createSettingTextDailog(getActivity(), title, message);
        	dialog.show();
        	result = false;
        }
    	return result;
    }
}
