/*
 * Keeps the home screen icon table in step with the remote, macro, memo and Facebook data it
 * points to. Each icon row carries a type and a releativeId, and each method fetches rows by that
 * pair through DatabaseManager to rename or delete them. After deletions, rearenge renumbers the
 * remaining rows so their no values run 1..n. Methods that call other delete methods pass false
 * for rearengble, so renumbering happens once at the end rather than once for each child.
 */
package jp.co.belsatia.at.atscanlite.utils;

import android.content.Context;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.MacroCommandData;
import jp.co.belsatia.at.atscanlite.model.MacroGroupData;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;

public class HomeLayoutUpdateUtils {
	
	/**
	 * Numbers the rows in the order getHomeIconLayoutList returns them, so with three rows the
	 * values become 1, 2 and 3 and any gaps left by deleted icons close up; each row is saved
	 * separately.
	 */
	private static final void rearenge(Context context) {
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutList();
		for (int i = 0; i < homeIconList.size(); i++) {
			HomeIconData homeIconData = homeIconList.get(i);
			homeIconData.no = i + 1;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}
	}
	
	
	/**
	 * Removes both kinds of icon for every friend, with no renumbering inside the loop, then
	 * renumbers once; with no friends it only renumbers.
	 */
	public static final void facebookLogout(Context context) {
		
		ArrayList<FacebookFriendData> friendList = DatabaseManager.getInstance(context).getFacebookFriendList();
		for (FacebookFriendData friendData : friendList) {
			facebookFriendDelete(context, friendData, false);
		}
		
		rearenge(context);
	}
	
	
	/**
	 * Only TYPE_FACEBOOK_DIRECT icons tied to this friend's id are removed; the friend's own
	 * TYPE_FACEBOOK icon stays.
	 */
	public static final void facebookMessageDelete(Context context, FacebookFriendData friendData, boolean rearengble) {
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_FACEBOOK_DIRECT, friendData.id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		if (rearengble) {
			rearenge(context);
		}
	}
	
