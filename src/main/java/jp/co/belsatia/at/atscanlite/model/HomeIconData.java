package jp.co.belsatia.at.atscanlite.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.utils.IconUtils;

/**
 *
 * [ホーム画面用アイコンデータ]<br>
 *
 */
public class HomeIconData implements Parcelable{
    /** id */
	public int id;
	/** 表示順 */
	public int no;
	/** type */
	public int type;
	/** 内部的なリレーションID */
	public int releativeId;
	/** name */
	public String name;
	/** icon No */
	public int icon;
	/** facebookId */
	public String facebookId;
	/** createDate */
	public Date createDate;
	/** updateDate */
	public Date updateDate;
	/** セクションか否か */
	public boolean section;
	/** ガイド用か */
	public boolean guide;

	/**
	 * Only id and the two dates are set here; no, type, icon and the rest stay at their defaults
	 * until assigned, so a fresh instance has the memo type.
	 */
	public HomeIconData(int id, Date createDate, Date updateDate) {
		this.id = id;
		this.createDate = createDate;
        this.updateDate = updateDate;
    }

	/**
	 * タイプに応じたアイコンのDrawableを返す
	 */
	public Drawable getDrawableIcon(Context context){
		Drawable drawable = null;
		if (type == HomeConst.TYPE_MEMO) {
			drawable = IconUtils.getMemoDrawble(context);
		}else if (type == HomeConst.TYPE_MEMO_GROUP) {
			drawable = IconUtils.getMemoGroupDrawble(context);
		}else if (type == HomeConst.TYPE_FACEBOOK) {
			// アイコンなし
		}else if (type == HomeConst.TYPE_FACEBOOK_DIRECT) {
			drawable = IconUtils.getFacebookDirectDrawble(context);
		}else if (type == HomeConst.TYPE_REMOCON) {
			drawable = IconUtils.getRemoconDrawble(context);
		}else if (type == HomeConst.TYPE_REMOCON_GROUP) {
			// Only a remote group reads the icon field; the other types ignore it.
			drawable = IconUtils.getRemoconGroupDrawble(context,icon);
		}else if (type == HomeConst.TYPE_REMOCON_MACRO) {
			drawable = IconUtils.getMacroDrawble(context);
		}
		return drawable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

	}
}
