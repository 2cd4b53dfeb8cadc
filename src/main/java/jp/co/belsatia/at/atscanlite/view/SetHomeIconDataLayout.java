/*
 * Holds one home icon slot: an icon number and the HomeIconData it shows. Setting data clears the
 * old child and, for a known type, builds a full-size ContentsItemView with that data's image or
 * Facebook picture and its name. The icon number starts at -1 and is only stored.
 */
package jp.co.belsatia.at.atscanlite.view;

import android.content.Context;
import android.widget.LinearLayout;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;

public class SetHomeIconDataLayout extends LinearLayout {
	private HomeIconData mHomeIconData;
	private int mIconNo;
	private ContentsItemView mView;

    public SetHomeIconDataLayout(Context context) {
		super(context);
		mIconNo = -1;
		mHomeIconData = null;
	}

	public void setHomeIconData( HomeIconData homeIconData ) {
		mHomeIconData = homeIconData;

		// The old item is removed before any new one is added, so passing null leaves the slot
		// empty.
		removeAllViews();
		if( homeIconData != null ) {
			mView = createItem(homeIconData);
			addView(mView, new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT,
		            LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public HomeIconData getHomeIconData() {
		return mHomeIconData;
	}

	public void setIconNo( int iconNo ) {
		mIconNo = iconNo;
	}

	public int getIconNo() {
		return mIconNo;
	}

	/**
	 * Returns null when the type is not in 0 to 6. Types 0 to 6 get a non-clickable item that
	 * carries homeIconData as its data.
	 */
	private ContentsItemView createItem(HomeIconData homeIconData) {
        ContentsItemView itemView = null;
		int layoutXml = 0;
        // A Facebook friend shows an account picture; the others show an icon image
        switch( homeIconData.type ) {
	        case HomeConst.TYPE_MEMO:
	        case HomeConst.TYPE_MEMO_GROUP:
	        case HomeConst.TYPE_FACEBOOK_DIRECT:
	        case HomeConst.TYPE_REMOCON:
	        case HomeConst.TYPE_REMOCON_GROUP:
	        case HomeConst.TYPE_REMOCON_MACRO:
	        	layoutXml = R.layout.view_setting_item_image_text;
	        	break;
	        case HomeConst.TYPE_FACEBOOK:
	            layoutXml = R.layout.view_setting_item_facebook_account;
	        	break;
	    	default:
	    		break;
        }

        // layoutXml stays 0 only for types in the default branch, so those produce no view.
        if( layoutXml != 0 ) {
	        itemView = new ContentsItemView(getContext());
	        // A null listener plus setClickable(false) below means the item does not react to
	        // clicks itself.
	        itemView.setupView(layoutXml, R.drawable.background_block,
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT, null);

	        // Follows the switch: image-text types get the icon drawable, and a Facebook friend
	        // gets its profile id.
	        if( layoutXml == R.layout.view_setting_item_image_text ) {
	            itemView.setImage( homeIconData.getDrawableIcon(getContext()) );
	        } else if( layoutXml == R.layout.view_setting_item_facebook_account ) {
	        	itemView.setFacebookImage(homeIconData.facebookId);
	        }

	        itemView.setText(homeIconData.name);
	        // The whole HomeIconData rides on the item, so a caller of getData gets the full
	        // record back.
	        itemView.setData(homeIconData);
	        itemView.setClickable(false);
        }

        return itemView;
	}
}
