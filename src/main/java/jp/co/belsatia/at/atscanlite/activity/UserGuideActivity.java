/*
 * Pages through guide images in a ViewPager with an "n / total" label and left and right arrows.
 * The launch intent's guide type chooses the image list: a built-in list picked by language for
 * the two total types, or an array passed in the intent for the partial type. It also chooses the
 * screen style. The first-launch type shows a pre-checked checkbox and a button that may record
 * the guide as dismissed before opening settings, while the two settings types show a button that
 * just closes. The page listener keeps the label and arrows in step with the current page.
 */
package jp.co.belsatia.at.atscanlite.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.belsatia.at.atscanlite.R;
import jp.co.belsatia.at.atscanlite.model.GuideData;
import jp.co.belsatia.at.atscanlite.utils.AtScanUtils;
import jp.co.belsatia.at.atscanlite.utils.SettingUtils;

/**
 * 使い方ガイドのアクティビティ
 * 必要な画像を用意し、3つのパターンで使われます
 *
 */
public class UserGuideActivity extends FragmentActivity {

    /** ガイドタイプ */
    public static final String EXTRA_GUIDE_TYPE      = "extra_guide_type";
    /** 画像リスト */
    public static final String EXTRA_IMAGE_ID_LIST   = "extra_image_id_list";

    // ガイドタイプ
    /** ガイドのタイプ 初回アプリ起動 */
    public static final int GUIDE_TYPE_INIT_TOTAL    = 0;
    /** ガイドのタイプ 部分的に再設定 */
    public static final int GUIDE_TYPE_SETTING_PARTIAL = 1;
    /** ガイドのタイプ 全部再設定 */
    public static final int GUIDE_TYPE_SETTING_TOTAL = 2;

    // ページのフォーマット
    private static final String PAGE_FORMAT = "%d / %d";
    // 言語に合わせて画像
    private static final int[] GUIDE_IMAGE_TOTAL_LIST_JP = {
        R.drawable.guide_01_jp,
        R.drawable.guide_02_jp,
        R.drawable.guide_03_jp,
        R.drawable.guide_04_jp,
        R.drawable.guide_05_jp,
        R.drawable.guide_06_jp,
        R.drawable.guide_07_jp,
        R.drawable.guide_08_jp,
        R.drawable.guide_09_jp,
        R.drawable.guide_10_jp,
        R.drawable.guide_11_jp,
        R.drawable.guide_12_jp
    };
    private static final int[] GUIDE_IMAGE_TOTAL_LIST_EN = {
        R.drawable.guide_01_jp,
        R.drawable.guide_02_jp,
        R.drawable.guide_03_jp,
        R.drawable.guide_04_jp,
        R.drawable.guide_05_jp,
        R.drawable.guide_06_jp,
        R.drawable.guide_07_jp,
        R.drawable.guide_08_jp,
        R.drawable.guide_09_jp,
        R.drawable.guide_10_jp,
        R.drawable.guide_11_jp,
        R.drawable.guide_12_jp
    };


    private ViewPager mViewPager;
    private ImageView mNaviRight, mNaviLeft;
    private TextView mPageText;
    private CheckBox mCheckBox;

