package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.community.bean.ImagePreviewInfo;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * 全屏图片预览
 */
public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Full-screen pager showing the images in an ImagePreviewInfo. Type 0 entries are local file
     * paths and other types are URLs.
     */
    private ViewPager mViewPager;
    private TextView mPageTextView;
    private TextView mSaveTextView;
    private List<String> mImageList;
    private int mCurrentPage;
    private ImagePreviewInfo mPreviewInfo;

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initView(View view) {
        mViewPager = $(R.id.mViewPager);
        mPageTextView = $(R.id.mPageTextView);
        mSaveTextView = $(R.id.mSaveTextView);
    }

    @Override
    protected void initData(Context context) {
        // 初始化样式
        fullScreen();
        UIUtils.setImmersionNavigationBar(this);

        // 获取数据
        mPreviewInfo = (ImagePreviewInfo) getIntent().getSerializableExtra("imagePreviewInfo");

        if (mPreviewInfo.isShowSave) {
            // 主动设置提供下载
            mSaveTextView.setVisibility(View.VISIBLE);
        } else {
            mSaveTextView.setVisibility(View.GONE);
        }

        initImages();
    }

    private void initImages() {
        mImageList = mPreviewInfo.imageList;
        // With an empty or null list no adapter, listeners or page label are set, so the page
        // stays blank.
        if (TXUtils.isEmpty(mImageList)) {
            return;
        }
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(this);
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentPage tracks the page through onPageSelected, so the save button saves
                // whichever image is shown.
                saveImage(mImageList.get(mCurrentPage));
            }
        });

        // 设置当前页为点处的图片
        updateUI();
        // An out-of-range initPage falls back to the first image instead of passing an invalid
        // index to the pager. A negative value is not checked.
        if (mPreviewInfo.initPage < mImageList.size()) {
            mViewPager.setCurrentItem(mPreviewInfo.initPage, false);
        } else {
            mViewPager.setCurrentItem(0, false);
        }
        // setCurrentItem with smooth scroll off may not call onPageSelected, and mCurrentPage is
        // never set from initPage here. The label can therefore show page 1 while a later page is
        // visible.
        updateImagePage();
    }

    private void saveImage(String imageFile) {
        // 将图片保存到本地外置存储
        if (imageFile == null) {
            return;
        }
        // Local files are copied straight into the pictures directory. Remote images are
        // downloaded first, and that file is copied.
        if (mPreviewInfo.type == 0) {
            File parentFile = StorageUtils.getPicturesDir();
            if (parentFile != null) {
                File file = new File(imageFile);
                // The copy keeps the source file name, so saving two images with the same name
                // targets the same destination file.
                if (FileUtils.copy(file, new File(parentFile, file.getName()))) {
                    ToastUtils.show(this, "图片已保存");
                    return;
                }
            }
            // Reached when the pictures directory is unavailable or the copy fails.
            ToastUtils.show(this, "保存失败");
        } else {
            ImageUtils.downloadImageFileFromUrl(this, imageFile, new ImageUtils.OnImageFileDownloadListener() {
                @Override
                public void onImageDownloadFinish(File file) {
                    File dir = StorageUtils.getPicturesDir();
                    if (dir != null) {
                        if (FileUtils.copy(file, new File(dir, file.getName()))) {
                            ToastUtils.show(ImagePreviewActivity.this, "图片已保存");
                            return;
                        }
                    }
                    ToastUtils.show(ImagePreviewActivity.this, "保存失败");
                }
            });
        }
    }

    @Override
    protected void viewClick(View view) {

    }

    private void updateUI() {
    }

    // ----------------------------
    // 事件处理
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        updateImagePage();
    }

    /**
     * 更新当前页码
     */
    private void updateImagePage() {
        // Shows the page number from 1, for example "3/5" for index 2 of five images.
        mPageTextView.setText((mCurrentPage + 1) + "/" + mImageList.size());
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageList != null ? mImageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own PhotoView, so a view belongs to a page only when they
            // are the same instance.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = new PhotoView(ImagePreviewActivity.this);
            // Tapping any image closes the preview.
            view.setOnClickListener(listener);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mPreviewInfo.type == 0) {
                ImageUtils.loadImageFromFile(view, mImageList.get(position));
            } else {
                ImageUtils.loadImageFromUrl(view, mImageList.get(position));
            }
            container.addView(view);
            return view;
        }

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

}
