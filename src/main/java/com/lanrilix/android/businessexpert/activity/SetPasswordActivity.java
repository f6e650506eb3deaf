/*
 * Collects an activation code, an SMS verification code and a new password for the phone number
 * passed in the launching intent, checks them locally, then sends a CreateAccountRequest through
 * RequestManager. The reply comes back to requestHandler as message 1. The handler dismisses the
 * progress dialog and, on HTTP 200, branches on the request's result code: 0 opens
 * SetMustInfoActivity with the new account details and closes this screen, while 1 to 3 show error
 * toasts. An activation code equal to the test_code string is routed through a yes/no AlertDialog
 * before submitting. submit must run before any reply arrives, because it creates both
 * progressDialog and accountRequest, which the handler reads.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateAccountRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 决策通注册 填激活码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {


    private EditText activeCodeEditText;//激活码
    private EditText smsCodeEditText;//短信验证码
    private EditText passwordEditText;//密码
    private EditText confirmPasswordEditText;//确认密码

    /**
     * Created in onCreate with no explicit Looper, so it binds to the main thread and replies are
     * handled on the UI thread.
     */
    private Handler requestHandler;
    /**
     * Replaced on every submit; the handler reads results from whichever request was sent last.
     */
    private CreateAccountRequest accountRequest;

    /**
     * Read from the "phone" intent extra. It is null if the launcher did not supply one, and it is
     * sent as-is as the account phone.
     */
    private String phone;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_password);
        phone = getIntent().getStringExtra("phone");
        activeCodeEditText = (EditText) findViewById(R.id.active_code);
        smsCodeEditText = (EditText) findViewById(R.id.code);
        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password);
        requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // getInt returns 0 when the bundle lacks the key, and 0 matches no branch below,
                // so only the dialog is dismissed.
                int httpCode = msg.getData().getInt("httpCode");
                // Dismissed for every reply, before any check, so a failed request also unblocks
                // the screen.
                progressDialog.dismiss();
                switch (msg.what) {
                    case 1:
                        if (httpCode == 200) {
                            // Result codes other than 0 to 3 fall to default and show nothing.
                            switch (accountRequest.getResultCode()) {
                                case 0:
                                    Intent intent = new Intent(getApplicationContext(),
                                            SetMustInfoActivity.class);
                                    intent.putExtra("uid", accountRequest.getUid());
                                    intent.putExtra("password", accountRequest.getPassword());
                                    // The account's phone number is forwarded under the "userName"
                                    // key.
                                    intent.putExtra("userName", accountRequest.getPhone());
                                    startActivity(intent);
                                    // Finishing removes this form from the back stack once the
                                    // account exists.
                                    finish();
                                    break;
                                case 1:
                                    Toast.makeText(SetPasswordActivity.this, R.string.sms_code_error, Toast.STYLE_ERROR).show();
                                    break;
                                case 2:
                                    Toast.makeText(SetPasswordActivity.this, R.string.active_code_error, Toast.STYLE_ERROR).show();
                                    break;
                                case 3:
                                    Toast.makeText(SetPasswordActivity.this, R.string.active_code_full_error, Toast.STYLE_ERROR).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_next:
                // Checks run in this order and stop at the first failure: activation code, SMS
                // code, password, then confirmation. StringUtils.isBlank treats whitespace-only
                // input such as "  " as empty.
                final String activeCodeString = activeCodeEditText.getEditableText().toString();
                if (StringUtils.isBlank(activeCodeString)) {
                    Toast.makeText(this, R.string.active_code_is_not_empty, Toast.STYLE_WARNING).show();
                    return;
                }
                final String code = smsCodeEditText.getEditableText().toString();
                if (StringUtils.isBlank(code)) {
                    Toast.makeText(this, R.string.sms_code_is_not_empty, Toast.STYLE_WARNING).show();
                    return;
                }
                final String password = passwordEditText.getEditableText().toString();
                if (StringUtils.isBlank(password)) {
                    Toast.makeText(this, R.string.password_is_not_empty, Toast.STYLE_WARNING).show();
                    return;
                }
                String confirmString = confirmPasswordEditText.getEditableText().toString();
                // Exact comparison with no trimming, so "abc" and "abc " count as different.
                if (!password.equals(confirmString)) {
                    Toast.makeText(this, R.string.password_must_same, Toast.STYLE_ERROR).show();
                    return;
                }
                // Only an activation code equal to the test_code resource goes through
                // showGpsDisable; any other code is submitted directly.
                if(getString(R.string.test_code).equals(activeCodeString)){
                    showGpsDisable(password, code, activeCodeString);
                } else {
                    submit(password, code, activeCodeString);
                }
                break;
        }
    }

    /**
     * Configures a yes/no AlertDialog for the test code: yes dismisses it and calls submit with
     * the same three values, while no only dismisses it, so nothing is sent.
     */
    public void showGpsDisable(final String password, final String smsCode, final String activeCodeString) {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.tip);
        alertDialog.setMessage(R.string.confitm_test_code);
        alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                submit(password, smsCode, activeCodeString);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    //提交激活码和短信验证码
    public void submit(String password, String smsCode, String activeCodeString) {
        // A new dialog is created on each call and cannot be dismissed by touching outside it, so
        // it stays up until the handler receives the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.regist_ing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        accountRequest = new CreateAccountRequest();
        accountRequest.setPassword(password);
        accountRequest.setPhone(phone);
        accountRequest.setSmsCode(smsCode);
        accountRequest.setActiveCode(activeCodeString);
        // obtainMessage(1) tags the reply with what = 1, the only case the handler acts on.
        RequestManager.sendRequest(getApplicationContext(),
                accountRequest,
                requestHandler.obtainMessage(1));
    }

}
