/*
 * Shows a list of Facebook friends and lets the user edit the message stored for each one. Tapping
 * a row takes that friend's object from the list adapter and opens a dialog prefilled with its
 * current message. Confirming writes the new text into that same object, updates or deletes its
 * home-layout entry through HomeLayoutUpdateUtils, saves it through DatabaseManager and refreshes
 * the list. Both handlers cast the list adapter to SettingFacebookMessageListAdapter, so it must
 * be that type before any row is tapped.
 */
package jp.co.belsatia.at.atscanlite.fragment.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingFacebookMessageListAdapter;
import jp.co.belsatia.at.atscanlite.model.FacebookFriendData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;

/**
 * Facebook Friend Messageフラグメント
 * 
 */
public class SettingFacebookMessageListFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_facebook_message_list, container, false);        
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The cast throws ClassCastException if the adapter is another type. getItem returns the
        // object the row displays, so the edits below change it in place.
        SettingFacebookMessageListAdapter adapter = (SettingFacebookMessageListAdapter) getListAdapter();
        FacebookFriendData data = adapter.getItem(position);        
        dialogUpdateMessage(data);
    }

    /**
     * Facebook Messageを更新ダイアログ
     * @param data
     */
    public void dialogUpdateMessage(final FacebookFriendData data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is handed to the dialog through setView,
        // which attaches it.
        final View addView = inflater.inflate(R.layout.dailog_setting_facebook_message, null);
        EditText messageEditText = (EditText) addView.findViewById(R.id.dialog_setting_facebook_message_edittext);
        messageEditText.setText(data.message);
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.set_facebook_message_dialog_title))
                .setView(addView)
                .setPositiveButton(getString(R.string.set_facebook_message_edit_register), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton){
                        // The EditText is looked up again through addView because the outer local
                        // is not final and cannot be used inside the anonymous listener.
                        EditText messageEditText = (EditText) addView.findViewById(R.id.dialog_setting_facebook_message_edittext);
                        data.message = messageEditText.getText().toString();
                        // Only an exactly empty message deletes the friend's home-layout message,
                        // passing true. Text made only of spaces is not empty and goes to the
                        // update branch.
                        if("".equals(data.message)) {
                            HomeLayoutUpdateUtils.facebookMessageDelete(getActivity(), data, true);
                        } else {
                            HomeLayoutUpdateUtils.facebookMessageUpdate(getActivity(), data);
                        }
                        // The object was already changed in memory above. A failed database write
                        // therefore only shows a toast, and the refreshed list still shows the new
                        // message.
                        if(!DatabaseManager.getInstance(getActivity()).updateFacebookFriend(data)) {
                            Toast.makeText(getActivity(), R.string.set_facebook_check_directmesage_faild, Toast.LENGTH_LONG).show();
                        }
                        SettingFacebookMessageListAdapter adapter = (SettingFacebookMessageListAdapter) getListAdapter();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // no op
                    }
                })
                .create().show();
    }

}
