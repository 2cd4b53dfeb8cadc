/*
 * Works as an invisible host that opens KeyboardActivity to write a new memo or edit an existing
 * one, then saves the returned text. onCreate loads the memo named by EXTRA_MEMO_ID, if there is
 * one, and passes its detail as the start text. onActivityResult builds a short title from the
 * text, inserts or updates the record, and finishes in every case.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.databases.DatabaseManager;
import jp.co.belsatia.at.atscanlite.model.MemoData;
import jp.co.belsatia.at.atscanlite.utils.HomeLayoutUpdateUtils;

public class MemoActivity extends Activity {

    public static final String EXTRA_GROUP_ID = "extra_group_id";

    public static final String EXTRA_MEMO_ID = "extra_memo_id";

    private static final int REQUEST_KEYBOARD = 0;

    /**
     * The title is the first five characters of the text.
     */
    private static final int TITLE_LENGTH = 5;

    private MemoData mMemoData;

    private int mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);

        // -1 when the caller gives no group.
        mGroupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
        int memoId = getIntent().getIntExtra(EXTRA_MEMO_ID, -1);
        // -1 means a new memo, so mMemoData stays null.
        if (memoId != -1) {
            mMemoData = DatabaseManager.getInstance(this).getMemo(memoId);
        }

        Intent intent = new Intent(this, KeyboardActivity.class);
        if (mMemoData != null) {
            intent.putExtra(KeyboardActivity.EXTRA_DEFAULT_TEXT, mMemoData.detail);
        }
        startActivityForResult(intent, REQUEST_KEYBOARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_KEYBOARD:
                if (resultCode == RESULT_OK) {
                    DatabaseManager dbManager = DatabaseManager.getInstance(this);
                    String detail = data.getStringExtra(KeyboardActivity.EXTRA_INPUT_TEXT);

                    String title = getTitle(detail);
                    if (mMemoData == null) {
                        // A new record uses id -1 and the group taken from the intent.
                        MemoData memo = new MemoData(-1, mGroupId, title, detail, null, null);
                        dbManager.insertMemo(memo);
                    } else {
                        // Keeps the id and group of the loaded memo; the home layout is updated
                        // before the database write.
                        MemoData memo = new MemoData(mMemoData.id, mMemoData.groupId, title, detail, null, null);
                        HomeLayoutUpdateUtils.memoUpdate(
                            getApplicationContext(), memo);
                        dbManager.updateMemo(memo);
                    }
                    setResult(RESULT_OK);
                }
                break;
        }
        // Finishes whether or not anything was saved; RESULT_OK is set only after a save.
        finish();
    }

    private String getTitle(String detail) {
        // For example, "hello world" gives "hello", while "abc" stays "abc".
        int length = Math.min(detail.length(), TITLE_LENGTH);
        return detail.substring(0, length);
    }
}
