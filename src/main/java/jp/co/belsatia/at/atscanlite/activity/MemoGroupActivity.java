/*
 * Shows the memos of one memo group in pages of up to 16 items, with a create-memo option and a
 * finish option, and opens the memo screen to edit a chosen memo or add a new one. onCreate loads
 * the group and its memo list from DatabaseManager and sets mTotalPage. createPageItem turns one
 * page's slice of the list into items through createItem and hands them, with the options, to
 * FocusGroupUtils. onSelectItem raises the ignore-select count and starts MemoActivity with
 * REQUEST_EDIT_MEMO. onActivityResult lowers that count again, and on RESULT_OK it reloads the
 * list and sets mIsUpdataMemoData, so that finishing reports RESULT_OK to the caller.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.model.MemoGroupData;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/**
 * メモグループ画面用のアクティビティクラス
 */
public class MemoGroupActivity extends BaseActivity {

    /** アクティビティ結果名：メモ編集画面 */
    private static final int REQUEST_EDIT_MEMO = 0;

    /**
     * One shared formatter turns each memo's update date into a four-digit year, then two-digit
     * month and day, joined by slashes.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    /** アイテム位置番号-末尾のオプション -------------------------- */
    /** オプションの[メモ作成] */
    private static final int CREATE_MEMO_ITEM = 0;
    /** オプションの[終了] */
    private static final int FINISH_ACTIVITY_ITEM = 1;

    /** ページ内の１グループ毎アイテム数 */
    private static final int ONE_PAGE_ITEM = 16;
    /** 更新されたメモデータ情報があるかどうかのフラグ */
    private boolean mIsUpdataMemoData;
    /** 他の画面に遷移したかどうかのフラグ */
    private boolean mIsStartActivity;

    /** 選択されたアイテムに関する情報 */
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    /** メモグループの情報  */
    private MemoGroupData mGroupData;
    /** メモ情報リスト */
    private List<MemoData> mMemoDataList;

