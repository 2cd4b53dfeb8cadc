/*
 * Pages a list of home icon data for the home layout settings screen, with HomeConst.ONE_PAGE_ITEM
 * icons on each page and one SettingHomeIconLayoutFragment per page. Every page gets its 1-based
 * page number, the trash box view, the same icon list object and one shared change listener. Page
 * fragments call that listener to step the pager, to lock its scrolling between onStart and
 * onFinish, and to report a move or a delete. The adapter then edits the shared list, tells each
 * page to refresh and renumber, sets each item's no to its 1-based list position, writes each row
 * to the database and notifies the pager.
 */
package jp.co.belsatia.at.atscanlite.fragment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.HomeConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.fragment.SettingHomeIconLayoutFragment;
import jp.co.belsatia.at.atscanlite.model.HomeIconData;
import jp.co.belsatia.at.atscanlite.utils.LogUtils;
import jp.co.belsatia.at.atscanlite.view.SettingHomeIconLayoutViewPager;

public class SettingHomeViwerAdapter extends FragmentStatePagerAdapter {

    /**
     * Milliseconds that a page move blocks further page moves when the caller asks for an
     * interval.
     */
    private static final int PAGE_MOVE_INTERVAL_TIME = 1000;

    /**
     * Cleared when a page move starts and set again once another move may follow. It is volatile
     * because the timer thread sets it while UI callbacks read it. While it is false, onNextPage
     * and onPrevPage do nothing.
     */
    private volatile boolean mWaitFlag = true;

    /**
     * Page fragments in page order, where index i holds page i + 1. The code keeps its size at the
     * icon count divided by ONE_PAGE_ITEM, rounded up.
     */
    private ArrayList<SettingHomeIconLayoutFragment> mPageList;

    /**
     * Icon data in display order; the position in this list decides the page and slot, and no is
     * rewritten from it after each move or delete.
     */
    private ArrayList<HomeIconData> mHomeIconDataList;

    private Context mContext;

    /**
     * One listener instance shared by all pages and handed to them as a Parcelable in their
     * arguments.
     */
    private SettingHomeLayoutChangeListener mListener;

    public SettingHomeViwerAdapter(
    		final Context context,
    		FragmentManager fm,
    		final SettingHomeIconLayoutViewPager viewPager,
    		ImageView trashBox) {
        // Without a list the adapter starts with an empty list and no pages; pages appear as icons
        // are added.
        this(context, fm, viewPager, trashBox, null);
    }

