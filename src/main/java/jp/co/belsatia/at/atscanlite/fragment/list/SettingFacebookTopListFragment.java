/*
 * Turns a tap on the Facebook settings list into a detail screen. The fragment for that row
 * replaces whatever fills setting_menu_itemdetail, and the transaction goes on the back stack, so
 * Back shows the previous detail again.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.fragment.SettingFacebookFragment;
import jp.co.belsatia.at.atscanlite.fragment.SettingFacebookMessageFragment;

/**
 * Facebook Setting リストフラグメント
 * 
 */
public class SettingFacebookTopListFragment extends ListFragment {
    /**
     * Row positions as SettingFacebookTopFragment adds them; the message row is there only when
     * signed in and in the paid edition.
     */
    public static final int ACCOUNT_SELECT = 0;
    public static final int MESSAGE_SELECT = 1;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FragmentActivity activity = getActivity();
        // Position 0 opens the account fragment and 1 opens the message fragment. Any other
        // position does nothing, and every tap makes a fresh fragment.
        if (position == ACCOUNT_SELECT) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_menu_itemdetail, new SettingFacebookFragment()).addToBackStack(null)
                    .commit();
        }
        if (position == MESSAGE_SELECT) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_menu_itemdetail, new SettingFacebookMessageFragment()).addToBackStack(null)
                    .commit();
        }
    }
}
