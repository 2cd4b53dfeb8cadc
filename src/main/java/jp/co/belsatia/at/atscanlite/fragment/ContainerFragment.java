/*
 * Shows a View passed through the arguments bundle under KEY_ROOT_LAYOUT inside the
 * fragment_container layout. The view is detached from any earlier parent first, and the container
 * is emptied again when the fragment's view is destroyed.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.belsatia.at.atscanlite.R;

/**
 * 引数で渡されたレイアウトを表示するフラグメント
 */
public class ContainerFragment extends Fragment {

    public static final String KEY_ROOT_LAYOUT = "root_layout";

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // レイアウトを作成
        View root = inflater.inflate(R.layout.fragment_container, container, false);

        // 引数から取得
        View v = (View) getArguments().getSerializable(KEY_ROOT_LAYOUT);

        // 既にaddされている場合は削除
        ViewGroup parent = (ViewGroup) v.getParent();
        // A View can have only one parent and addView rejects a view that already has one, so the
        // old parent is emptied, removing all of its children, not just v.
        if (parent != null) {
            parent.removeAllViews();
        }
        // レイアウトに追加する
        ViewGroup tgt = (ViewGroup) root.findViewById(R.id.relativeLayout_item_container);
        tgt.addView(v);

        // 終了
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 中身を全て消す
        ViewGroup tgt = (ViewGroup) getActivity().findViewById(R.id.relativeLayout_item_container);
        // Emptying the container frees the passed view, so the next onCreateView can add it again.
        tgt.removeAllViews();
    }
}
