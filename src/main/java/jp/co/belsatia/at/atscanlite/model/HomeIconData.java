package jp.co.belsatia.at.atscanlite.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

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
	 * until assigned, so a fresh instance has type 0.
	 */
	public HomeIconData(int id, Date createDate, Date updateDate) {
		this.id = id;
		this.createDate = createDate;
        this.updateDate = updateDate;
    }

	/**
	 * タイプに応じたアイコンのDrawableを返す
	 */
	public Drawable getDrawableIcon(Context mContext){
		Drawable drawable = null;
		if (type == 0) {
			drawable = IconUtils.getMemoDrawble(mContext);
		}else if (type == 1) {
			drawable = IconUtils.getMemoGroupDrawble(mContext);
		}else if (type == 2) {
			// アイコンなし
		}else if (type == 3) {
			drawable = IconUtils.getFacebookDirectDrawble(mContext);
		}else if (type == 4) {
			drawable = IconUtils.getRemoconDrawble(mContext);
		}else if (type == 5) {
			// Only type 5 reads the icon field; the other types ignore it.
			drawable = IconUtils.getRemoconGroupDrawble(mContext,icon);
		}else if (type == 6) {
			drawable = IconUtils.getMacroDrawble(mContext);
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
