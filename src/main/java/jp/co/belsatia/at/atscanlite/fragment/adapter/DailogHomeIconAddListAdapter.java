/*
 * Backs the dialog list of home icons that can be added. Entries are HomeIconData, and some of
 * them are section headers. isEnabled makes header rows unselectable. getView styles each row as a
 * header, a guide item, or a regular item showing either a Facebook profile picture or a drawable.
 * Rows are recycled through convertView, so every branch sets the icon visibility, padding, text
 * color and size again, and clears or sets the background.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;

public class DailogHomeIconAddListAdapter extends ArrayAdapter<HomeIconData> {
    /**
     * The same list passed to the superclass, read here by position.
     */
    private ArrayList<HomeIconData> mItems;
    private LayoutInflater mInflater;

    public DailogHomeIconAddListAdapter(Context context, int textViewResourceId, ArrayList<HomeIconData> objects) {
        super(context, textViewResourceId, objects);
        mItems = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        HomeIconData item = this.mItems.get(position);
        return (item == null || !item.section);
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row keeps whatever styling it had, which is why each branch below resets it.
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.dailog_setting_home_icon_add_list_adapter, null);
		}

		HomeIconData data = mItems.get(position);
		if (data != null) {
			TextView name_view = (TextView)view.findViewById(R.id.dialog_setting_home_icon_add_list_name);
			if (name_view != null) {
				name_view.setText(data.name);
			}
			// Header rows hide both icons and use the section background, padding and text color.
			if (data.section) {
				view.findViewById(R.id.dialog_setting_home_icon_add_list_facebook_icon).setVisibility(View.GONE);
				view.findViewById(R.id.dialog_setting_home_icon_add_list_icon).setVisibility(View.GONE);
				view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setBackgroundColor(getContext().getResources().getColor(R.color.setting_add_homeicon_section_back));
				view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_section_padding),
						getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_section_padding),
						getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_section_padding),
						getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_section_padding));
				name_view.setTextColor(getContext().getResources().getColor(R.color.setting_add_homeicon_section));
				name_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.setting_add_home_icon_section_font));
			} else {
				// Clears a section background a recycled row may still carry.
				view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setBackgroundResource(0);
				name_view.setTextColor(Color.BLACK);
				// Non-header text uses the same size dimension as headers, so only color and
				// padding tell them apart.
				name_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.setting_add_home_icon_section_font));
				// Guide entries show text alone, with item padding.
				if (data.guide) {
					view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setPadding(
							getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
							getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
							getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
							getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding));
					view.findViewById(R.id.dialog_setting_home_icon_add_list_facebook_icon).setVisibility(View.GONE);
					view.findViewById(R.id.dialog_setting_home_icon_add_list_icon).setVisibility(View.GONE);
				} else {
					// A remote command gets the plain item padding. Every other non-guide type gets the
					// photo padding.
					if (data.type != HomeConst.TYPE_REMOCON) {
						view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setPadding(
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_photo_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_photo_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_photo_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_photo_item_padding));
					} else {
						view.findViewById(R.id.dialog_setting_home_icon_add_list_layout).setPadding(
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding),
								getContext().getResources().getDimensionPixelSize(R.dimen.setting_add_home_icon_item_padding));
					}
					
					// Both icon views are fetched so that one can be shown and the other hidden.
					ProfilePictureView face_icon = (ProfilePictureView)view.findViewById(R.id.dialog_setting_home_icon_add_list_facebook_icon);
					ImageView icon = (ImageView)view.findViewById(R.id.dialog_setting_home_icon_add_list_icon);
					// A Facebook friend shows the profile picture for facebookId. Other types use
					// the entry's own drawable, and the icon is hidden when there is none.
					if (data.type == HomeConst.TYPE_FACEBOOK) {
						face_icon.setVisibility(View.VISIBLE);
						face_icon.setProfileId(data.facebookId);
						icon.setVisibility(View.GONE);
					} else {
						face_icon.setVisibility(View.GONE);
						// getDrawableIcon may give null, and that case is handled below.
						Drawable drawable = data.getDrawableIcon(getContext());
						if (drawable != null) {
							icon.setVisibility(View.VISIBLE);
							icon.setImageDrawable(drawable);
						} else {
							icon.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		return view;
	}
}
