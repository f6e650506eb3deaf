/*
 * Shows a list of offline pictures for upload, backed by an OfflineUploadPicAdapter created with
 * no arguments. onBack closes the screen.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;

/**
 * 离线模式上传图片
 */

public class OfflineUploadPicActivity extends Activity {


    private ListView offline_upload_pic_lv_list;
    private OfflineUploadPicAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_upload_pic);
        initView();
    }

    private void initView() {
        offline_upload_pic_lv_list = (ListView) findViewById(R.id.offline_upload_pic_lv_list);

        mAdapter = new OfflineUploadPicAdapter();
        offline_upload_pic_lv_list.setAdapter(mAdapter);
    }

    /**
     * Public with a single View parameter, the signature that layout click handlers need.
     */
    public void onBack(View v) {
        finish();
    }

}
