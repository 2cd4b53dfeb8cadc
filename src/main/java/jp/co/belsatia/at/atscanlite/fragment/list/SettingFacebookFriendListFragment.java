/*
 * Builds the Facebook friends settings list view from its layout. The empty-list text is rendered
 * from an HTML string resource and made tappable so any links in it work.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.R;

/**
 * Facebook Friendフラグメント
 * 
 */
public class SettingFacebookFriendListFragment extends ListFragment {

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_facebook_friend_list, container, false);
        TextView emptyText = (TextView) view.findViewById(android.R.id.empty);
        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps.
        // Without it they would be drawn as links but do nothing.
        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        emptyText.setText(Html.fromHtml(getString(R.string.set_facebook_friend_nodate)));
        return view;
    }
}
