/*
 * Shows the current user's profile from MyApplication.getMe(): the head icon from the bitmap cache
 * or a one-time download, the name, remark, company, and sex and industry labels looked up from
 * string arrays. Name, remark and company are refreshed on each resume, while the other fields are
 * set once in init. Logout asks for confirmation, brings OfflineMainActivity back to the top with
 * clear-top, finishes this screen and opens LoginActivity. Helpers start a camera capture (request
 * 1003) or a gallery pick (request 1004) and resolve a content Uri to a file path.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.LoginActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.io.File;

/**
 * 离线模式我的信息界面
 */
public class OfflineSetMyInfoActivity extends BaseActivity {

    public static final String ACTION_DISPLAY_POPVIEW = "com.lanrilix.android.action.DISPLAY_POPVIEW";
    public static final String ACTION_HIDE_POPVIEW = "com.lanrilix.android.action.HIDE_POPVIEW";
    private MyApplication application;
    private ImageView headIconView;
    private TextView name;
    private TextView remark;
    private TextView companyName;
    /**
     * The folder that getImage creates and passes to the camera. It is static, so all instances
     * share it.
     */
    private static String path;
    /**
     * The file name of the latest camera capture, shared across instances like path.
     */
    private static String picName;
    private Button exit_current_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        setContentView(R.layout.offline_activity_my);
        init();
    }

    private void init() {
        headIconView = (ImageView) findViewById(R.id.head_icon);
        UserInfo info = application.getMe();

        // The cached bitmap keyed by the icon URL is used when present. Otherwise the icon is
        // downloaded at most once: imageDownloaded is set right after the task starts, so a later
        // visit does not start another download even if this one yields no bitmap.
        Bitmap bitmap = CacheManager.getInstance(this).readBitmapCache(info.headIconUrl);
        if (bitmap == null) {
            if (!info.imageDownloaded) {
                new ImageAsynTask(this, info.headIconUrl,
                        new TaskCallback() {
                            @Override
                            public void onTaskEnd(Object result) {
                                // Only a Bitmap result replaces the icon; null or any other result
                                // leaves the view unchanged.
                                if (result != null && result instanceof Bitmap) {
                                    headIconView.setImageBitmap((Bitmap) result);
                                }
                            }
                        }).execute();
                info.imageDownloaded = true;
            }
        } else {
            headIconView.setImageBitmap(bitmap);
        }
        findViewById(R.id.settings_name);
        name = (TextView) findViewById(R.id.name);
        findViewById(R.id.settings_remark);
        remark = (TextView) findViewById(R.id.remark);
        exit_current_account = (Button) findViewById(R.id.exit_current_account);
        companyName = (TextView) findViewById(R.id.companyName);

        TextView sex = (TextView) findViewById(R.id.settings_sex);
        String[] sexes = getResources().getStringArray(R.array.sex);
        // sex and pid are used directly as indexes into the string arrays, so they must lie within
        // the arrays' bounds; 0 selects each array's first entry.
        sex.setText(sexes[application.getMe().sex]);
        TextView indus = (TextView) findViewById(R.id.settings_indus);
        String[] jobs = getResources().getStringArray(R.array.jobs);
        indus.setText(jobs[application.getMe().pid]);
    }


    /**
     * Reloads these three fields on every resume so that changes to the shared user object made
     * while this screen was hidden show when it returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication application = (MyApplication) getApplication();
        name.setText(application.getMe().name);
        remark.setText(application.getMe().remark);
        companyName.setText(application.getMe().companyName);
    }


    public void getImage(boolean isCamera) {
        if (isCamera) {
            picName = System.currentTimeMillis() + ".jpg";
            String cameraPath = path;
            File file = new File(cameraPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File mImageFile = new File(cameraPath, picName);
            Uri mImageUri = Uri.fromFile(mImageFile);
            Intent capture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(capture, 1003);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Queries only the DATA column through managedQuery, which ties the cursor's lifecycle to this
     * activity. It reads the first row, so the Uri must match at least one row.
     */
    public String getAbsoluteImagePath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The task logging is wrapped in try/catch, so any failure there still lets the logout dialog
     * be built.
     */
    public void logout(View view) {

        // test start
        try {
            ActivityManager activityMgr = (ActivityManager) OfflineSetMyInfoActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            LogX.e("@@@@@@@@@@@@@===Total", activityMgr.getRunningTasks(1).get(0).numActivities + "");
            LogX.e("@@@@@@@@@@@@@===Top", activityMgr.getRunningTasks(1).get(0).topActivity.getClassName() + "");
            LogX.e("@@@@@@@@@@@@@===bottom", activityMgr.getRunningTasks(1).get(0).baseActivity.getClassName() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // test end

        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.tip);
        alertDialog.setMessage(R.string.is_exit_offline_login);
        alertDialog.setPositiveButton(getString(R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // quitApp runs first so the activity stack is reset before LoginActivity
                        // is started from the application context.
                        quitApp();
                        startActivity(new Intent(getApplicationContext(),
                                LoginActivity.class));
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing OfflineMainActivity to the front and finishes the
     * activities above it. The action string from the current time makes each such intent differ
     * from earlier ones. Then this activity also finishes.
     */
    private void quitApp() {
        Intent intent = new Intent();
        intent.setClass(this, OfflineMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(intent);
        finish();
    }
}