	/**
	 * The icon label is taken from the friend's message, not from a name field.
	 */
	public static final void facebookMessageUpdate(Context context, FacebookFriendData friendData) {
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_FACEBOOK_DIRECT, friendData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = friendData.message;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}
	}

	/**
	 * Direct message icons are cleared first without renumbering, then the friend icons are
	 * removed, so one rearenge at most covers both deletions.
	 */
	public static final void facebookFriendDelete(Context context, FacebookFriendData friendData, boolean rearengble) {
		
		facebookMessageDelete(context, friendData, false);
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_FACEBOOK, friendData.id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		if (rearengble) {
			rearenge(context);
		}
	}

	
	/**
	 * Icons whose command or group matches modelType get a high temporary number and the rest get
	 * -1, then rearenge renumbers. In the free build page is 1, so no = 1*8+1 = 9; in the paid
	 * build page is 8, so no = 8*8+1 = 65. Renumbering runs here whatever value rearengble has.
	 */
	public static final void changeRemocon(Context context, int modelType, boolean rearengble) {
		
		int page = 1;
		
		if (AtScanUtils.isCharge(context)) {
			page = 8;
		}

		ArrayList<HomeIconData> homeIconDataList = DatabaseManager.getInstance(context).getHomeIconLayoutListAllData();
		for (HomeIconData homeIconData : homeIconDataList) {
			if (homeIconData.type == HomeConst.TYPE_REMOCON) {
				// This assumes every remote command icon has a matching command row; the result is used
				// without a check.
				RemoconCommandData remoconCommandData = DatabaseManager.getInstance(context).getRemoconCommandData(homeIconData.releativeId);
				if (remoconCommandData.type == modelType) {
					homeIconData.no = (page * 8) + 1;
				} else {
					homeIconData.no = -1;
				}
				DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
			}
			if (homeIconData.type == HomeConst.TYPE_REMOCON_GROUP) {
				// The group row is read by the icon's releativeId and its type is compared with
				// modelType, just as with single commands.
				RemoconGroupData remoconGroupData = DatabaseManager.getInstance(context).getRemoconGroupData(homeIconData.releativeId);
				if (remoconGroupData.type == modelType) {
					homeIconData.no = (page * 8) + 1;
				} else {
					homeIconData.no = -1;
				}
				DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
			}
		}
		
		rearenge(context);

		
	}
	
	/**
	 * Icons for each command in the group are deleted first without renumbering, then the group's
	 * own icons are deleted, and rearenge runs at most once.
	 */
	public static final void remoconGroupDelete(Context context, int id, boolean rearengble) {
		
		ArrayList<RemoconCommandData> remoconCommandList = DatabaseManager.getInstance(context).getRemoconCommandListWithGroup(id);
		for (RemoconCommandData remoconCommandData : remoconCommandList) {
			remoconCommandDelete(context, remoconCommandData, false);
		}
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON_GROUP, id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		
		if (rearengble) {
			rearenge(context);
		}

	}
	
	/**
	 * Both the label and the icon index are copied from the group, so a group icon change reaches
	 * the home screen.
	 */
	public static final void remoconGroupUpdate(Context context, RemoconGroupData remoconGroupData) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON_GROUP, remoconGroupData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = remoconGroupData.name;
			homeIconData.icon = remoconGroupData.icon;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}

	}
	

	/**
	 * Only the home icons are deleted; the command row itself is left alone.
	 */
	public static final void remoconCommandDelete(Context context, RemoconCommandData remoconCommandData, boolean rearengble) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON, remoconCommandData.id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		
		if (rearengble) {
			rearenge(context);
		}

	}
	
	public static final void remoconCommandUpdate(Context context, RemoconCommandData remoconCommandData) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON, remoconCommandData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = remoconCommandData.name;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}

	}
	
	/**
	 * Clears home icons of any macro group that has no commands left, without renumbering for each
	 * group, then renumbers once; the macro group rows remain in the database.
	 */
	public static final void remoconCommandReleativeMacroDelete(Context context) {
		
		ArrayList<MacroGroupData> macroGroupList = DatabaseManager.getInstance(context).getMacroGroupList();
		for (MacroGroupData macroGroupData : macroGroupList) {
			ArrayList<MacroCommandData> macroCommandList = DatabaseManager.getInstance(context).getMacroCommandList(macroGroupData.id);
			if (macroCommandList.size() == 0) {
				macroGroupDelete(context, macroGroupData.id, false);
			}
		}
		rearenge(context);
	}
	
	/**
	 * Counts the commands in each group whose command value is 1 or more; for example, a group
	 * whose commands all hold 0 gives a count of 0, and its home icons are deleted. The group row
	 * itself remains, and renumbering runs once at the end.
	 */
	public static final void remoconCommandReleativeGroupDelete(Context context) {
		
		ArrayList<RemoconGroupData> remoconGroupList = DatabaseManager.getInstance(context).getRemoconGroupList();
		for (RemoconGroupData remoconGroupData : remoconGroupList) {
			ArrayList<RemoconCommandData> remoconCommandList = DatabaseManager.getInstance(context).getRemoconCommandListWithGroup(remoconGroupData.id);
			int count = 0;
			for (RemoconCommandData remoconCommandData : remoconCommandList) {
				if (remoconCommandData.command >= 1) {
					++count;
				}
			}
			if (count == 0) {
				ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON_GROUP, remoconGroupData.id);
				for (HomeIconData homeIconData : homeIconList) {
					DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
				}
			}
		}
		
		rearenge(context);
		
	}
	
	/**
	 * The id is the macro group id stored as releativeId on TYPE_REMOCON_MACRO icons.
	 */
	public static final void macroGroupDelete(Context context, int id, boolean rearengble) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON_MACRO, id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		
		if (rearengble) {
			rearenge(context);
		}

	}

	public static final void macroGroupUpdate(Context context, MacroGroupData macroGroupData) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_REMOCON_MACRO, macroGroupData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = macroGroupData.name;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}

	}
	
	/**
	 * Icons for each memo in the group are deleted first without renumbering, then the group's
	 * icons are deleted; the memo rows are not touched.
	 */
	public static final void memoGroupDelete(Context context, MemoGroupData memoGroupData, boolean rearengble) {
		
		ArrayList<MemoData> memoList = DatabaseManager.getInstance(context).getMemoList(memoGroupData.id);
		for (MemoData memoData : memoList) {
			memoDelete(context, memoData, false);
		}
		
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_MEMO_GROUP, memoGroupData.id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		
		if (rearengble) {
			rearenge(context);
		}

	}

	public static final void memoGroupUpdate(Context context, MemoGroupData memoGroupData) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_MEMO_GROUP, memoGroupData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = memoGroupData.name;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}

	}
	
	/**
	 * The icon label comes from the memo title.
	 */
	public static final void memoUpdate(Context context, MemoData memoData) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_MEMO, memoData.id);
		for (HomeIconData homeIconData : homeIconList) {
			homeIconData.name = memoData.title;
			DatabaseManager.getInstance(context).updateHomeIconLayout(homeIconData);
		}

	}
	
	public static final void memoDelete(Context context, MemoData memoData, boolean rearengble) {
		
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListWithType(HomeConst.TYPE_MEMO, memoData.id);
		for (HomeIconData homeIconData : homeIconList) {
			DatabaseManager.getInstance(context).deleteHomeIconLayout(homeIconData.id);
		}
		
		if (rearengble) {
			rearenge(context);
		}

	}
	
	/**
	 * Logs the id, type, name and releativeId of every icon row returned by
	 * getHomeIconLayoutListAllData, between start and end markers.
	 */
	public static final void dump(Context context) {
		
		LogUtils.d(context, HomeLayoutUpdateUtils.class, "< HomeLayout dump");
		ArrayList<HomeIconData> homeIconList = DatabaseManager.getInstance(context).getHomeIconLayoutListAllData();
		for (HomeIconData homeIconData : homeIconList) {
			LogUtils.d(context, HomeLayoutUpdateUtils.class, "id = " + homeIconData.id);
			LogUtils.d(context, HomeLayoutUpdateUtils.class, "type = " + homeIconData.type);
			LogUtils.d(context, HomeLayoutUpdateUtils.class, "name" + homeIconData.name);
			LogUtils.d(context, HomeLayoutUpdateUtils.class, "releativeId" + homeIconData.releativeId);			
			
		}
		LogUtils.d(context, HomeLayoutUpdateUtils.class, "HomeLayout dump >");
		
	}

}
