/*
 * Shows one page of home-screen icon slots in a settings screen and lets the user reorder or
 * delete icons by dragging them. onCreateView reads the listener, the 1-based page number and the
 * full icon list from the arguments, puts a SetHomeIconDataLayout in each slot and binds it to the
 * list entry at (page - 1) * ONE_PAGE_ITEM + slot. A long press on a filled slot starts a drag
 * whose local state is that slot. The shared drag listener on the slots, the prev/next areas and
 * the trash box turns hovers and drops into listener calls for page change, delete, swap and
 * finish. After the list changes, the public refresh methods rebind the slots from it.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.content.ClipData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.fragment.adapter.SettingHomeViwerAdapter;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.model.SettingHomeData;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;
import jp.co.belsatia.at.atscanlite.utils.ThemeUtils;
import jp.co.belsatia.at.atscanlite.view.SetHomeIconDataLayout;

public class SettingHomeIconLayoutFragment extends Fragment {

    /**
     * Comes from the arguments; the button clicks null-check it, but the drag paths call it
     * directly, so drags need it to be present.
     */
    private SettingHomeViwerAdapter.SettingHomeLayoutChangeListener mChangeListener;
    /**
     * Page number counted from 1, as the (mPage - 1) offset in the binding code shows.
     */
    private int mPage;
    /**
     * Full icon list for all pages, not just this one; each slot indexes into it by page offset
     * plus slot position.
     */
    ArrayList<HomeIconData> mHomeIcondDataList;
    /**
     * Set from outside through setTrashBox; the drag listener reads its id on enter and exit, so
     * it must be set before any drag reaches this fragment.
     */
    private ImageView mTrashBox;

    public LinearLayout mPrevLayout;
    public LinearLayout mNextLayout;

    /**
     * Slot containers in on-screen order; after onCreateView each holds exactly one
     * SetHomeIconDataLayout, which the other methods check with getChildCount() == 1 before
     * touching it.
     */
    public LinearLayout[] mHomeIconList;

    public static final String EXTRA_LISTENER = "listener";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_HOME_LIST = "home_list";

    public ArrayList<HomeIconData> getHomeIconDataList() {
        return mHomeIcondDataList;
    }

    /**
     * Only swaps the reference; nothing is redrawn until renumber or one of the refresh methods
     * runs.
     */
    public void setHomeIconDataList(ArrayList<HomeIconData> homeIconDataList) {
        this.mHomeIcondDataList = homeIconDataList;
    }

    /**
     * Registering the drag listener here makes the trash box a drop target for this fragment's
     * slots; a null view leaves mTrashBox null.
     */
    public void setTrashBox(ImageView imageView) {
        this.mTrashBox = imageView;
        if (this.mTrashBox != null) {
            this.mTrashBox.setOnDragListener(new MyDragListener());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // The creator must supply the arguments bundle under the EXTRA_ keys; getArguments() would
        // otherwise be null here.
        mChangeListener = getArguments().getParcelable(EXTRA_LISTENER);
        mPage = getArguments().getInt(EXTRA_PAGE);
        mHomeIcondDataList = (ArrayList<HomeIconData>) getArguments().getSerializable(EXTRA_HOME_LIST);

        //1ページ8アイコン
        mHomeIconList = new LinearLayout[HomeConst.ONE_PAGE_ITEM];
        View view = inflater.inflate(R.layout.fragment_setting_home_icon_layout, container, false);
        RelativeLayout viewLayout = (RelativeLayout) view.findViewById(R.id.fragment_setting_home_icon_background);
        SettingHomeData homeData = SettingUtils.getHomeData(getActivity());
        viewLayout.setBackgroundResource(ThemeUtils.getThemeDrawableId(getActivity(), homeData.theme));

        // Slot ids map in order, so array index equals the icon's position within the page.
        mHomeIconList[0] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea1);
        mHomeIconList[1] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea2);
        mHomeIconList[2] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea3);
        mHomeIconList[3] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea4);
        mHomeIconList[4] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea5);
        mHomeIconList[5] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea6);
        mHomeIconList[6] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea7);
        mHomeIconList[7] = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_erea8);


        for (int i = 0; i < mHomeIconList.length; i++) {
            if (mHomeIconList[i] != null) {
                SetHomeIconDataLayout layout = new SetHomeIconDataLayout(getActivity());
                // The item view fills its slot so the whole slot area shows the icon and takes the
                // long press.
                mHomeIconList[i].addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Long press starts a drag from this slot; the drag listener lets the same slot
                // act as a drop target for a swap.
                mHomeIconList[i].setOnLongClickListener(new MyTouchListener());
                mHomeIconList[i].setOnDragListener(new MyDragListener());
            }
        }

        mPrevLayout = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_prev);
        // During a drag, entering the prev or next area flips the page, so icons can be carried to
        // other pages.
        mPrevLayout.setOnDragListener(new MyDragListener());
        mNextLayout = (LinearLayout) view.findViewById(R.id.fragment_setting_home_icon_layout_next);
        mNextLayout.setOnDragListener(new MyDragListener());

        // Click paths pass false while drag hovers pass true, letting the listener tell a tap from
        // a drag-driven page change.
        view.findViewById(R.id.fragment_setting_home_icon_layout_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    mChangeListener.onPrevPage(false);
                }
            }
        });
        view.findViewById(R.id.fragment_setting_home_icon_layout_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeListener != null) {
                    mChangeListener.onNextPage(false);
                }
            }
        });

        // Binding must happen before the view is returned so every slot has its global iconNo
        // before a drag can start.
        renumber();
        setVisivilityButton();

        return view;
    }

    /**
     * The no argument counts from 1 and is stored as no - 1 to match renumber's 0-based indexes;
     * for example no 9 gives iconNo 8, the first slot of page 2 when a page holds 8. It returns
     * silently if the view is not created yet or the slot does not hold exactly one child.
     */
    public void addIcon(Context context, HomeIconData homeIconData, int index, int no) {
        if (getView() == null) {
            return;
        }
        if (mHomeIconList[index] == null) {
            return;
        }
        if (mHomeIconList[index].getChildCount() != 1) {
            return;
        }
        View child = mHomeIconList[index].getChildAt(0);
        if (child instanceof SetHomeIconDataLayout) {
            SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
            itemLayout.setHomeIconData(homeIconData);
            itemLayout.setIconNo(no - 1);
            itemLayout.invalidate();
        }
    }

    /**
     * Sets both the global number and the data of each slot; for example page 2 with 8 per page
     * gives slot 3 index 11, and with only 10 icons that slot is cleared to iconNo -1 and null
     * data, which also blocks long-press drags from it.
     */
    public void renumber() {
        for (int i = 0; i < HomeConst.ONE_PAGE_ITEM; i++) {
            if (mHomeIconList[i].getChildCount() != 1) {
                continue;
            }
            View child = mHomeIconList[i].getChildAt(0);
            if (child instanceof SetHomeIconDataLayout) {
                SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
                if (mHomeIcondDataList.size() <= (((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i)) {
                    itemLayout.setIconNo(-1);
                    itemLayout.setHomeIconData(null);
                } else {
                    itemLayout.setIconNo(((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i);
                    itemLayout.setHomeIconData(mHomeIcondDataList.get(((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i));
                }
                itemLayout.invalidate();
            }
        }
    }

    /**
     * Page buttons only matter when icons spill past one page: 8 icons with 8 per page hide both,
     * 9 show both; it does nothing before onCreateView has found the layouts.
     */
    public void setVisivilityButton() {
        if (mPrevLayout == null || mNextLayout == null) {
            return;
        }
        if (mHomeIcondDataList.size() <= HomeConst.ONE_PAGE_ITEM) {
            mPrevLayout.setVisibility(View.GONE);
            mNextLayout.setVisibility(View.GONE);
        } else {
            mPrevLayout.setVisibility(View.VISIBLE);
            mNextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike renumber this rebinds only the data and leaves each slot's iconNo as it was.
     */
    public void deleteAfterReflesh() {
        for (int i = 0; i < HomeConst.ONE_PAGE_ITEM; i++) {
            if (mHomeIconList[i].getChildCount() != 1) {
                continue;
            }
            View child = mHomeIconList[i].getChildAt(0);
            if (child instanceof SetHomeIconDataLayout) {
                SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
                if (mHomeIcondDataList.size() <= (((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i)) {
                    itemLayout.setHomeIconData(null);
                } else {
                    itemLayout.setHomeIconData(mHomeIcondDataList.get(((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i));
                }
                itemLayout.invalidate();

            }
        }
    }

    /**
     * Slots past the end of the list are skipped, so they keep their previous data and number
     * rather than being cleared.
     */
    public void moveAfterRefresh() {
        for (int i = 0; i < HomeConst.ONE_PAGE_ITEM; i++) {
            if (mHomeIconList[i].getChildCount() != 1) {
                continue;
            }
            View child = mHomeIconList[i].getChildAt(0);
            if (child instanceof SetHomeIconDataLayout) {
                if (mHomeIcondDataList.size() <= (((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i)) {
                    continue;
                }
                SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
                itemLayout.setHomeIconData(mHomeIcondDataList.get(((mPage - 1) * HomeConst.ONE_PAGE_ITEM) + i));
                itemLayout.invalidate();

            }
        }
    }


    /**
     * Starts a drag only from a slot that holds an item view with data, so empty slots cannot be
     * dragged.
     */
    private final class MyTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            if (!(view instanceof LinearLayout)) {
                return false;
            }
            LinearLayout slot = (LinearLayout) view;
            if (slot.getChildCount() != 1) {
                return false;
            }
            View child = slot.getChildAt(0);
            if (!(child instanceof SetHomeIconDataLayout)) {
                return false;
            }
            SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
            if (itemLayout.getHomeIconData() == null) {
                return false;
            }
            // The clip carries no data; the source slot travels as the drag's local state, which
            // the drop handler reads back.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);
            // Tells the listener a drag has begun right after startDrag is issued.
            mChangeListener.onStart();
            return false;
        }
    }

    /**
     * One listener type serves the slots, the prev/next areas and the trash box; each branch tells
     * them apart by view id or identity.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (v.getId() == mTrashBox.getId()) {
                        mTrashBox.setImageResource(R.drawable.remove_contents_on);
                    }
                    if (v.getId() == R.id.fragment_setting_home_icon_layout_prev) {
                        // This runs on every entry, so leaving and re-entering the area during one
                        // drag flips the page again each time.
                        mChangeListener.onPrevPage(true);
                    }
                    if (v.getId() == R.id.fragment_setting_home_icon_layout_next) {
                        mChangeListener.onNextPage(true);
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (v.getId() == mTrashBox.getId()) {
                        mTrashBox.setImageResource(R.drawable.remove_contents);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropped on the trash box deletes the icon, on another slot swaps the two icons
                    LinearLayout before = (LinearLayout) event.getLocalState();
                    if (mTrashBox == v) {
                        if (before.getChildCount() == 1) {
                            View child = before.getChildAt(0);
                            if (child instanceof SetHomeIconDataLayout) {
                                SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
                                // The deleted icon is named by its global iconNo together with the
                                // current page.
                                mChangeListener.onDelete(itemLayout.getIconNo(), mPage);
                            }
                        }
                        mChangeListener.onFinish();
                        mTrashBox.setImageResource(R.drawable.remove_contents);
                    } else {
                        if (before.getChildCount() == 1) {
                            View child = before.getChildAt(0);
                            if (child instanceof SetHomeIconDataLayout && v instanceof LinearLayout) {
                                LinearLayout after = (LinearLayout) v;
                                if (after.getChildCount() == 1) {
                                    View afterChild = after.getChildAt(0);
                                    if (afterChild instanceof SetHomeIconDataLayout) {
                                        SetHomeIconDataLayout itemLayout = (SetHomeIconDataLayout) child;
                                        SetHomeIconDataLayout afterLayout = (SetHomeIconDataLayout) afterChild;
                                        // A swap is reported only when both slots hold icons and
                                        // they differ; dropping on an empty slot or back on the
                                        // source only ends the drag.
                                        if (afterLayout.getHomeIconData() != null && itemLayout.getHomeIconData() != null && itemLayout.getIconNo() != afterLayout.getIconNo()) {
                                            mChangeListener.onChange(itemLayout.getIconNo(), afterLayout.getIconNo());
                                        }
                                    }
                                }

                            }
                        }
                        mChangeListener.onFinish();
                        mTrashBox.setImageResource(R.drawable.remove_contents);
                    }
                    break;
                // ACTION_DRAG_ENDED reaches every view whose listener returned true for
                // ACTION_DRAG_STARTED, so onFinish can run several times per drag besides the call
                // made on drop. Control falls through into the default break.
                case DragEvent.ACTION_DRAG_ENDED:
                    mChangeListener.onFinish();
                    mTrashBox.setImageResource(R.drawable.remove_contents);
                default:
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events and marks a drop as accepted.
            return true;
        }
    }

}
