/*
 * Lists the commands of one remote-control group in pages of up to 16 items, with a finish option,
 * and sends the chosen command to the device. onCreate loads the group and keeps only commands
 * whose command value is at least 1. When a command is picked, onSelectItem shows a progress
 * dialog and runs an address-search task, picking the iRemocon or smart remocon path from the
 * group type. The search callback reads the stored setting, checks the IP and MAC, and then starts
 * a signal task. Each early return and each failFinish closes the dialog and lowers the
 * ignore-select count raised at the start of onSelectItem. On the send path, that is left to the
 * signal task's taskFinish.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;
import java.util.List;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.constants.RemoconConst;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.RemoconCommandData;
import jp.co.belsatia.at.atscanlite.model.RemoconGroupData;
import jp.co.belsatia.at.atscanlite.model.RemoconSettingData;
import jp.co.belsatia.at.atscanlite.model.SmartRemoconSettingData;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.remocon.RemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSearchAddress;
import jp.co.belsatia.at.atscanlite.remocon.SmartRemoconTaskSignal;
import jp.co.belsatia.at.atscanlite.sound.SoundEffect;
import jp.co.belsatia.at.atscanlite.utils.DialogUtils;
import jp.co.belsatia.at.atscanlite.utils.FocusGroupUtils;
import jp.co.belsatia.at.atscanlite.view.BaseFocusLayout;
import jp.co.belsatia.at.atscanlite.view.ContentsItemView;

/**
 * リモコングループ画面用のアクティビティクラス
 */
public class RemoconGroupActivity extends BaseActivity {

    /**
     * アイテム位置番号-末尾のオプション
     */
    /** 終了 */
    private static final int FINISH_ACTIVITY_ITEM = 0;

    /** 選択されたアイテムに関する情報 */
    public static final String EXTRA_GROUP_ID = "extra_remocon_id";

    /** ページ内の１グループ毎アイテム数 */
    private static final int ONE_PAGE_ITEM = 16;

    /** リモコングループの情報 */
    private RemoconGroupData mRemoconData;
    /** リモコン情報リスト */
    private List<RemoconCommandData> mRemoconDataList;

