/*
 * Shows the commands of one remote-control group as tiles and lets the user add, rename, teach,
 * send, reorder and delete them. mCommandList holds the tiles in display order, and every change
 * updates it, writes the affected rows to the database, and then rebuilds the tiles through
 * updateLayout. The edit and complete buttons toggle mEditFlag. When it is set, a long press on a
 * tile starts a drag that can reorder tiles or drop one on the trash box; otherwise a long press
 * opens the edit dialog. onCreateView must run before the other methods, because it sets
 * mTrashBox, mGroupName and the remote type and ID that they read.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;
import jp.co.belsatia.at.atscanlite.utils.IconUtils;
import jp.co.belsatia.at.atscanlite.utils.RemoconCommandUtils;
import jp.co.belsatia.at.atscanlite.utils.ValidUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/**
 * ユーザが押下したのコマンドのリスト画面
 * 
 *
 */
public class SettingRemoconRegisterCommandFragment extends Fragment {

	
	/**
	 * リモコンのType
	 */
	private int mRemoconType;

	/**
	 * リモコンTypeのキー
	 */
	public static final String REMOCON_TYPE_KEY = "remocon_type";

	/**
	 * リモコンID
	 */
	public static final String REMOCON_ID_KEY = "remocon_id";
	
	/**
	 * Smart Remocon MAC Adress
	 */
	public static final String MAC_ADRESS_KEY = "mac_adress";
	
	
	/**
	 * リモコンのID
	 */
	private int mRemoconId;
	
	/**
	 * Mac addres
	 */
	private String mMacAdress;
	
	/**
	 * 編集か追加か　
	 */
	private boolean mEditFlag;

	/**
	 * 各リモコングループ名
	 */
	private String mGroupName;
	
	/**
	 * 追加ヘッダー
	 */
	private LinearLayout mAddHeaderLayout;
	/**
	 * 編集ヘッダー
	 */
	private LinearLayout mAditHeaderLayout;	

	/**
	 * ごみ箱ボタン
	 */
	private ImageView mTrashBox;	
	