    /** アイテムのクリックイベント */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast holds because this listener is attached only to the ContentsItemView
            // objects built in createItem or passed to createFocusGroups.
            notifySelectEventByTouchOperation((ContentsItemView) view);
        }
    };

    /**
     * ヘッダー、メインエリア、フッター以外のレイアウトを生成
     * @return 画面レイアウトのID
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_contents_common;
    }

    /**
     * メモグループとメモ情報を読み込み、画面を生成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        // 前画面から選択したメモグループのIDを取得
        int groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        // メモグループの情報取得
        mGroupData = dbManager.getMemoGroup(groupId);
        // 選択したメモの情報取得
        mMemoDataList = dbManager.getMemoList(mGroupData.id);
        // ページ件数セット
        mTotalPage = (mMemoDataList.size() - 1) / ONE_PAGE_ITEM + 1;
        // The group, the list and the page count are set before super.onCreate, so any override it
        // calls already sees them. Java integer division truncates toward zero, so 0 memos give
        // (-1)/16+1 = 1 page, 16 memos give 1 page and 17 give 2.
        super.onCreate(savedInstanceState);
        // ページ位置表示エリア
        setupPageIndicator(mTotalPage, mCurrentPage);
    }

    /**
     * 他の画面に遷移した場合、フォーカスをクリアしてフラグをFalseに変更
     */
    @Override
    protected void onStop() {
        super.onStop();
        // mIsStartActivity is set only in onSelectItem, so focus is cleared only when the stop
        // follows a launch from this screen, not when the app is simply backgrounded.
        if (mIsStartActivity) {
            // 現在フォーカス位置管理対象をクリア
            mScanManager.clearCurrentFocus();
            // 他の画面に遷移フラグをFalseにセット
            mIsStartActivity = false;
        }
    }

    /**
     * タイトル文字取得
     */
    @Override
    protected String getTitleBarText(int page) {
        // The title bar shows the group name for every page.
        return mGroupData.name;
    }

    /**
     * タイトルアイコン画像取得
     */
    @Override
    protected int getTitleBarIcon(int page) {
        return R.drawable.titlebar_icon_memo_group;
    }

    /**
     * ページ位置表示エリア-画面の更新
     */
    @Override
    protected void setupCurrentPage() {
        super.setupCurrentPage();
        // After the base class redraws the page, the indicator is moved to the same mCurrentPage.
        setCurrentPageForPageIndicator(mCurrentPage);
    }

    /**
     * メモリストアイテムを表示する
     */
    @Override
    protected BaseFocusLayout createPageItem(int page) {
        // Page p covers indices p*16 to p*16+15. For example, page 1 covers 16 to 31.
        int startIndex = page * ONE_PAGE_ITEM;
        int endIndex = ((page + 1) * ONE_PAGE_ITEM) - 1;
        int totolItem = mMemoDataList.size();
        // [前ページ][次ページ]ボタンが表示するかのフラグ
        boolean isDisplayPageButton;
        // The previous and next page buttons appear only when there is more than one page.
        if (mTotalPage > 1) {
            isDisplayPageButton = true;
        } else {
            isDisplayPageButton = false;
        }
        // コンテンツアイテムのリスト
        List<ContentsItemView> contentsItems = new ArrayList<>();
        // The loop also stops at the list size, so the last page can be short. With 20 memos, page
        // 1 holds only indices 16 to 19.
        for (int index = startIndex; index <= endIndex && totolItem > index; index++) {
            // メモ情報を取得
            MemoData memoData = mMemoDataList.get(index);
            // 上次更新日を取得 変換
            String formatDate = DATE_FORMAT.format(memoData.updateDate);
            // コンテンツ情報生成
            ContentsItemView item = createItem(memoData.title, formatDate, ContentsItemView.TYPE_CONTENTS_ITEM, memoData);
            // リスト登録
            contentsItems.add(item);
        }
        // フォーカスグループが画面に表示可能ユニットの数
        int unitContentsCount = FocusGroupUtils
                .getMaxContentsCountInFitLayout(contentsItems.size());
        // リスト→アレイ変換
        ContentsItemView[] items = new ContentsItemView[unitContentsCount];
        // The array size comes from FocusGroupUtils, not from the item count. The real items are
        // copied to the front, and any slots after them stay null.
        int length = contentsItems.size();
        for (int index = 0; index < length; index++) {
            items[index] = contentsItems.get(index);
        }
        // オプションアイテム[メモ作成]
        ContentsItemView createMemo = createItem(getString(R.string.title_bar_create_memo), null, ContentsItemView.TYPE_OPTION_ITEM, CREATE_MEMO_ITEM);
        // オプションアイテム[終了]
        ContentsItemView finishActivity = createItem(null, null, ContentsItemView.TYPE_OPTION_ITEM, FINISH_ACTIVITY_ITEM);
        // The options keep the order create, then finish. Their Integer tags 0 and 1 are how
        // onSelectItem tells them apart.
        ContentsItemView[] options = {createMemo, finishActivity};
        return FocusGroupUtils.createFocusGroups(this, mScanMode, items, true, options,
                isDisplayPageButton, mItemClickListener);
    }

    /**
     * メモアイテム-テータを設定
     */
    private ContentsItemView createItem(String title, String subTitle, int type, Object tag) {
        // コンテンツアイテムのAndroidUIコンポーネント
        ContentsItemView item = new ContentsItemView(this);
        // メモリストアイテム生成
        if (type == ContentsItemView.TYPE_CONTENTS_ITEM) {
            // 文字で表示されるアイテムの生成
            item.setupView(R.layout.view_item_text_text, R.drawable.background_block,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, mItemClickListener);
            // For memo rows, the appendix text holds the formatted update date from
            // createPageItem.
            item.setAppendixText(subTitle);
        // オプションアイテム生成
        } else {
            // アイテムの幅サイズを取得
            int width = getResources().getDimensionPixelSize(R.dimen.status_bar_option_item_width);
            // オプションアイテム[メモ作成]生成
            if ((Integer) tag == CREATE_MEMO_ITEM) {
                // 文字で表示されるアイテムの生成
                item.setupView(R.layout.view_item_text, R.drawable.background_block, width,
                        LayoutParams.MATCH_PARENT, mItemClickListener);
            // オプションアイテム[終了]生成
            } else if ((Integer) tag == FINISH_ACTIVITY_ITEM) {
                // 画像で表示されるアイテムの生成
                item.setupView(R.layout.view_item_image, R.drawable.background_block, width,
                        LayoutParams.MATCH_PARENT, mItemClickListener);
                // The finish option shows only the return icon, because its title is passed as
                // null.
                item.setImage(R.drawable.icon_btn_return);
            }
        }
        // 表示されるのタイトルを設定
        item.setText(title);
        // onSelectItem branches on this type. TYPE_CONTENTS_ITEM means a memo row whose data is a
        // MemoData; any other value means an option whose data is an Integer tag, as the casts
        // there require.
        item.setType(type);
        // Option tags are stored boxed as Integer, and memo rows store the MemoData itself.
        item.setData(tag);
        return item;
    }

    /**
     * コンテンツアイテム：選択されたのの処理
     * 画面遷移方法：StartActivityForResult
     * @return 次のアクション
     */
    @Override
    protected SparseArray<Object> onSelectItem(ContentsItemView item) {
        // フォーカス制御のフラグコードアップデート
        incrementIgnoreSelectEventCount();
        // 画面遷移がセットされたフラグをTrueにセット
        mIsStartActivity = true;

        // メモリストアイテムがタッチされた場合
        if (item.getType() == ContentsItemView.TYPE_CONTENTS_ITEM) {
            // ＧＡ情報送る
            sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_memo_edit, R.string.ga_event_label_memo_edit, null);
            // 選択されたアイテムの情報取得
            MemoData memoData = (MemoData) item.getData();
            // メモ編集画面呼び出し
            Intent intent = new Intent(this, MemoActivity.class);
            // アイテムのIDを渡す
            intent.putExtra(MemoActivity.EXTRA_MEMO_ID, memoData.id);
            // Passing the memo id asks MemoActivity to edit that memo. The result comes back to
            // onActivityResult under REQUEST_EDIT_MEMO.
            startActivityForResult(intent, REQUEST_EDIT_MEMO);
        // オプションアイテムがタッチされた場合
        } else {
            // オプションアイテム情報取得
            int tag = (Integer) item.getData();
            // オプションアイテムのメモ作成をタッチした場合
            if (tag == CREATE_MEMO_ITEM) {
                // ＧＡ情報送る
                sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_memo_new, R.string.ga_event_label_memo_new, null);
                // メモ新規登録画面呼び出し
                Intent intent = new Intent(this, MemoActivity.class);
                // グループのIDを渡す
                intent.putExtra(MemoActivity.EXTRA_GROUP_ID, mGroupData.id);
                // Passing the group id instead asks for a new memo in this group. It uses the same
                // request code, so both paths share the reload logic.
                startActivityForResult(intent, REQUEST_EDIT_MEMO);
            // オプションアイテムの終了をタッチした場合
            } else if (tag == FINISH_ACTIVITY_ITEM) {
                // ローカルDBに登録済み情報更新されたフラグはTrueの場合
                if (mIsUpdataMemoData) {
                    // 呼び出し元画面に結果を伝える
                    setResult(RESULT_OK);
                }
                // RESULT_OK is sent only if some edit returned OK during this visit. Otherwise no
                // result is set before finishing.
                finish();
            }
        }

        // Both keys are set to TRUE here, while the remocon group screen sets only the scan stop.
        SparseArray<Object> actions = new SparseArray<>();
        actions.put(MAP_KEY_SCAN_STOP, Boolean.TRUE);
        actions.put(MAP_KEY_INVOKE_POSITION, Boolean.TRUE);
        return actions;
    }

    /**
     * 呼び出し先画面が結果を報告する場合はここが呼び出される
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return under REQUEST_EDIT_MEMO, cancelled or not, resets focus and lowers the ignore
        // count raised in onSelectItem. Only RESULT_OK reloads the list, recomputes the pages and
        // redraws. For example, adding a 17th memo raises the page count from 1 to 2.
        super.onActivityResult(requestCode, resultCode, data);

        // メモ画面から戻った場合
        if (requestCode == REQUEST_EDIT_MEMO) {
            // メモリストアイテム-情報アップデートの場合
            if (resultCode == RESULT_OK) {
                // メモ情報更新されたフラグはTrueにセット
                mIsUpdataMemoData = true;
                // メモ全情報再読み込み
                mMemoDataList = DatabaseManager.getInstance(this).getMemoList(mGroupData.id);
                // ページ件数セット
                mTotalPage = (mMemoDataList.size() - 1) / ONE_PAGE_ITEM + 1;
                // ページ位置表示エリアの情報をアップデート
                setupPageIndicator(mTotalPage, mCurrentPage);
                // 画面情報をアップデート
                setupCurrentPage();
            }
            // 最終位置のフォーカスロケーションセット
            setInitFocusPosition();
            // フォーカス制御のフラグコードリセット
            decrementIgnoreSelectEventCount();
        }
    }

    /**
     * GAスクリーン名称取得
     * @return スクリーン名
     */
    @Override
    protected String getScreenName() {
        // This name is the screen name reported to GA.
        return getString(R.string.ga_view_memo_group);
    }

}