    /** アイテムのクリックイベント */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view given this listener is a ContentsItemView, either built in createItem or
            // passed on to createFocusGroups, so the cast holds.
            notifySelectEventByTouchOperation((ContentsItemView) view);
        }
    };

    /**
     * ヘッダー、メインエリア、フッター以外のレイアウトを生成
     *
     * @return 画面レイアウトのID
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_contents_common;
    }

    /**
     * リモコングループとコマンド情報を読み込み、画面を生成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DatabaseManager dbManager = DatabaseManager.getInstance(this);
        // 前画面から選択したリモコングループのIDを取得
        int groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        // リモコングループの情報取得
        mRemoconData = dbManager.getRemoconGroupData(groupId);
        // 選択したのリモコン情報取得
        List<RemoconCommandData> remoconCommandDataList = dbManager.getRemoconCommandListWithGroup(mRemoconData.id);
        // Paging and display use only this filtered copy of the list. For example, 18 commands of
        // which 2 have command 0 leave 16 rows, which is one page.
        mRemoconDataList = new ArrayList<>();
        // 1以上のコマンドのみ追加
        for (RemoconCommandData commandData : remoconCommandDataList) {
            // Commands with a value of 0 or below never appear on this screen.
            if (commandData.command >= 1) {
                mRemoconDataList.add(commandData);
            }
        }
        // ページ件数セット
        mTotalPage = (mRemoconDataList.size() - 1) / ONE_PAGE_ITEM + 1;
        // The fields are set before super.onCreate so that any override it calls sees them. Unlike
        // the memo group screen, no page indicator is set up here.
        super.onCreate(savedInstanceState);
    }

    /**
     * タイトル文字取得
     */
    @Override
    protected String getTitleBarText(int page) {
        // The title bar shows the group's name on every page.
        return mRemoconData.name;
    }

    /**
     * タイトルアイコン画像取得
     */
    @Override
    protected int getTitleBarIcon(int page) {
        return R.drawable.titlebar_icon_remocon_group;
    }

    /**
     * リモコンリストアイテムを表示する
     */
    @Override
    protected BaseFocusLayout createPageItem(int page) {
        // The slice works as on the memo group screen: page p covers indices p*16 to p*16+15, and
        // the loop below also stops at the list size.
        int startIndex = page * ONE_PAGE_ITEM;
        int endIndex = ((page + 1) * ONE_PAGE_ITEM) - 1;
        int totolItem = mRemoconDataList.size();
        // [前ページ][次ページ]ボタンが表示するかのフラグ
        boolean isDisplayPageButton;
        if (mTotalPage > 1) {
            isDisplayPageButton = true;
        } else {
            isDisplayPageButton = false;
        }
        // コンテンツアイテムのリスト
        List<ContentsItemView> contentsItems = new ArrayList<>();
        for (int index = startIndex; index <= endIndex && totolItem > index; index++) {
            // リモコン情報を取得
            RemoconCommandData commandData = mRemoconDataList.get(index);
            // コンテンツ情報生成
            ContentsItemView item = createItem(commandData.name, null, ContentsItemView.TYPE_CONTENTS_ITEM, commandData);
            // リスト登録
            contentsItems.add(item);
        }
        // フォーカスグループが画面に表示可能ユニットの数
        int unitContentsCount = FocusGroupUtils
                .getMaxContentsCountInFitLayout(contentsItems.size());
        // リスト→アレイ変換
        ContentsItemView[] items = new ContentsItemView[unitContentsCount];
        // The array size comes from FocusGroupUtils. Slots after the copied commands stay null.
        int length = contentsItems.size();
        for (int index = 0; index < length; index++) {
            items[index] = contentsItems.get(index);
        }
        // オプションアイテム[終了]
        ContentsItemView finishActivity = createItem(null, null, ContentsItemView.TYPE_OPTION_ITEM, FINISH_ACTIVITY_ITEM);
        // There is a single option, the finish item with tag 0.
        ContentsItemView[] optionItems = {finishActivity};

        return FocusGroupUtils.createFocusGroups(this, mScanMode, items, true, optionItems,
                isDisplayPageButton, mItemClickListener);
    }

    /**
     * オプションアイテム-テータを設定
     */
    private ContentsItemView createItem(String title, String subTitle, int type, Object tag) {
        // コンテンツアイテムのAndroidUIコンポーネント
        ContentsItemView item = new ContentsItemView(this);
        // リモコンリストアイテム生成
        if (type == ContentsItemView.TYPE_CONTENTS_ITEM) {
            // 文字で表示されるアイテムの生成
            item.setupView(R.layout.view_item_text, R.drawable.background_block, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, mItemClickListener);
            // createPageItem always passes null here, so command rows get a null appendix.
            item.setAppendixText(subTitle);
        }
        else {
            // アイテムの幅サイズを取得
            int width = getResources().getDimensionPixelSize(R.dimen.status_bar_option_item_width);
            // オプションアイテム[終了]生成
            if ((Integer) tag == FINISH_ACTIVITY_ITEM) {
                // 画像で表示されるアイテムの生成-オプションアイテム
                item.setupView(R.layout.view_item_image, R.drawable.background_block, width,
                        LayoutParams.MATCH_PARENT, mItemClickListener);
                // 画像設定
                item.setImage(R.drawable.icon_btn_return);
            }
        }
        // 表示されるのタイトルを設定
        item.setText(title);
        // onSelectItem branches on this type. TYPE_CONTENTS_ITEM means a command row whose data is a
        // RemoconCommandData; any other value means an option whose data is an Integer tag.
        item.setType(type);
        // A command row stores its RemoconCommandData, and the finish option stores a boxed
        // Integer.
        item.setData(tag);
        return item;
    }

    /**
     * コンテンツアイテム：選択されたので処理
     *
     * @return 次のアクション
     */
    @Override
    protected SparseArray<Object> onSelectItem(ContentsItemView item) {
        // フォーカス制御のフラグコードアップ
        incrementIgnoreSelectEventCount();
        // リモコンアイテムがタッチされた場合
        if (item.getType() == ContentsItemView.TYPE_CONTENTS_ITEM) {
            // The variable is final so that the listeners below can read it once the tasks finish,
            // after onSelectItem has returned.
            final RemoconCommandData data = (RemoconCommandData) item.getData();
            // The group type picks the path. iRemocon uses the plain address search and its setting;
            // any other value uses the smart remocon path and setting.
            if (mRemoconData.type == RemoconConst.IREMOCON) {
                // プログレス表示
                showProgressDialog(R.string.dialog_title_send_command_message,
                        R.string.dialog_message_send_command_message);
                // リモコン情報を取得
                RemoconTaskSearchAddress taskSearchAddress = new RemoconTaskSearchAddress(getApplicationContext(), new RemoconTaskSearchAddress.RemoconTaskListener() {
                    // The iRemocon setting is read from the database only when the search reports
                    // completion, not before the search starts.
                    @Override
                    public void taskFinish() {
                        //IPアドレスを取得する
                        RemoconSettingData dataToRead = DatabaseManager.getInstance(getApplicationContext())
                                                                       .getRemoconSetting(RemoconConst.IREMOCON);
                        // A command is sent only when the iRemocon setting has a non-empty IP and MAC and
                        // that MAC equals the command's macAdress. Otherwise nothing is sent.
                        if (dataToRead == null || dataToRead.ipAddress == null || dataToRead.ipAddress.equals("")
                                || dataToRead.macAddress == null || dataToRead.macAddress.equals("")
                                || data == null || !dataToRead.macAddress.equals(data.macAdress)) {
                            // Nothing is sent on this path, so the dialog and the count must be
                            // released here.
                            closeProgressDialog();
                            // フォーカス制御のフラグコードリセット
                            decrementIgnoreSelectEventCount();
                            return;
                        }

                        // リモコンコマンドの送信処理を開始する
                        RemoconTaskSignal remoconTaskSignal = new RemoconTaskSignal(getApplicationContext(), RemoconTaskSignal.TYPE_SEND, data.command, dataToRead.ipAddress, data, false, false, true);
                        // The listener is attached before execute. Until that listener runs, the
                        // progress dialog stays open and the count stays raised.
                        remoconTaskSignal.setRemoconTaskListener(new RemoconTaskSignal.RemoconTaskListener() {
                            @Override
                            public void taskFinish() {
                                // プログレス表示を閉じる
                                closeProgressDialog();
                                // フォーカス制御のフラグコードリセット
                                decrementIgnoreSelectEventCount();
                            }
                        });
                        // The GA send event below is recorded once the signal task has been
                        // started, without waiting for it to finish.
                        remoconTaskSignal.execute();

                        // ＧＡ情報送る
                        sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_remocon_send, R.string.ga_event_label_remocon_group, null);
                    }

                    // If the search fails, no command is sent, and the dialog and count are
                    // released.
                    @Override
                    public void failFinish() {
                        // プログレス表示を閉じる
                        closeProgressDialog();
                        // フォーカス制御のフラグコードリセット
                        decrementIgnoreSelectEventCount();
                    }
                }, true, true);
                // onSelectItem returns right after starting the search. All later work happens in
                // the callbacks.
                taskSearchAddress.execute();

                // The send sound plays when the item is selected, whether or not the command is
                // later sent.
                if (mIsGeneralSoundEffect) {
                    SoundEffect soundEffect = SoundEffect.getInstance(this);
                    soundEffect.play(SoundEffect.REMOCON_SEND);
                }
            }
            else {
                // プログレス表示
                showProgressDialog(R.string.dialog_title_send_command_message,
                        R.string.dialog_message_send_command_message);
                // リモコン情報を取得
                SmartRemoconTaskSearchAddress smartTaskSearchAddress = new SmartRemoconTaskSearchAddress(getApplicationContext(), new SmartRemoconTaskSearchAddress.RemoconTaskListener() {
                    // Three checks must pass before sending: the smart remocon setting, the
                    // command's group, and that group's smart remocon setting.
                    @Override
                    public void taskFinish() {
                        //IPアドレスを取得する
                        RemoconSettingData dataToRead = DatabaseManager.getInstance(getApplicationContext())
                                                                       .getRemoconSetting(RemoconConst.SMART_REMOCON);
                        // The smart remocon setting must have a non-empty IP and MAC. Its IP is the target,
                        // but the MAC check is made against the group's smart remocon setting
                        // below.
                        if (dataToRead == null || dataToRead.ipAddress == null || dataToRead.ipAddress.equals("") || dataToRead.macAddress == null || dataToRead.macAddress.equals("")) {
                            closeProgressDialog();
                            // フォーカス制御のフラグコードリセット
                            decrementIgnoreSelectEventCount();
                            return;
                        }

                        // コマンドグループ
                        RemoconGroupData groupData = DatabaseManager.getInstance(getApplicationContext()).getRemoconGroupData(data.groupId);
                        // The group is looked up again from the command's groupId to get its
                        // remoconId.
                        if (groupData == null) {
                            closeProgressDialog();
                            // フォーカス制御のフラグコードリセット
                            decrementIgnoreSelectEventCount();
                            return;
                        }

                        // スマートコンの情報を取得
                        SmartRemoconSettingData smartData = DatabaseManager.getInstance(getApplicationContext()).getSmartRemoconSetting(groupData.remoconId);
                        // The command's MAC is compared with the group's smart remocon setting,
                        // not with the MAC in dataToRead.
                        if (smartData == null || smartData.macAdress == null || smartData.macAdress.equals("") || data == null || !smartData.macAdress.equals(data.macAdress)) {
                            closeProgressDialog();
                            // フォーカス制御のフラグコードリセット
                            decrementIgnoreSelectEventCount();
                            return;
                        }

                        // スマコンコマンドの送信処理を開始する
                        SmartRemoconTaskSignal smartRemoconTaskSignal = new SmartRemoconTaskSignal(getApplicationContext(), new SmartRemoconTaskSignal.RemoconTaskListener() {
                            // This runs when the smart signal task finishes, and it releases what
                            // was raised before the send.
                            @Override
                            public void taskFinish() {
                                // プログレス表示を閉じる
                                closeProgressDialog();
                                // フォーカス制御のフラグコードリセット
                                decrementIgnoreSelectEventCount();
                            }
                        }, data, SmartRemoconTaskSignal.TYPE_SEND, dataToRead.ipAddress, data.command, false, false, true);
                        // As on the iRemocon path, the GA event is sent right after the task is
                        // started.
                        smartRemoconTaskSignal.execute();

                        // ＧＡ情報送る
                        sendEventToGA(R.string.ga_event_category_function, R.string.ga_event_action_remocon_send, R.string.ga_event_label_remocon_group, null);
                    }

                    @Override
                    public void failFinish() {
                        // プログレス表示を閉じる
                        closeProgressDialog();
                        // フォーカス制御のフラグコードリセット
                        decrementIgnoreSelectEventCount();
                    }
                }, true, true);
                // Here too onSelectItem returns at once, and the callbacks above do the rest.
                smartTaskSearchAddress.execute();

                // The sound plays at selection, the same as on the iRemocon path.
                if (mIsGeneralSoundEffect) {
                    SoundEffect soundEffect = SoundEffect.getInstance(this);
                    soundEffect.play(SoundEffect.REMOCON_SEND);
                }
            }
        }
        // オプションアイテムがタッチされた場合
        else {
            // オプションアイテム情報取得
            int tag = (Integer) item.getData();
            // オプションアイテムの終了をタッチした場合
            if (tag == FINISH_ACTIVITY_ITEM) {
                // No result is set, so the caller gets no RESULT_OK from this screen.
                finish();
            }
        }
        // Only the scan stop is set here, while the memo group screen also sets the invoke position.
        SparseArray<Object> actions = new SparseArray<>();
        actions.put(MAP_KEY_SCAN_STOP, Boolean.TRUE);
        return actions;
    }

    /**
     * Holds the one progress dialog. Null means none is showing.
     */
    private Dialog mProgressDialog;

    /**
     * コマンド送信中のProgress表示を表示
     */
    private void showProgressDialog(int titleId, int messageId) {
        // A call made while a dialog is already showing does nothing, so only the first title and
        // message are displayed.
        if (null == mProgressDialog) {
            // Progress Dialog生成
            mProgressDialog = DialogUtils.createProgressDialog(this,
                    titleId, messageId);
            // Progress Dialog表示
            mProgressDialog.show();
        }
    }

    /**
     * コマンド送信中のProgress表示を閉じる
     */
    private void closeProgressDialog() {
        // Closing when no dialog is showing does nothing.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            // Setting the field to null lets the next showProgressDialog create a new dialog.
            mProgressDialog = null;
        }
    }

    /**
     * GAスクリーン名称取得
     *
     * @return スクリーン名
     */
    @Override
    protected String getScreenName() {
        // This name is the screen name reported to GA.
        return getString(R.string.ga_view_remocon_group);
    }
}
