/*
 * Shows the offline photos saved for one point of interest in a swipeable pager, with an "n/total"
 * counter, and lets the user delete the photo on screen. The photo list is never kept in a field.
 * Each call to getThumbUris re-reads the folder named from the user's resUrl, the uid and the
 * POI's sid, so counts and paths always match what is on disk. After the user confirms a delete,
 * the code removes the database entry by path and then deletes the file. If photos remain it
 * rebuilds every pager page and the counter, and if none remain it closes the screen.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;

import java.io.File;
import java.util.List;

import system.util.SystemUtil;

/**
 * 离线图片预览页面
 */
public class OfflinePhotoPreviewDetailActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private MyApplication application;
    private ViewPager offline_photo_preview_view_pager;
    private TextView pageText;
    private ViewPageAdapter mAdapter;
    /**
     * Decodes each photo exactly to the view size as RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888), caches on disk only and fades each photo in over 300 ms.
     */
    DisplayImageOptions options;
    /**
     * Its sid is part of the folder name that getThumbUris reads, so it must be set before any
     * pager or counter call.
     */
    private PoiInfo myPoiInfo;
    /**
     * Zero-based index of the photo to open first, taken from the intent and 0 when the extra is
     * missing.
     */
    private int imagePosition;
    private Button offline_photo_preview_bt_delete;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        setContentView(R.layout.activity_offline_photo_preview_detail);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.com_image_default_medium)
                .showImageOnFail(R.drawable.com_image_loding_failed)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // The "data" extra must hold a PoiInfo, because getThumbUris reads its sid as soon as
        // initView builds the adapter.
        myPoiInfo = (PoiInfo) this.getIntent().getSerializableExtra("data");
        imagePosition = this.getIntent().getIntExtra("position", 0);

        initView();
    }

    private void initView() {
        pageText = (TextView) findViewById(R.id.title);
        offline_photo_preview_bt_delete = (Button) findViewById(R.id.offline_photo_preview_bt_delete);
        offline_photo_preview_bt_delete.setOnClickListener(this);

        offline_photo_preview_view_pager = (ViewPager) findViewById(R.id.offline_photo_preview_view_pager);
        mAdapter = new ViewPageAdapter();
        offline_photo_preview_view_pager.setAdapter(mAdapter);
        // Called after setAdapter so the pager can check the index against the adapter's count.
        offline_photo_preview_view_pager.setCurrentItem(imagePosition);
        offline_photo_preview_view_pager.setOnPageChangeListener(this);

        // The counter is one-based: opening index 2 in a folder of 5 photos shows "3/5".
        pageText.setText(new StringBuilder().append(imagePosition + 1)
                .append("/").append(getThumbUris().size()).toString());
    }

    /**
     * Builds the cache folder name as resUrl + "_" + uid + "_" + sid and lists the pictures in it.
     * The order of that list is the page order, and delete uses a page index into a fresh copy of
     * it.
     */
    private List<String> getThumbUris() {
        String imageFolder;
        imageFolder = SystemUtil.getPosPicCacheDir(getApplicationContext(), application.getMe().resUrl + "_" + application.getMe().uid + "_" + myPoiInfo.sid);
        return SystemUtil.getAppPicturePaths(imageFolder);
    }

    private class ViewPageAdapter extends PagerAdapter {
        /**
         * The number of getItemPosition calls still to answer with POSITION_NONE after a refresh.
         * It is 0 otherwise.
         */
        private int mChildCount = 0;
        private LayoutInflater mInflater;

        /**
         * Arms mChildCount with the new photo count before the pager asks about its attached
         * pages. Those pages are then rebuilt instead of keeping the deleted photo's view.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default answer keeps existing page views. While the counter is armed, each page
            // is reported as gone so the pager destroys it and calls instantiateItem again. For
            // example, with 4 photos left and 3 pages attached, three calls return POSITION_NONE
            // and the counter drops to 1.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        ViewPageAdapter() {
            mInflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            // Re-lists the folder on every call, so the count follows deletions without any stored
            // list.
            return getThumbUris().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the page key, so the key and
            // the view are the same object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching to the container; the layout is added by hand below so
            // that it is also the returned key.
            View imageLayout = mInflater.inflate(R.layout.offline_photo_preview_detail_item, container, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.offline_photo_preview_detail_item_image);
            final ProgressBar spinner = (ProgressBar) imageLayout
                    .findViewById(R.id.offline_photo_preview_detail_item_loading);

            // Loads the path at this page's index. The spinner shows from load start until success
            // or failure.
            ImageLoader.getInstance().displayImage(getThumbUris().get(position), imageView, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            // Turns the loader's failure type into a short English message for the
                            // toast.
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(getApplicationContext(),
                                    message, 2).show();

                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }

                    });

            // ViewPager places pages by their item position, not by child index, so inserting at 0
            // does not change page order.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

    }

    /**
     * Closes the preview with no further checks.
     */
    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled; other views fall through to default.
        switch (v.getId()) {
            case R.id.offline_photo_preview_bt_delete:
                final AlertDialog mydialog = new AlertDialog(this);
                mydialog.setTitle(R.string.delete_title);
                mydialog.setMessage(R.string.delet_pic);
                mydialog.setPositiveButton(getString(R.string.confirm),
                        new View.OnClickListener() {
                            // Holds the page index captured when the confirm dialog is built.
                            private int currentItem;

                            {
                                // Runs when the listener object is created, so the photo deleted
                                // is the one on screen when delete was tapped, even if the pager
                                // moves later.
                                currentItem = offline_photo_preview_view_pager.getCurrentItem();
                            }

                            @Override
                            public void onClick(View v) {
                                // Closes the confirm dialog and shows a progress dialog that
                                // outside touches cannot dismiss. The deletion below then runs
                                // synchronously on the UI thread.
                                mydialog.dismiss();
                                dialog = new ProgressDialog(OfflinePhotoPreviewDetailActivity.this);
                                dialog.setMessage(getString(R.string.delete_deleting));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();

                                // Resolves the index against a fresh listing taken before the file
                                // is removed.
                                String imagePath = getThumbUris().get(currentItem);

                                // The database entry is removed before the file is deleted. It
                                // stays removed even if deleting the file then fails.
                                OfflineImage_DataBase dataBase = OfflineImage_DataBase.getInstance(getApplicationContext(), application.getMe().uid, application.getMe().resUrl);
                                dataBase.deleteDataByPath(imagePath);

                                File tempFile = new File(ImageDownloader.Scheme.FILE.crop(imagePath));
                                boolean result = SystemUtil.deleteFile(tempFile);

                                if (result) {
                                    dialog.dismiss();

                                    String folderName = SystemUtil.getPosPicCacheDir(getApplicationContext(), application.getMe().resUrl + "_" + application.getMe().uid + "_" + myPoiInfo.sid);
                                    // Counts what is left in the folder. At 0 there is nothing to
                                    // show, so the screen closes.
                                    int count = SystemUtil.calculateTotalCountFromFolder(folderName);
                                    if (count > 0) {
                                        // Rebuilds the pages through the armed counter. The
                                        // counter text reads getCurrentItem afterwards, after the
                                        // pager has clamped the index to the new count. For
                                        // example, deleting photo 3 of 3 leaves the pager on index
                                        // 1, so the text shows "2/2".
                                        mAdapter.notifyDataSetChanged();
                                        pageText.setText(new StringBuilder().append(offline_photo_preview_view_pager.getCurrentItem() + 1)
                                                .append("/").append(getThumbUris().size()).toString());
                                    } else {
                                        finish();
                                    }

                                    // The success toast shows on both branches, including when the
                                    // screen is closing.
                                    Toast.makeText(getApplicationContext(), R.string.del_order_ok, 2).show();
                                } else {
                                    dialog.dismiss();
                                    // The failure path only hides the progress and reports. The
                                    // database entry removed above is not restored.
                                    Toast.makeText(getApplicationContext(), R.string.del_order_bad, 2).show();
                                }
                            }
                        });
                mydialog.setNegativeButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mydialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        // Converts the zero-based page to one-based and re-reads the total from the folder, e.g.
        // page 0 of 4 photos shows "1/4".
        pageText.setText(new StringBuilder().append(currentPage + 1).append("/").append(getThumbUris().size()).toString());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
