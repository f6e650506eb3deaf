/*
 * Changes the account password: submit checks the three fields, sends the old and new passwords
 * for the current user and shows a progress dialog, and the reply arrives in requestHandler as
 * message 1. On success the new password is written into the locally saved account info and the
 * activity finishes with RESULT_OK.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangePasswordRequest;

import org.apache.commons.lang3.StringUtils;

public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEditText;

    private EditText newPasswordEditText;

    private EditText confirmPasswordEditText;

    private ChangePasswordRequest request;

    private Handler requestHandler;

    private MyApplication application;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        setContentView(R.layout.activity_change_password);

        oldPasswordEditText = (EditText) findViewById(R.id.old_password);
        newPasswordEditText = (EditText) findViewById(R.id.new_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password);

        requestHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                // The HTTP status is read from the message's data bundle under "httpCode"; only
                // 200 is acted on, and any other status just closes the dialog.
                int code = msg.getData().getInt("httpCode");
                switch (msg.what) {
                    case 1:
                        if (code == 200) {
                            // Result code 0 means success and 1 means the old password was wrong;
                            // other codes show nothing.
                            if (request.getResultCode() == 0) {
                                AccountInfo info = SharedPrefUtil
                                        .getAccountInfo(getApplicationContext());
                                // The password is taken from the request object, so the saved
                                // account info holds the new value that was sent.
                                info.password = request.getPassword();
                                SharedPrefUtil.saveAccountInfo(getApplicationContext(), info);
                                setResult(RESULT_OK);
                                Toast.makeText(getApplicationContext(), R.string.modify_success, 2)
                                        .show();
                                finish();
                            } else if (request.getResultCode() == 1) {
                                com.lanrilix.android.businessexpert.ui.Toast.makeText(ChangePasswordActivity.this,
                                        R.string.old_password_error,
                                        com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    public void submit(View view) {
        String oldString = oldPasswordEditText.getEditableText().toString();
        // The old password is rejected when blank, including whitespace only, but the new one only
        // when empty, so a new password made of spaces passes this check.
        if (StringUtils.isBlank(oldString)) {
            com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.old_password_can_not_empty,
                    com.lanrilix.android.businessexpert.ui.Toast.STYLE_WARNING).show();
            return;
        }
        String newString = newPasswordEditText.getEditableText().toString();
        if (StringUtils.isEmpty(newString)) {
            com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.new_password_can_not_empty,
                    com.lanrilix.android.businessexpert.ui.Toast.STYLE_WARNING).show();
            return;
        }
        String confirmString = confirmPasswordEditText.getEditableText().toString();
        // The confirmation must match the new password exactly, including case and spaces.
        if (!newString.equals(confirmString)) {
            com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.error_content_notmatch,
                    com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR).show();
            return;
        }
        // send request
        request = new ChangePasswordRequest(application.getMe().uid, oldString, newString);
        // The dialog is built after the request is sent, and the handler dismisses it when the
        // reply arrives.
        RequestManager.sendRequest(getApplicationContext(), request, requestHandler.obtainMessage(1));
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.changing_password));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBack(View view) {
        finish();
    }
}