	/**
	 * コマンドのデータを保存する
	 */
	private ArrayList<RemoconCommandData> mCommandList = new ArrayList<RemoconCommandData>();

	
	
	
	/**
	 * Reads the arguments, loads the group for the header, wires the three header buttons, copies
	 * the group's commands into mCommandList and builds the first set of tiles from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//リモコンIDを取得する。
		if(getArguments()!=null){
			// A missing type defaults to 0 and a missing ID to -1. mMacAdress stays null when the
			// key is absent.
			mRemoconType= getArguments().getInt(REMOCON_TYPE_KEY,0);
			mRemoconId = getArguments().getInt(REMOCON_ID_KEY,-1);
			mMacAdress = getArguments().getString(MAC_ADRESS_KEY);
		}else{
			// With no arguments at all, ID -1 is what the group and command lookups below receive.
			mRemoconType = 0;
			mRemoconId = -1;
		}
		View view = inflater.inflate(R.layout.fragment_setting_remocon_command_register,
				container, false);
				
		//リモコンのグループの情報を取得する
		RemoconGroupData group = DatabaseManager.getInstance(getActivity()).getRemoconGroupData(mRemoconId);
		
		ImageView groupIconImage = (ImageView)view.findViewById( R.id.fragment_setting_remocon_group_list_icon );
		groupIconImage.setImageDrawable(IconUtils.getRemoconGroupDrawble(getActivity(), group.icon));
		
		TextView groupText = (TextView)view.findViewById( R.id.fragment_setting_remocon_command_register_title );
		groupText.setText(group.name);
		//グループ名を保存する。
		mGroupName=group.name;
		
		//追加ヘッダー
		mAddHeaderLayout =(LinearLayout)view.findViewById(R.id.fragment_setting_remocon_command_register_add_layout);
		//編集ヘッダ
		mAditHeaderLayout =(LinearLayout)view.findViewById(R.id.fragment_setting_remocon_command_register_edit_layout);
		
		//追加ボタン
		Button addButton = (Button) view
				.findViewById(R.id.fragment_setting_remocon_command_register_add_button);
		// The add button only opens the dialog; the 16-command limit is checked inside
		// showAddDailog.
		addButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showAddDailog();
			}
		});
		//編集ボタン
		Button eidtButton = (Button) view
				.findViewById(R.id.fragment_setting_remocon_command_register_edit_button);
		// Edit mode swaps the add header for the edit header. mEditFlag is what MyTouchListener
		// reads to choose between starting a drag and opening the edit dialog.
		eidtButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAddHeaderLayout.setVisibility(View.GONE);
				mAditHeaderLayout.setVisibility(View.VISIBLE);
				mEditFlag = true;
			}
		});
		//完了ボタン
		Button complateButton = (Button) view
				.findViewById(R.id.fragment_setting_remocon_command_register_complete_button);
		// Complete reverses the edit button: it restores the add header and clears mEditFlag, so
		// long presses open the edit dialog again.
		complateButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAditHeaderLayout.setVisibility(View.GONE);
				mAddHeaderLayout.setVisibility(View.VISIBLE);		
				mEditFlag = false;
			}
		});
		
		//ごみ箱ボタン
		mTrashBox = (ImageView)view.findViewById(R.id.fragment_setting_remocon_command_register_trash_box_button);
		
		//コマンドデータを取得する
		ArrayList<RemoconCommandData> list =  DatabaseManager.getInstance(getActivity()).getRemoconCommandListWithGroup(mRemoconId);
		
		// A view made again for the same fragment starts from the stored commands only.
		mCommandList.clear();
		// Tiles are laid out in list order, so the order of this copy becomes the on-screen order.
		for (RemoconCommandData data : list) {
			mCommandList.add(data);
		}
		
		//コマンドの並び順番でレイアウトを書き換える
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.fragment_setting_remocon_command_register_list_laytou);
		// The view is not attached yet here, so the freshly inflated layout is passed in. Later
		// callers look the container up through the activity instead.
		updateLayout(layout);
		
		return view;
	}

	/**リモコンコマンド追加ダイアログ
	 * 
	 * 
	 */
	public void showAddDailog(){
		
		// The check uses >=, so with 16 commands only the toast appears. With 15 the dialog opens
		// and the new command becomes the sixteenth.
		if(mCommandList.size()>=16){
			Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_max_content), Toast.LENGTH_LONG).show();	
		}else{
			LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final View addView = factory.inflate(R.layout.dailog_setting_remocon_command_add,null);					
			
			// The title is filled with the group name saved in onCreateView.
			new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.set_remocon_register_command_list_add_dialog_title,mGroupName))
			.setView(addView)
			.setPositiveButton(getString(R.string.set_remocon_register_command_list_add_dialog_register),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
						
					EditText nameEditText = (EditText)addView.findViewById(R.id.dialog_setting_remocon_command_add_name_edittext);
					
					// checkEmptyDailog shows its own error dialog for an empty name and returns
					// false. The add dialog still closes, so nothing is inserted.
					boolean check = checkEmptyDailog(nameEditText.getText().toString(),getString(R.string.set_remocon_register_command_list_add_dialog_title,mGroupName),getString(R.string.set_remocon_register_command_dialog_add_empty));
					// The current list size is passed when the command is built. With three
					// commands that is 3, which is the index the command takes once it is appended
					// below.
					if(check){
						
						//コマンドを追加する
						RemoconCommandData addCommand = new RemoconCommandData(-1,mRemoconType,mCommandList.size(),mRemoconId,mMacAdress,nameEditText.getText().toString(),-1,null,null);	
						//登録する。
						DatabaseManager.getInstance(getActivity()).insertRemoconCommand(addCommand);
						//最新のレコードを取得する。
	  					addCommand = DatabaseManager.getInstance(getActivity()).getRemoconCommandListLately(mRemoconId);
	  					//コマンドリストに追加する。
	  					mCommandList.add(addCommand);
	  					
						// This runs after the view is attached, so the list container is found
						// through the activity.
						LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.fragment_setting_remocon_command_register_list_laytou);
						updateLayout(layout);		
						
					}
				}		
			})
			.setNegativeButton(getString(R.string.setting_dialog_stop),new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
				}
			})
			.create()
			.show();
		}
		
	}
	
	
	
	
	/**リモコンコマンド編集ダイアログ
	 * 
	 * 
	 */
	public void showEditDailog(final RemoconCommandData commandData){
		
		// Builds a dialog pre-filled with the command's name. Its inner button teaches the signal
		// to the remote device, and its positive button saves a renamed command.
		LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View addView = factory.inflate(R.layout.dailog_setting_remocon_command_edit,null);					
		//名前をセットする。
		EditText nameEditText = (EditText)addView.findViewById(R.id.dialog_setting_remocon_command_edit_name_edittext);
		nameEditText.setText(commandData.name);
		
		//登録ボタン
		Button addButton = (Button) addView
				.findViewById(R.id.dialog_setting_remocon_command_add_command);
		// Teaching needs a saved setting for the matching device type with a non-empty IP and MAC
		// address. A command number above -1 is reused; otherwise a new one is allocated. A result
		// of -2 means the device's limit was reached, and any other negative result is reported as
		// a database error.
		addButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				//リモコンの種類を取得する
				if(mRemoconType==RemoconConst.IREMOCON){
		  			//アイリモコン
		  			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getActivity()).getRemoconSetting(RemoconConst.IREMOCON);
		  			if(remoconSetting!=null&&remoconSetting.ipAddress!=null&&!remoconSetting.ipAddress.equals("")
		  				&&remoconSetting.macAddress!=null&&!remoconSetting.macAddress.equals("")){
		  				final int commandId;
						//既存のコマンドの場合は、そのまま送信する。
						if(commandData.command>-1){
							commandId =commandData.command;
						}else{
							//コマンドシーケンス生成
							commandId = RemoconCommandUtils.iRemoconCommandSquence(getActivity(), remoconSetting);
							// The -2 check comes before the general negative check, so the limit
							// message wins over the database message.
							if(commandId ==-2){
								Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_max_iremocon), Toast.LENGTH_LONG).show();
								return;
							}else if(commandId<=-1){
								//DB No
								Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_db_error), Toast.LENGTH_LONG).show();
								return;
							}
						}
						// Registers here, whereas tapping a tile sends.
						RemoconTaskSignal remoconTaskSignal = new RemoconTaskSignal(v.getContext(),RemoconTaskSignal.TYPE_REGISTER,commandId,remoconSetting.ipAddress,commandData);
						remoconTaskSignal.execute();
		  											
					}else{
						Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_db_error), Toast.LENGTH_LONG).show();
					}
				}else{
		  			//スマ太
	                int commandResult;
		  			// The smart remocon setting is used for this type and the iRemocon one for iRemocon.
		  			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getActivity()).getRemoconSetting(RemoconConst.SMART_REMOCON);
		  			// This uses the same completeness test as the iRemocon branch, applied to the
		  			// smart remote setting.
		  			if(remoconSetting!=null&&remoconSetting.ipAddress!=null&&!remoconSetting.ipAddress.equals("")
		  				&&remoconSetting.macAddress!=null&&!remoconSetting.macAddress.equals("")){
						
		  				//既存のコマンドの場合
		  				if(commandData.command>-1){
							commandResult =commandData.command;
						}else{
							//新規
		  					//コマンドシーケンス生成
			  				commandResult = RemoconCommandUtils.smartRemoconCommandSquence(getActivity(), commandData.macAdress);
			  				if(commandResult ==-2){
								Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_max_smart), Toast.LENGTH_LONG).show();
								return;
							}else if(commandResult<=-1){
								//DB No
								Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_db_error), Toast.LENGTH_LONG).show();
								return;
							}
						}
		  								
						// The chosen number goes in as the last argument together with the
						// setting's IP address. A null is passed in the second position.
						SmartRemoconTaskSignal remoconTaskSignal = new SmartRemoconTaskSignal(v.getContext(),null,commandData,SmartRemoconTaskSignal.TYPE_REGISTER,remoconSetting.ipAddress,commandResult);
						remoconTaskSignal.execute();
					}else{
						Toast.makeText(getActivity(),getActivity().getString(R.string.set_remocon_register_command_list_db_error), Toast.LENGTH_LONG).show();
					}
				}
			}
		});	
		
		// The positive button only renames; teaching happens through the separate register button
		// above.
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.set_remocon_register_command_list_edit_dialog_title,mGroupName))
		.setView(addView)
		.setPositiveButton(getString(R.string.set_remocon_register_command_list_edit_dialog_register),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int whichButton) {
					
				EditText nameEditText = (EditText)addView.findViewById(R.id.dialog_setting_remocon_command_edit_name_edittext);
				
				boolean check = checkEmptyDailog(nameEditText.getText().toString(),getString(R.string.set_remocon_register_command_list_edit_dialog_title,mGroupName),getString(R.string.set_remocon_register_command_dialog_edit_empty));
				
				// The name is changed first, then the other screens and the database are updated
				// from the same object, and finally the tiles are rebuilt so they show the new
				// name.
				if(check){
					//コマンドを更新する。
					commandData.name=nameEditText.getText().toString();

					//各画面のコマンドの更新処理
					HomeLayoutUpdateUtils.remoconCommandUpdate(getActivity(),commandData);
					//データベースの更新処理
					DatabaseManager.getInstance(getActivity()).updateRemoconCommand(commandData);
					//レイアウトの更新
					LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.fragment_setting_remocon_command_register_list_laytou);
					updateLayout(layout);		
					

				}
			}		
		})
		.setNegativeButton(getString(R.string.setting_dialog_stop),new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog,int whichButton) {
			}
		})
		.create()
		.show();
	}
	

	/**リモコンのコマンドの配列からレイアウトを生成する
	 * 
	 * @param layout
	 */
	public void updateLayout(LinearLayout layout){
		//ドラッグイベントを作成する
		mTrashBox.setOnDragListener(new MyDragListener());
		
		// The array size comes from FocusGroupUtils rather than from the command count. Any slot
		// past the commands stays null.
		int max =FocusGroupUtils.getMaxContentsCountInFitLayout(mCommandList.size());
		ContentsItemView[] btns = new ContentsItemView[max];
		
		//コマンドを配置する
		for(int i=0;i<mCommandList.size();i++){
			// Tile i is built from list element i, so list order is the order handed to the focus
			// group.
			btns[i] = getBtn(mCommandList.get(i));
		}
		// フォーカスベースライン設定
    	BaseFocusLayout rootLayout = FocusGroupUtils.createFocusGroups(getActivity(),1,
    			btns, false,
    			null, false, null);
		
		//画面に配置する。
		if(layout!=null){
			// Old tiles are removed before the new group is added. If no group is returned, the
			// area is left empty.
			layout.removeAllViews();
			if(rootLayout!=null){
				layout.addView(rootLayout);
			}	
		}
	}
	
	/**指定コマンドデータに基づいて、ボタンを取得する
	 * 
	 * @param data
	 * @return ContentsItemView
	 */
	public ContentsItemView getBtn(final RemoconCommandData data) {
    	// Each tile sends its command on a tap, opens the edit dialog or starts a drag on a long
    	// press, and also accepts drops.
    	ContentsItemView btn = new ContentsItemView(getActivity());

        	btn.setupView(
        		R.layout.view_item_text, R.drawable.background_block,
                -1, -1,
        		new View.OnClickListener() {
        			@Override
        			public void onClick(final View view) {
        					//リモコンに送信する
        					confirmRemocon(data,view.getContext());
        	            }
        			});
    	//文字
    	btn.setText(data.name);
    	//保持データ
    	btn.setData(data);
    	//ドラッグアクション用のリスナーを登録
    	btn.setOnLongClickListener(new MyTouchListener());
    	// Because tiles are drop targets too, dropping one tile onto another is what triggers the
    	// reorder branch in MyDragListener.
    	btn.setOnDragListener(new MyDragListener());

    	return btn;
	}

	/**リモコンに送信する
	 * 
	 * @param commandData 選択したリモコンコマンドデータ
	 * @param context Context
	 */
	private void confirmRemocon(RemoconCommandData commandData,Context context ) {
		//リモコンのコマンド発信処理
		//リモコンの種類を取得する
		if(mRemoconType==RemoconConst.IREMOCON){
  			//アイリモコン
  			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getActivity()).getRemoconSetting(RemoconConst.IREMOCON);
  			if(remoconSetting!=null&&remoconSetting.ipAddress!=null&&!remoconSetting.ipAddress.equals("")
  				&&remoconSetting.macAddress!=null&&!remoconSetting.macAddress.equals("")&&commandData.command>0){
				// The iRemocon task gets the send type, the command number and the setting's IP
				// address.
				RemoconTaskSignal remoconTaskSignal = new RemoconTaskSignal(context,RemoconTaskSignal.TYPE_SEND,commandData.command,remoconSetting.ipAddress,commandData);
				remoconTaskSignal.execute();				
			}
		}else{
  			//スマ太
  			RemoconSettingData remoconSetting = DatabaseManager.getInstance(getActivity()).getRemoconSetting(RemoconConst.SMART_REMOCON);
  			if(remoconSetting!=null&&remoconSetting.ipAddress!=null&&!remoconSetting.ipAddress.equals("")
  				&&remoconSetting.macAddress!=null&&!remoconSetting.macAddress.equals("")&&commandData.command>0){
				// The smart remote task gets the same values in its own argument order, with null
				// in the second position.
				SmartRemoconTaskSignal remoconTaskSignal = new SmartRemoconTaskSignal(context,null,commandData,SmartRemoconTaskSignal.TYPE_SEND,remoconSetting.ipAddress,commandData.command);
				remoconTaskSignal.execute();					
			}
		}
	}
	
	/**
	 * 空のチェック
	 * 
	 * @param data
	 * @return
	 */
	private boolean checkEmptyDailog(String data,String title,String message){
		
		boolean check=true;
		//空のチェック
		if(!ValidUtils.isEmpty(data)){
			check=true;	
		}else{
			check=false;
			//エラーダイアログ表示
			Dialog dialog =DialogUtils.createSettingTextDailog(getActivity(),title,message);
			dialog.show();
		}
		return check;
	}	
	
    /**
	 * 配置位置を交換する。
	 * 
	 *
	 */
    private final class MyTouchListener implements View.OnLongClickListener {
        /**
         * Long presses on views that are not ContentsItemView are consumed without doing anything.
         */
        public boolean onLongClick( View view) {
        	if(view instanceof ContentsItemView){
       				ContentsItemView item = (ContentsItemView) view;
        			if(mEditFlag){
        				//編集モードの場合
	        			ClipData data = ClipData.newPlainText("","");
	                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
	                    // The pressed view itself is passed as the local state, because the drop
	                    // handler reads the tile and its command data back from there. The clip
	                    // data is empty.
	                    view.startDrag(data, shadowBuilder, (Object)view, 0);
        			}else{
        				//通常モード
			            showEditDailog((RemoconCommandData)item.getData());
        			}
        	}
            // Consumed, so the release that ends a long press does not also send the command.
            return true;
        }
    }

    /**ドロップ時のリスナー
     * 
     *
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {
             // Returning true for every event, including ACTION_DRAG_STARTED, keeps each view with
             // this listener receiving the rest of the drag.
             switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                  break;
                case DragEvent.ACTION_DRAG_ENTERED:
                	// Tiles share this listener, so the ID comparison limits the highlight to the
                	// trash box.
                	if(view.getId()==mTrashBox.getId()){                		
                		mTrashBox.setImageResource(R.drawable.remove_contents_on);
                	}
                  break;
                case DragEvent.ACTION_DRAG_EXITED:
                	if(view.getId()==mTrashBox.getId()){
                		mTrashBox.setImageResource(R.drawable.remove_contents);
                	}
                  break;
                case DragEvent.ACTION_DROP:
                    // ドラッグされたタグを取得
                	LinearLayout layout = (LinearLayout) event.getLocalState();
                    
                    //ごみ箱に捨てられた場合
                    if(mTrashBox==view){
                    	// Deletion runs in this order: other screens, the command row, macro rows
                    	// tied to the command, the group and macro cleanup helpers, and then the
                    	// list, renumbering, writes and rebuild.
                    	if( layout instanceof ContentsItemView ) {
                    		ContentsItemView item = (ContentsItemView) layout;
                                RemoconCommandData removeData = (RemoconCommandData)item.getData();
                                //各画面上のコマンドを削除する
                                HomeLayoutUpdateUtils.remoconCommandDelete(getActivity(),removeData,true);

             	        		//コマンドのデータを削除する。
                                DatabaseManager.getInstance(getActivity().getApplicationContext()).deleteRemoconCommand(removeData.id);	
                                
							    DatabaseManager.getInstance(getActivity().getApplicationContext()).deleteMacroCommandWithRemoconCommand(removeData.id);

                                //リモコングループと関連するコマンドを削除する
								 HomeLayoutUpdateUtils.remoconCommandReleativeGroupDelete(getActivity());
								 //コマンドと関連するマクロを削除する
								 HomeLayoutUpdateUtils.remoconCommandReleativeMacroDelete(getActivity());
						
                	            //Arrayから削除する。
                	            mCommandList.remove(removeData);
                	            
                	            // Renumbering keeps layoutNo equal to the list index. For example,
                	            // A0 B1 C2 D3 with B deleted becomes A0 C1 D2, and every remaining
                	            // row is rewritten.
                	            int no=0;
                	            //配列の順番を更新する。
                	            for(RemoconCommandData data : mCommandList){
                	            	data.layoutNo=no;
                	            	no++;
                	            }

                	            //コマンドリストを更新する。
                	        	for(RemoconCommandData data : mCommandList){
                	        		DatabaseManager.getInstance(getActivity().getApplicationContext()).updateRemoconCommand(data);
                	        	}
                	        	
								LinearLayout updateLayout = (LinearLayout)getActivity().findViewById(R.id.fragment_setting_remocon_command_register_list_laytou);
								updateLayout(updateLayout);		

                    	}
             	        mTrashBox.setImageResource(R.drawable.remove_contents);
                    }else{
                    	
                    	//置き換え処理
                    	if(layout instanceof ContentsItemView 
                    			&& view instanceof ContentsItemView){
                    		
                    		// Reordering removes the dragged command at its layoutNo and inserts
                    		// it at the target's layoutNo. For example, with A0 B1 C2 D3, dropping
                    		// A onto C gives B C A D, and dropping D onto B gives A D B C. This
                    		// depends on layoutNo matching the list index, which the renumbering
                    		// after each change maintains.
                    		ContentsItemView beforeItem = (ContentsItemView) layout;                        
                    		ContentsItemView afterItem = (ContentsItemView) view;
                    		
                            RemoconCommandData beforeData = (RemoconCommandData)beforeItem.getData();
                            RemoconCommandData afterData = (RemoconCommandData)afterItem.getData();


            	            //Arrayを入れ替える。
                    		mCommandList.remove(beforeData.layoutNo);
                    		// When a tile is dropped on itself, the remove and insert use the same
                    		// index, so the order stays the same but every row is still written.
                    		mCommandList.add(afterData.layoutNo,beforeData);

                	            
                	            int no=0;
                	            //配列の順番を更新する。
                	            for(RemoconCommandData data : mCommandList){
                	            	data.layoutNo=no;
                	            	no++;
                	            }
                	      
                	            //コマンドリストを更新する。
                	        	for(RemoconCommandData data : mCommandList){
                	        		DatabaseManager.getInstance(getActivity().getApplicationContext()).updateRemoconCommand(data);
                	        	}
                	        	
								//画面の更新
								LinearLayout updateLayout = (LinearLayout)getActivity().findViewById(R.id.fragment_setting_remocon_command_register_list_laytou);
								updateLayout(updateLayout);		                		
                    	}
             	        // The trash icon is reset after any drop on a tile, whether or not a swap
             	        // happened.
             	        mTrashBox.setImageResource(R.drawable.remove_contents);
                    }

                    break;
                // DRAG_ENDED also resets the icon, which covers drags released outside any drop
                // target.
                case DragEvent.ACTION_DRAG_ENDED:
                	mTrashBox.setImageResource(R.drawable.remove_contents);
                  break;
                default :
                  break;
              }
            return true;
        }
    }
}
