/*
 * Builds the editor for the home icon layout. The saved icons are read from DatabaseManager into a
 * SettingHomeViwerAdapter that backs a paged view. An add button opens a picker dialog whose rows
 * come from getSettingPossibleHomeIconList. Picking a guide row opens UserGuideActivity with one
 * guide image. Picking any other row appends it to the stored layout, reads it back and adds it to
 * the adapter. When AtScanUtils.isCharge is true the editor has 8 pages instead of 1, and both the
 * page count and the icon limit depend on that check.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.activity.UserGuideActivity;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.DailogHomeIconAddListAdapter;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeViwerAdapter;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.SettingRemoconRegisterData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.view.SettingHomeIconLayoutViewPager;

public class SettingHomeLayoutFragment extends Fragment {

	/**
	 * Page count for this editor, set in onCreateView before any listener reads it; the add button
	 * also uses it to cap the total number of icons at mMaxPage * 8.
	 */
	private int mMaxPage;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_setting_home_layout, container, false );
		ImageView trashBoxImage = (ImageView)view.findViewById( R.id.fragment_setting_home_layout_del_button );
		SettingHomeIconLayoutViewPager viewPager = (SettingHomeIconLayoutViewPager)view.findViewById( R.id.fragment_setting_home_layout_pager );

		// For example, isCharge true gives 8 pages and room for 64 icons; false gives 1 page and
		// room for 8.
		mMaxPage = AtScanUtils.isCharge( getActivity() ) ? 8 : 1;

		// The off-screen limit equals the page count, so the pager may keep up to that many
		// neighbouring pages built.
		viewPager.setOffscreenPageLimit( mMaxPage );

		// Declared final so the touch, click and dialog listeners below can reach the same
		// adapter; it is given the pager and the trash image along with the fragment manager.
		final SettingHomeViwerAdapter adapter = new SettingHomeViwerAdapter(
				getActivity(), getActivity().getSupportFragmentManager(), viewPager, trashBoxImage );

		ArrayList<HomeIconData> saveList = DatabaseManager.getInstance( getActivity() ).getHomeIconLayoutList();

		// Every saved icon is added in the order the database returns it, before setAdapter, so
		// the pager's first bind sees the full layout.
		for ( HomeIconData data : saveList ) {
			adapter.addHomeIconData( getActivity(), data, trashBoxImage );
		}

		viewPager.setAdapter( adapter );

		// 追加ボタン
		final ImageView addButton = (ImageView)view.findViewById( R.id.fragment_setting_home_layout_add_button );

		// Swaps the button image between pressed and normal while a touch is in progress.
		addButton.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						addButton.setImageResource( R.drawable.add_contents_on );
						break;
					case MotionEvent.ACTION_UP:
						addButton.setImageResource( R.drawable.add_contents );
						break;
					case MotionEvent.ACTION_CANCEL:
						addButton.setImageResource( R.drawable.add_contents );
						break;
					case MotionEvent.ACTION_OUTSIDE:
						addButton.setImageResource( R.drawable.add_contents );
						break;
				}

				// Returning false leaves the touch unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		addButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {

				// With isCharge false and 8 icons already present, 8 >= 1 * 8, so a toast is shown
				// and no dialog opens.
				if ( adapter.getHomeIconDataCount() >= mMaxPage * 8 ) {
					// 1ページ8個まで....
					Toast.makeText( getActivity(), getString( R.string.set_home_icon_layout_max_item ), Toast.LENGTH_LONG ).show();
					return;
				}

				// The candidate list is rebuilt on every click, so memos, groups or commands
				// created since the last click are offered.
				final ArrayList<HomeIconData> items = getSettingPossibleHomeIconList();

				if ( items.size() == 0 ) {
					Toast.makeText( getActivity(), getString( R.string.set_home_icon_layout_no_item ), Toast.LENGTH_LONG ).show();
					return;
				}

				DailogHomeIconAddListAdapter homeIconDataAdapter = new DailogHomeIconAddListAdapter( getActivity(),
						R.layout.dailog_setting_home_icon_add_list_adapter, items );

				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
				// タイトルの部分
				builder.setTitle( getString( R.string.set_home_icon_layout_add_dailog_title ) );
				// リストの部分
				builder.setAdapter( homeIconDataAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick( DialogInterface dialog, int which ) {

						// The index from the dialog matches this list because the same items list
						// was handed to the dialog's adapter.
						HomeIconData homeIconData = items.get( which );

						// Guide rows are placeholders added when a category has nothing to offer;
						// they open the user guide instead of being saved.
						if ( homeIconData.guide ) {
							// ガイド
							Intent intent = new Intent( getActivity(), UserGuideActivity.class );
							// Each branch below puts a one-element image array into the intent
							// before the activity starts.
							intent.putExtra( "extra_guide_type", 1 );
							int[] guideIds;

							// ガイド画像
							switch ( homeIconData.type ) {
								case HomeConst.TYPE_MEMO:
									// メモ
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_08_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_08_jp };
									}
									break;
								case HomeConst.TYPE_MEMO_GROUP:
									// メモグループ
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_09_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_09_jp };
									}
									break;
								case HomeConst.TYPE_FACEBOOK_DIRECT:
									// ダイレクトメッセージ
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_07_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_07_jp };
									}
									break;
								case HomeConst.TYPE_REMOCON:
									// リモコンコマンド
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_11_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_11_jp };
									}
									break;
								case HomeConst.TYPE_REMOCON_GROUP:
									// リモコングループ
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_10_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_10_jp };
									}
									break;
								case HomeConst.TYPE_REMOCON_MACRO:
									// マクロ
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_12_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_12_jp };
									}
									break;
								// Any type without its own case, including TYPE_FACEBOOK from the
								// friend guide row, falls through to this image.
								default:
									// ガイドIDはデフォルト.....
									if ( AtScanUtils.isLangJapan() ) {
										guideIds = new int[] { R.drawable.guide_06_jp };
									} else {
										guideIds = new int[] { R.drawable.guide_06_jp };
									}
									break;
							}

							intent.putExtra( "extra_image_id_list", guideIds );

							startActivity( intent );
						} else {
							// 現在の保存リストを取得
							ArrayList<HomeIconData> totalList = DatabaseManager.getInstance( getActivity() )
									.getHomeIconLayoutList();

							// The next position is taken from the stored layout, not from the
							// adapter. For example, with 5 saved icons the new one gets no = 6.
							if ( totalList != null ) {
								// 最後に登録
								homeIconData.no = totalList.size() + 1;

								// The adapter is only updated when the insert reports success. It
								// then receives the row read back by getHomeIconLayoutLately
								// rather than the object built for the dialog.
								if ( DatabaseManager.getInstance( getActivity() ).insertHomeIconLayout( homeIconData ) ) {
									// ホームアイコン追加
									homeIconData = DatabaseManager.getInstance( getActivity() ).getHomeIconLayoutLately();
									adapter.addHomeIconData( v.getContext(), homeIconData, trashBoxImage );
									// Tells the pager to rebind its pages so the new icon is
									// shown.
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
				// With a null listener, the close button only dismisses the dialog.
				builder.setNeutralButton( getString( R.string.setting_dialog_close ), null );
				// 表示
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		return view;
	}

	/**
	 * 設定可能なホームアイコンのリストを返す
	 */
	public ArrayList<HomeIconData> getSettingPossibleHomeIconList() {
		// Returns a flat list for the picker. A section row with section = true and only a name
		// heads each category, followed by one row per usable item, or by a single guide row when
		// the category yields none. The categories come in this order: Facebook friends, direct
		// messages (only when isCharge is true), memo groups, memos, remocon groups, remocon
		// commands and macros (only when isCharge is true). Every row starts from new
		// HomeIconData( -1, null, null ).
		ArrayList<HomeIconData> items = new ArrayList<HomeIconData>();

		// Facebook友達およびダイレクトメッセージ数
		final ArrayList<FacebookFriendData> facebookFriendList = DatabaseManager.getInstance( getActivity() ).getFacebookFriendList();

		// Facebook友達
		HomeIconData facebookSectionData = new HomeIconData( -1, null, null );
		facebookSectionData.name = getString( R.string.set_home_icon_layout_type_facebook_friend );
		facebookSectionData.section = true;
		items.add( facebookSectionData );

		// With no friends stored, a TYPE_FACEBOOK guide row stands in for the friend entries.
		if ( facebookFriendList.size() == 0 ) {
			HomeIconData guideData = new HomeIconData( -1, null, null );
			guideData.type = HomeConst.TYPE_FACEBOOK;
			guideData.name = getString( R.string.set_home_icon_layout_type_guide );
			guideData.guide = true;

			items.add( guideData );
		}

		for ( FacebookFriendData facebookFriendData : facebookFriendList ) {
			HomeIconData homeIconData = new HomeIconData( -1, null, null );
			homeIconData.type = HomeConst.TYPE_FACEBOOK;
			homeIconData.icon = 0;
			homeIconData.name = facebookFriendData.name; // 友人名
			homeIconData.releativeId = facebookFriendData.id; // データID
			homeIconData.facebookId = facebookFriendData.account; // 送られたfacebookアカウント

			items.add( homeIconData );
		}

		// The direct message section reuses the friend list read above instead of querying again.
		if ( AtScanUtils.isCharge( getActivity() ) ) {
			// ダイレクトメッセージ
			HomeIconData directMessageSectionData = new HomeIconData( -1, null, null );
			directMessageSectionData.name = getString( R.string.set_home_icon_layout_type_direct_message );
			directMessageSectionData.section = true;
			items.add( directMessageSectionData );

			int directMessageCount = 0;

			// Only friends whose message is non-null and non-empty give a row, named by the
			// message text. For example, 3 friends with one message give one row and no guide.
			for ( FacebookFriendData facebookFriendData : facebookFriendList ) {
				if ( null != facebookFriendData.message && !"".equals( facebookFriendData.message ) ) {
					HomeIconData homeIconData = new HomeIconData( -1, null, null );
					homeIconData.type = HomeConst.TYPE_FACEBOOK_DIRECT;
					homeIconData.icon = 0;
					homeIconData.name = facebookFriendData.message; // メッセージ
					homeIconData.releativeId = facebookFriendData.id; // データID
					homeIconData.facebookId = facebookFriendData.account; // 送られたfacebookアカウント

					items.add( homeIconData );

					directMessageCount++;
				}
			}

			// The guide row appears when no friend qualified, even when friends exist.
			if ( directMessageCount == 0 ) {
				HomeIconData guideData = new HomeIconData( -1, null, null );
				guideData.type = HomeConst.TYPE_FACEBOOK_DIRECT;
				guideData.name = getString( R.string.set_home_icon_layout_type_guide );
				guideData.guide = true;

				items.add( guideData );
			}
		}

		// memoグループ
		HomeIconData memoGroupSectionData = new HomeIconData( -1, null, null );
		memoGroupSectionData.name = getString( R.string.set_home_icon_layout_type_memo_group );
		memoGroupSectionData.section = true;
		items.add( memoGroupSectionData );

		final ArrayList<MemoGroupData> memoGroupList = DatabaseManager.getInstance( getActivity() ).getMemoGroupList();

		// No memo groups gives a TYPE_MEMO_GROUP guide row; otherwise each group gives a row named
		// after the group.
		if ( memoGroupList.size() == 0 ) {
			HomeIconData guideData = new HomeIconData( -1, null, null );
			guideData.type = HomeConst.TYPE_MEMO_GROUP;
			guideData.name = getString( R.string.set_home_icon_layout_type_guide );
			guideData.guide = true;

			items.add( guideData );
		}

		for ( MemoGroupData group : memoGroupList ) {
			HomeIconData homeIconData = new HomeIconData( -1, null, null );
			homeIconData.type = HomeConst.TYPE_MEMO_GROUP;
			homeIconData.icon = 0;
			homeIconData.name = group.name;
			homeIconData.releativeId = group.id;

			items.add( homeIconData );
		}

		ArrayList<MemoData> memoList = DatabaseManager.getInstance( getActivity() ).getMemoList();

		// メモ
		HomeIconData memoSectionData = new HomeIconData( -1, null, null );
		memoSectionData.name = getString( R.string.set_home_icon_layout_type_memo );
		memoSectionData.section = true;
		items.add( memoSectionData );

		// No memos gives a TYPE_MEMO guide row; otherwise each memo gives a row named by its
		// title.
		if ( memoList.size() == 0 ) {
			HomeIconData guideData = new HomeIconData( -1, null, null );
			guideData.type = HomeConst.TYPE_MEMO;
			guideData.name = getString( R.string.set_home_icon_layout_type_guide );
			guideData.guide = true;

			items.add( guideData );
		}

		for ( MemoData memo : memoList ) {
			HomeIconData homeIconData = new HomeIconData( -1, null, null );
			homeIconData.type = HomeConst.TYPE_MEMO;
			homeIconData.icon = 0;
			homeIconData.name = memo.title;
			homeIconData.releativeId = memo.id;

			items.add( homeIconData );
		}

		// リモコン情報
		SettingRemoconRegisterData setting = SettingUtils.getRemoconData( getActivity() );

		// リモコングループ
		HomeIconData remoconGroupSectionData = new HomeIconData( -1, null, null );
		remoconGroupSectionData.name = getString( R.string.set_home_icon_layout_type_remocon_group );
		remoconGroupSectionData.section = true;
		items.add( remoconGroupSectionData );

		final ArrayList<RemoconGroupData> remoconGroupList = DatabaseManager.getInstance( getActivity() )
				.getRemoconGroupListWithType( setting.type );

		int remoconGroupCount = 0;

		// Each group's commands are read one group at a time so the group can be checked for
		// usable commands.
		for ( RemoconGroupData remoconGroupData : remoconGroupList ) {
			ArrayList<RemoconCommandData> remoconCommandList = DatabaseManager.getInstance( getActivity() )
					.getRemoconCommandListWithGroup( remoconGroupData.id );

			// All=0は除外
			List<RemoconCommandData> allCommandList = new ArrayList<RemoconCommandData>();

			for ( RemoconCommandData remoconCommandData : remoconCommandList ) {
				// Only commands with command >= 1 count; command 0 is left out.
				if ( remoconCommandData.command >= 1 ) {
					allCommandList.add( remoconCommandData );
				}
			}

			// コマンド存在時のみ
			if ( null != allCommandList && allCommandList.size() >= 1 ) {
				HomeIconData homeIconData = new HomeIconData( -1, null, null );
				homeIconData.type = HomeConst.TYPE_REMOCON_GROUP;
				homeIconData.icon = remoconGroupData.icon;
				homeIconData.name = remoconGroupData.name;
				homeIconData.releativeId = remoconGroupData.id;

				items.add( homeIconData );

				// リモコングループ
				remoconGroupCount++;
			}
		}

		// The guide row is shown when no group qualified, even if groups of this type exist.
		if ( remoconGroupCount == 0 ) {
			HomeIconData guideData = new HomeIconData( -1, null, null );
			guideData.type = HomeConst.TYPE_REMOCON_GROUP;
			guideData.name = getString( R.string.set_home_icon_layout_type_guide );
			guideData.guide = true;

			items.add( guideData );
		}

		// リモコンコマンド
		int remoconCommandCount = 0;
		// Commands are read by type directly, not through the groups above, and pass the same
		// command >= 1 filter.
		ArrayList<RemoconCommandData> remoconCommandList = DatabaseManager.getInstance( getActivity() )
				.getRemoconCommandListWithType( setting.type );

		HomeIconData remoconSectionData = new HomeIconData( -1, null, null );
		remoconSectionData.name = getString( R.string.set_home_icon_layout_type_remocon_command );
		remoconSectionData.section = true;
		items.add( remoconSectionData );

		for ( RemoconCommandData remoconCommandData : remoconCommandList ) {
			// All=0以外
			if ( remoconCommandData.command >= 1 ) {
				HomeIconData homeIconData = new HomeIconData( -1, null, null );
				homeIconData.type = HomeConst.TYPE_REMOCON;
				homeIconData.icon = 0;
				homeIconData.name = remoconCommandData.name;
				homeIconData.releativeId = remoconCommandData.id;

				items.add( homeIconData );

				remoconCommandCount++;
			}
		}

		if ( remoconCommandCount == 0 ) {
			HomeIconData guideData = new HomeIconData( -1, null, null );
			guideData.type = HomeConst.TYPE_REMOCON;
			guideData.name = getString( R.string.set_home_icon_layout_type_guide );
			guideData.guide = true;

			items.add( guideData );
		}

		// macroを含めるのはPaid版のみ
		if ( AtScanUtils.isCharge( getActivity() ) ) {
			final ArrayList<MacroGroupData> macroGroupList = DatabaseManager.getInstance( getActivity() ).getMacroGroupList();

			int remoconMacroCount = 0;

			// マクロ一覧
			HomeIconData macroSectionData = new HomeIconData( -1, null, null );
			macroSectionData.name = getString( R.string.set_home_icon_layout_type_macro );
			macroSectionData.section = true;
			items.add( macroSectionData );

			for ( MacroGroupData macroGroupData : macroGroupList ) {
				ArrayList<MacroCommandData> macroCommandList = DatabaseManager.getInstance( getActivity() )
						.getMacroCommandList( macroGroupData.id );

				// コマンドを1件以上含む場合のみ有効とする
				if ( null != macroCommandList && macroCommandList.size() >= 1 ) {
					HomeIconData homeIconData = new HomeIconData( -1, null, null );
					homeIconData.type = HomeConst.TYPE_REMOCON_MACRO;
					homeIconData.icon = 0;
					homeIconData.name = macroGroupData.name;
					homeIconData.releativeId = macroGroupData.id;

					items.add( homeIconData );

					remoconMacroCount++;
				}
			}

			// 1つもマクロがない
			if ( remoconMacroCount == 0 ) {
				HomeIconData guideData = new HomeIconData( -1, null, null );
				guideData.type = HomeConst.TYPE_REMOCON_MACRO;
				guideData.name = getString( R.string.set_home_icon_layout_type_guide );
				guideData.guide = true;

				items.add( guideData );
			}
		}

		return items;
	}
}
