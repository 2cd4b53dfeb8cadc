package jp.co.belsatia.at.atscanlite.fragment.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Passes a tap and a long press on a row to the host by row position.
 */
public class SettingMacroRegisterGroupListFragment extends ListFragment {

    public interface OnClickListener {
        public void onItemSelected(int position);

        public void onLongItemSelected(int position);
    }

    private OnClickListener mListener;

    public SettingMacroRegisterGroupListFragment() {
    }

    public SettingMacroRegisterGroupListFragment(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onLongItemSelected(position);
                }
                return true;
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        if (mListener != null) {
            mListener.onItemSelected(position);
        }
    }
}