    /**
     * コンストラクタ
     * 
     * @param context
     * @param fm
     * @param viewPager
     * @param trashBox
     * @param homeIconDataList
     */
    public SettingHomeViwerAdapter(
    		final Context context,
    		final FragmentManager fm,
    		final SettingHomeIconLayoutViewPager viewPager,
    		final ImageView trashBox,
    		final ArrayList<HomeIconData> homeIconDataList) {

        super(fm);

        mContext = context;

        // ページリスト
        mPageList = new ArrayList<SettingHomeIconLayoutFragment>();

        mListener = new SettingHomeLayoutChangeListener() {

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#
             * onNextPage()
             */
            @Override
            public void onNextPage(final boolean intervalTime) {

                // A move is taken only when no other move is in progress; calls that arrive while
                // mWaitFlag is false are dropped, not queued.
                if (mWaitFlag) {

                    mWaitFlag = false;
                    viewPager.arrowScroll(View.FOCUS_RIGHT);

                    if (intervalTime) {

                        // With an interval, a background thread holds the flag down for
                        // PAGE_MOVE_INTERVAL_TIME, so repeated requests within that second give a
                        // single page move.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(PAGE_MOVE_INTERVAL_TIME);
                                } catch (InterruptedException e) {
                                    // 無視
                                }

                                mWaitFlag = true;
                            }
                        }).start();

                    } else {

                        // Without an interval the flag is released at once, so the next call can
                        // move again.
                        mWaitFlag = true;
                    }
                }
            }

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#onPrevPage()
             */
            @Override
            public void onPrevPage(final boolean intervalTime) {

                // Same gating as onNextPage, but this moves one page to the left.
                if (mWaitFlag) {

                    mWaitFlag = false;
                    viewPager.arrowScroll(View.FOCUS_LEFT);

                    if (intervalTime) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(PAGE_MOVE_INTERVAL_TIME);
                                } catch (InterruptedException e) {
                                    // 無視
                                }

                                mWaitFlag = true;
                            }
                        }).start();

                    } else {

                        mWaitFlag = true;
                    }
                }
            }

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#onStart()
             */
            @Override
            public void onStart() {
                // viewpager固定
                viewPager.setScrollLock(true);
            }

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#onFinish()
             */
            @Override
            public void onFinish() {
                // viewpager解除
                viewPager.setScrollLock(false);
            }

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#onChange(int,
             * int)
             */
            @Override
            public void onChange(final int before, final int after) {

            	LogUtils.d(mContext, SettingHomeViwerAdapter.class, "< onChange");
            	LogUtils.d(mContext, SettingHomeViwerAdapter.class, "before index = " + before);
            	LogUtils.d(mContext, SettingHomeViwerAdapter.class, "after index = " + after);

                // 該当IconをHomeIconDataList内で差し替え
                HomeIconData sample = mHomeIconDataList.get(before);
                // The item is removed first, so after is an index into the shortened list: with
                // [A, B, C, D], before 0 and after 2 give [B, C, A, D].
                mHomeIconDataList.remove(before);
                mHomeIconDataList.add(after, sample);

                // ページ総数を取得し、並び替えと番号更新
                int pageSum = mHomeIconDataList.size() / HomeConst.ONE_PAGE_ITEM;
                if ((mHomeIconDataList.size() % HomeConst.ONE_PAGE_ITEM) >= 1) {
                    pageSum = pageSum + 1;
                }

                // ホームデータリストを各ページのフラグメントに設定
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    // All pages get the list before any refresh, so each page lays out against the
                    // new order.
                    frag.setHomeIconDataList(mHomeIconDataList);
                }

                // フラグメント毎に並び替えreflesh
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    frag.moveAfterRefresh();
                }

                // フラグメント毎に番号更新
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    frag.renumber();
                }

                // homeIconのno更新
                int no = 1;

                // update homeIcon no
                for (HomeIconData data : mHomeIconDataList) {
                    LogUtils.d(mContext, SettingHomeViwerAdapter.class, "before no = " + data.no);

                    // no is rewritten as the 1-based list position for every item, not only the
                    // moved one, because each item between before and after shifts by one.
                    data.no = no;

                    LogUtils.d(mContext, SettingHomeViwerAdapter.class, "after no = " + data.no);

                    no = no + 1;

                    // SQLite更新
                    DatabaseManager.getInstance(context).updateHomeIconLayout(data);
                }

                // 再描画通知
                notifyDataSetChanged();

                LogUtils.d(mContext, SettingHomeViwerAdapter.class, "onChange >");
            }

            /*
             * (非 Javadoc)
             * 
             * @see jp.co.belsatia.at.atscanlite.fragment.adapter.
             * SettingHomeViwerAdapter.SettingHomeLayoutChangeListener#onDelete()
             */
            @Override
            public void onDelete(final int index, final int page) {

                // Set when removing this item empties a page, so the last page is dropped after
                // the data is updated.
                boolean isPageDeleteFlag = false;

                // 削除対象データを取得
                HomeIconData deleteData = mHomeIconDataList.get(index);

                // 削除対象をSQLiteから削除
                DatabaseManager.getInstance(context).deleteHomeIconLayout(deleteData.id);

                // After removal the list holds size - 1 items; when that is a multiple of
                // ONE_PAGE_ITEM, one page fewer is needed. For a page size of 8, deleting from 9
                // items leaves 8, so 2 pages become 1. Deleting the only item leaves 0, which also
                // drops a page.
                if (((mHomeIconDataList.size() - 1) % HomeConst.ONE_PAGE_ITEM) == 0) {
                    // ページが一つ減るケース（削除後のリストがページ数＊8）

                    // ホームデータリストから削除
                    mHomeIconDataList.remove(index);

                    // ページ削除フラグ
                    isPageDeleteFlag = true;

                } else {

                    // ホームデータリストから削除
                    mHomeIconDataList.remove(index);
                }

                // ページ総数を取得
                int pageSum = mHomeIconDataList.size() / HomeConst.ONE_PAGE_ITEM;
                // Counted after removal, so when a page is dropped the remaining pages are indexes
                // 0 to pageSum - 1 and the dropped last page is at index pageSum. For example,
                // going from 9 items to 8 gives pageSum 1 and removes index 1. The loops skip that
                // page.
                if ((mHomeIconDataList.size() % HomeConst.ONE_PAGE_ITEM) >= 1) {
                    pageSum = pageSum + 1;
                }

                // フラグメント毎に削除後reflesh
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    frag.deleteAfterReflesh();
                }

                // フラグメント毎に番号更新
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    frag.renumber();
                }

                // homeIconのno更新
                int no = 1;

                // update homeIcon no
                for (HomeIconData data : mHomeIconDataList) {
                    // The whole list is renumbered because every item after index moves up one
                    // slot.
                    data.no = no;

                    no = no + 1;

                    // SQLite更新
                    DatabaseManager.getInstance(context).updateHomeIconLayout(data);
                }

                // 最終ページが0になった場合は最終ページを削除
                if (isPageDeleteFlag) {

                    // 最終ページを削除
                    mPageList.remove(pageSum);

                    // reset adapter
                    viewPager.setAdapter(SettingHomeViwerAdapter.this);
                }

                // フラグメント毎ボタンの表示非表示切り替え
                for (int i = 0; i < pageSum; i++) {
                    SettingHomeIconLayoutFragment frag = mPageList.get(i);
                    // This runs after any page is dropped and the pager is given the adapter
                    // again, and it covers only the pages that remain.
                    frag.setVisivilityButton();
                }

                // 再描画通知
                notifyDataSetChanged();
            }

            /*
             * (非 Javadoc)
             * 
             * @see android.os.Parcelable#describeContents()
             */
            @Override
            public int describeContents() {
                // Being Parcelable lets the listener go into each page's Bundle. It reports no
                // special contents, and writeToParcel below writes nothing.
                return 0;
            }

            /*
             * (非 Javadoc)
             * 
             * @see android.os.Parcelable#writeToParcel(android.os.Parcel,
             * int)
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };

        // ホームデータリスト
        // Read after the listener is made, so each page built here is handed it.
        if (homeIconDataList == null) {
            mHomeIconDataList = new ArrayList<HomeIconData>();
        } else {
            // The caller's list object is kept, not copied, so later moves, deletes and adds
            // change it too.
            mHomeIconDataList = homeIconDataList;
            reset(trashBox);
        }
    };

    /**
     * レイアウト変更通知用のインターフェース
     * 
     */
    public interface SettingHomeLayoutChangeListener extends Parcelable {

        /**
         * 次ページ移動
         */
        void onNextPage(boolean intervalTime);

        /**
         * 前ページ移動
         */
        void onPrevPage(boolean intervalTime);

        /**
         * reflesh_start
         */
        void onStart();

        /**
         * reflesh_finish
         */
        void onFinish();

        /**
         * after_change_position
         */
        void onChange(int before, int after);

        /**
         * after_delete_home_icon
         */
        void onDelete(int index, int page);
    }

    /**
     * ページのフラグメントを返す
     * 
     * @param i
     */
    @Override
    public Fragment getItem(int i) {
        // Returns the prebuilt fragment; pages are made in reset and addHomeIconData, not here.
        return mPageList.get(i);
    }

    /**
     * ページリストを返す
     * 
     * @return mPageList
     */
    public ArrayList<SettingHomeIconLayoutFragment> getList() {
        return mPageList;
    }

    /**
     * ページ数を返す
     * 
     * @return size
     */
    @Override
    public int getCount() {
        return mPageList.size();
    }

    /**
     * 各ページのタイトルを返す
     * 
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles are 1-based, so position 0 is formatted as page 1.
        return mContext.getString(R.string.set_home_icon_layout_page, (position + 1));
    }

    /**
     * reset
     * 
     * @param trashBox
     *            trashBox
     */
    public void reset(final ImageView trashBox) {

        // リスト初期化
        mPageList.clear();

        // An empty list leaves no pages, and the pager is still notified so it drops any pages it
        // showed.
        if (mHomeIconDataList.size() <= 0) {

            // notify
            notifyDataSetChanged();

        } else {

            // ページ総数を取得
            int pageSum = mHomeIconDataList.size() / HomeConst.ONE_PAGE_ITEM;
            if ((mHomeIconDataList.size() % HomeConst.ONE_PAGE_ITEM) >= 1) {
                pageSum = pageSum + 1;
            }

            // フラグメント追加
            for (int i = 0; i < pageSum; i++) {

                SettingHomeIconLayoutFragment homeIconLayoutFragment = new SettingHomeIconLayoutFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(SettingHomeIconLayoutFragment.EXTRA_PAGE, (i + 1));
                bundle.putParcelable(SettingHomeIconLayoutFragment.EXTRA_LISTENER, mListener);
                // Each page receives the whole list, not a slice, together with its page number.
                bundle.putSerializable(SettingHomeIconLayoutFragment.EXTRA_HOME_LIST, mHomeIconDataList);
                homeIconLayoutFragment.setArguments(bundle);

                // The trash box view is passed by a setter, not through the Bundle.
                homeIconLayoutFragment.setTrashBox(trashBox);

                mPageList.add(homeIconLayoutFragment);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 新規ホームアイコンデータ追加
     * 
     * @param context
     *            context
     * @param homeIconData
     *            homeIconData
     * @param trashBox
     *            trashBox
     */
    public void addHomeIconData(
    		final Context context,
    		final HomeIconData homeIconData,
    		final ImageView trashBox) {

        // A null item is ignored, and nothing is added or notified.
        if (homeIconData != null) {

            LogUtils.d(mContext, SettingHomeViwerAdapter.class, "< addHomeIconData");

            // noの付与
            LogUtils.d(mContext, SettingHomeViwerAdapter.class, "before homeIconData.no = " + homeIconData.no);
            LogUtils.d(mContext, SettingHomeViwerAdapter.class, "homeIconDataList.size() = " + mHomeIconDataList.size());

            // no is the 1-based position the item gets once appended: with 8 items already in the
            // list it is 9.
            homeIconData.no = (mHomeIconDataList.size() + 1);

            LogUtils.d(mContext, SettingHomeViwerAdapter.class, "after homeIconData.no = " + homeIconData.no);

            // Listに追加
            mHomeIconDataList.add(homeIconData);

            // ページ総数を取得、ページ数の増加を確認
            int pageSum = mHomeIconDataList.size() / HomeConst.ONE_PAGE_ITEM;
            if ((mHomeIconDataList.size() % HomeConst.ONE_PAGE_ITEM) >= 1) {
                pageSum = pageSum + 1;
            }

            // A new page is needed when the new item is the first on a page, that is when size - 1
            // is a multiple of ONE_PAGE_ITEM. For a page size of 8, the 1st, 9th and 17th items
            // each open a page, numbered pageSum.
            if (((mHomeIconDataList.size() - 1) % HomeConst.ONE_PAGE_ITEM) == 0) {
                // ページが一つ増えるケース

                SettingHomeIconLayoutFragment homeIconLayoutFragment = new SettingHomeIconLayoutFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(SettingHomeIconLayoutFragment.EXTRA_PAGE, pageSum);
                bundle.putParcelable(SettingHomeIconLayoutFragment.EXTRA_LISTENER, mListener);
                bundle.putSerializable(SettingHomeIconLayoutFragment.EXTRA_HOME_LIST, mHomeIconDataList);
                homeIconLayoutFragment.setArguments(bundle);

                homeIconLayoutFragment.setTrashBox(trashBox);

                mPageList.add(homeIconLayoutFragment);
            }

            // pageSum already counts any page added above, so pageSum - 1 below is the last page.
            notifyDataSetChanged();

            // 最終ページのみアイコン追加reflesh
            SettingHomeIconLayoutFragment fragment = mPageList.get(pageSum - 1);
            // Only the last page gets the icon. Its slot is (size - 1) mod ONE_PAGE_ITEM, e.g.
            // slot 0 for the 9th item with 8 per page, and the total icon count is passed too.
            fragment.addIcon(context, homeIconData, ((mHomeIconDataList.size() - 1) % HomeConst.ONE_PAGE_ITEM), mHomeIconDataList.size());

            // フラグメント毎ボタンの表示非表示切り替え
            for (int i = 0; i < pageSum; i++) {
                SettingHomeIconLayoutFragment frag = mPageList.get(i);
                frag.setVisivilityButton();
            }

            LogUtils.d(mContext, SettingHomeViwerAdapter.class, "addHomeIconData >");
        }
    }

    public int getHomeIconDataCount() {
    	return mHomeIconDataList.size();
    }
}