    /** 画像IDリスト */
    private int[] mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // display metrics
        AtScanUtils.setupDisplayMetrics(getResources());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_guide);

        initView();
    }

    // ViewPagerの設定
    private void initView() {

        // 起動から何画面かを判断し画像IDの読み込み
        Intent intent = getIntent();
        int type = intent.getIntExtra(EXTRA_GUIDE_TYPE, -1);

        if (type == GUIDE_TYPE_INIT_TOTAL || type == GUIDE_TYPE_SETTING_TOTAL) {
            if (AtScanUtils.isLangJapan()) {
                mImageList = GUIDE_IMAGE_TOTAL_LIST_JP;
            } else {
                mImageList = GUIDE_IMAGE_TOTAL_LIST_EN;
            }
        } else if (type == GUIDE_TYPE_SETTING_PARTIAL) {
            // For the partial type, the caller supplies the drawable IDs to show in the intent
            // extra.
            mImageList = intent.getIntArrayExtra(EXTRA_IMAGE_ID_LIST);
        }


        ((TextView) findViewById(R.id.textView_user_guide_title))
                .setText(R.string.user_guide_title);

        // ページ
        mViewPager = (ViewPager) findViewById(R.id.viewPager_user_guide);
        // The adapter reads mImageList, so the list has to be chosen before the adapter is set.
        mViewPager.setAdapter(new UserGuidPagerAdapter());

        // 左右のページング
        mPageText = (TextView) findViewById(R.id.textView_user_guide_page);
        mNaviLeft = (ImageView) findViewById(R.id.imageView_user_guide_navi_left);
        mNaviRight = (ImageView) findViewById(R.id.imageView_user_guide_navi_right);
        // Both arrows share one listener, which tells them apart by comparing view identity.
        mNaviLeft.setOnClickListener(mPageChangeClickListener);
        mNaviRight.setOnClickListener(mPageChangeClickListener);

        // A single page has nothing to navigate, so the label and arrows are hidden. Otherwise,
        // calling onPageSelected(0) directly draws the first page's label and arrow state, which
        // registering the listener alone does not do.
        if (mImageList.length > 1) {
            mViewPager.setOnPageChangeListener(mPageChangeListener);
            mPageChangeListener.onPageSelected(0);
        } else {
            mPageText.setVisibility(View.INVISIBLE);
            mNaviLeft.setVisibility(View.INVISIBLE);
            mNaviRight.setVisibility(View.INVISIBLE);
        }

        // ボタン
        Button button = (Button) findViewById(R.id.button_user_guide);
        View rootView = findViewById(R.id.linearLayout_user_guide_root);


        // 言語、IDがわかるパターンと決まっているパターンあり
        if (type == UserGuideActivity.GUIDE_TYPE_INIT_TOTAL) {
            // 背景
            rootView.setBackgroundColor(Color.BLACK);

            // テキスト
            mCheckBox = (CheckBox) findViewById(R.id.checkBox_user_guide);
            // The checkbox starts checked, so by default leaving the guide marks it as seen.
            // mCheckBox is set only in this branch, which is also the only place mClickListener is
            // attached.
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(true);
            button.setText(R.string.user_guide_button_start_app);
            button.setOnClickListener(mClickListener);

        } else if (type ==  UserGuideActivity.GUIDE_TYPE_SETTING_PARTIAL
                || type ==  UserGuideActivity.GUIDE_TYPE_SETTING_TOTAL) {
            // 背景
            rootView.setBackgroundColor(getResources().getColor(R.color.background_user_guide));

            // テキスト
            button.setText(R.string.user_guide_button_finish_guide);
            // In the settings types the button simply closes the guide and returns to the caller.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    /**
     * For example, with 12 images, position 0 shows "1 / 12" with only the right arrow visible.
     * Position 11 shows "12 / 12" with only the left arrow, and any page in between shows both
     * arrows.
     */
    private ViewPager.SimpleOnPageChangeListener mPageChangeListener
            = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // ページ表示変更
            mPageText.setText(String.format(PAGE_FORMAT, position + 1, mImageList.length));
            if (position == 0) {
                mNaviLeft.setVisibility(View.INVISIBLE);
                mNaviRight.setVisibility(View.VISIBLE);
            } else if (position == mImageList.length - 1) {
                mNaviLeft.setVisibility(View.VISIBLE);
                mNaviRight.setVisibility(View.INVISIBLE);
            } else {
                mNaviLeft.setVisibility(View.VISIBLE);
                mNaviRight.setVisibility(View.VISIBLE);
            }
        }
    };

    // 左右へScroll
    private View.OnClickListener mPageChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Because the arrow at each end is hidden, these steps never start from the first or
            // last page in the wrong direction; passing true animates the scroll.
            int currentPage = mViewPager.getCurrentItem();
            if (mNaviLeft == v) {
                // Left
                mViewPager.setCurrentItem(currentPage - 1, true);
            } else if (mNaviRight == v) {
                // Right
                mViewPager.setCurrentItem(currentPage + 1, true);
            }
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When the box is unchecked, the stored guide data is left unchanged.
            if (mCheckBox.isChecked()) {
                // ガイドをクリアに追加
                GuideData data = SettingUtils.getGuideData(UserGuideActivity.this);
                data.invisibleCheck = true;
                SettingUtils.saveGuideData(UserGuideActivity.this, data);
            }

            // 画面設定へ行く
            Intent intent = new Intent(UserGuideActivity.this, SettingActivity.class);
            // The extra tells SettingActivity that it was reached from the guide.
            intent.putExtra(SettingActivity.EXTRA_START_FROM_GUIDE, true);
            startActivity(intent);
            // Finishing keeps the back key from returning to the guide.
            finish();
        }
    };


    /**
     * Supplies one full-size ImageView per page, created when the pager asks for it and removed
     * when the pager releases it.
     */
    private class UserGuidPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An unset image list yields zero pages.
            return mImageList != null ? mImageList.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also its key object, so identity is enough to match them.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Builds the page view, scales its image with FIT_XY to fill the page, adds it to the
            // pager and returns it as the key used by isViewFromObject and destroyItem.
            ImageView imageView = new ImageView(UserGuideActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mImageList != null || mImageList.length > position) {
                imageView.setImageResource(mImageList[position]);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) collection).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
    }
}
