/*
 * Shows the current user's stock list after first checking whether stock is enabled for them.
 * onCreate sends a GetStockStatusRequest tagged as message 2. If the returned status is "0", or
 * the request fails, the title and search box are hidden and the background image is shown.
 * Otherwise getallStock sends a GetAllMyStockRequest tagged as message 1 and registers this
 * activity for pull-to-refresh. Each message-1 reply refills the items list, stops the loading
 * animation and any running refresh, and clears the getting flag that keeps loads from
 * overlapping. Text typed or spoken into the search box filters the adapter.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.StockItem;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.StockAdapter;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetAllMyStockRequest;
import com.lanrilix.android.logic.http.impl.GetStockStatusRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 决策通 股票
 *
 */
public class SetStockActivity extends BaseActivity implements MySelecteEditText.OnMySelecteEditTextCallBack,
        MyListView.OnRefreshListener {

    private MySelecteEditText myEditText;// 语音搜索框
    /**
     * Receives both request replies; message 1 is the stock list and message 2 is the stock
     * status.
     */
    private android.os.Handler requestHandler;
    /**
     * Handed to the adapter in onCreate; cleared and refilled on each message-1 reply.
     */
    private List<StockItem> items;// 数据源
    private MyListView stockListView;// 视图
    private StockAdapter adapter;// 股票适配器
    private MyApplication application;// 当前销售信息
    private GetStockStatusRequest getStockStatusRequest;// 开通设置
    private View loadingView;// 加载视图
    private ImageView loading;// 加载动画
    private GetAllMyStockRequest getAllMyStockRequest;// 获取股票
    /**
     * Set when a list load starts and cleared when its reply arrives; it keeps onStartRefreshing
     * from sending a second request.
     */
    private boolean getting = false;// 正在加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_stock_pop);
        application = (MyApplication) getApplication();
        requestHandler = new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // getInt returns 0 when the key is missing, which matches none of the HTTP
                // branches below.
                int httpCode = msg.getData().getInt("httpCode");
                switch (msg.what) {
                    case 1:
                        // Cleared before the reply is checked, so any failure leaves the list
                        // empty.
                        items.clear();
                        loadingView.setVisibility(View.GONE);
                        loading.clearAnimation();
                        // The list view's refresh is ended only when getState() returns 2; other
                        // states are left untouched.
                        if (stockListView.getState() == 2) {
                            stockListView.onRefreshComplete();
                        }
                        if (httpCode == 200) {
                            int resultCode = getAllMyStockRequest.getResultCode();
                            switch (resultCode) {
                                case 0:
                                    // A result code of 0 with a null or empty list adds nothing
                                    // but still hides bg_img, leaving an empty list on screen.
                                    if (getAllMyStockRequest.getAllMyStock() != null && getAllMyStockRequest.getAllMyStock().size() > 0) {
                                        items.addAll(getAllMyStockRequest.getAllMyStock());
                                        adapter.notifyDataSetChanged();
                                    }
                                    findViewById(R.id.bg_img)
                                            .setVisibility(View.GONE);
                                    break;
                                // Any nonzero result code is reported as having no stock, and the
                                // background image is shown.
                                default:
                                    findViewById(R.id.bg_img)
                                            .setVisibility(View.VISIBLE);
                                    showToastMessages(getString(R.string.empty_stock));
                                    break;
                            }
                        } else if (httpCode == 500) {
                            // 网络异常
                            findViewById(R.id.bg_img)
                                    .setVisibility(View.VISIBLE);
                            showToastMessages(getString(R.string.network_error500));
                        } else if (httpCode == 80002) {
                            // 网络异常
                            findViewById(R.id.bg_img)
                                    .setVisibility(View.VISIBLE);
                            showToastMessages(getString(R.string.network_error));
                        }
                        // Reset for every message-1 reply whatever the outcome, so one failed load
                        // does not block later refreshes. HTTP codes other than 200, 500 and 80002
                        // reach this line with the list empty and bg_img unchanged.
                        getting = false;
                        adapter.notifyDataSetChanged();
                        break;

                    case 2:
                        if (httpCode == 200) {
                            int resultCode = getStockStatusRequest.getResultCode();
                            switch (resultCode) {
                                case 0:
                                    // The status is compared as a string. "0" shows the empty
                                    // screen without loading stock, while any other value, null
                                    // included, loads the list.
                                    if ("0".equals(getStockStatusRequest.getStockStatus())) {
                                        findViewById(R.id.person_title)
                                                .setVisibility(View.GONE);
                                        myEditText.setVisibility(View.GONE);
                                        findViewById(R.id.bg_img)
                                                .setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        loading.clearAnimation();
                                    } else {
                                        getallStock();
                                        // The refresh listener is attached only here, so refresh
                                        // callbacks reach this activity only after the status
                                        // comes back as something other than "0".
                                        stockListView.setonRefreshListener(SetStockActivity.this);
                                    }
                                    break;
                                // A nonzero result code hides the search UI just as a "0" status
                                // does, and also shows stock_status_err.
                                default:
                                    findViewById(R.id.person_title)
                                            .setVisibility(View.GONE);
                                    myEditText.setVisibility(View.GONE);
                                    findViewById(R.id.bg_img)
                                            .setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                    loading.clearAnimation();
                                    showToastMessages(getString(R.string.stock_status_err));
                                    break;
                            }
                        } else if (httpCode == 500) {
                            // 网络异常
                            findViewById(R.id.person_title)
                                    .setVisibility(View.GONE);
                            myEditText.setVisibility(View.GONE);
                            findViewById(R.id.bg_img)
                                    .setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            loading.clearAnimation();
                            showToastMessages(getString(R.string.network_error500));
                        } else if (httpCode == 80002) {
                            // 网络异常
                            findViewById(R.id.person_title)
                                    .setVisibility(View.GONE);
                            myEditText.setVisibility(View.GONE);
                            findViewById(R.id.bg_img)
                                    .setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            loading.clearAnimation();
                            showToastMessages(getString(R.string.network_error));
                        }
                        // For any other HTTP code on the status reply nothing changes, and the
                        // loading view stays hidden as set in onCreate.
                        break;
                }
            }
        };
        myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
        myEditText.setSelectCallBack(this);
        myEditText.setListHide();
        items = new ArrayList<StockItem>();
        stockListView = (MyListView) findViewById(R.id.stock_count);
        adapter = new StockAdapter(getApplicationContext(), items);
        stockListView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading);
        loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
        loadingView.setVisibility(View.GONE);
        // The user's uid comes from application.getMe(). Tagging this request as message 2 lets
        // the handler tell it apart from the list reply.
        getStockStatusRequest = new GetStockStatusRequest(getApplicationContext(), application.getMe().uid);
        RequestManager.sendRequest(getApplicationContext(),
                getStockStatusRequest,
                requestHandler.obtainMessage(2));
    }

    /**
     * 退出
     */
    @Override
    public void onBack(View view) {
        finish();
    }

    /**
     * 获取所有开通股票
     *
     */
    private void getallStock() {
        // Set before sending and cleared only in the message-1 branch of the handler.
        getting = true;
        // The animation and loading view started here are stopped and hidden again by the
        // message-1 handler.
        loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
        loadingView.setVisibility(View.VISIBLE);
        // A fresh request is created each time, and the handler reads its result through this
        // field.
        getAllMyStockRequest = new GetAllMyStockRequest();
        getAllMyStockRequest.setMsg(application.getMe().uid);
        RequestManager.sendRequest(getApplicationContext(),
                getAllMyStockRequest,
                requestHandler.obtainMessage(1));
    }

    // 语音搜索
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // 设置语言模式
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // 设置提示字符串
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
        // Request code 2 is matched in onActivityResult and is unrelated to the handler's message
        // codes.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 2 is handled; a cancelled recognition leaves the search
        // text unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 语音输入返回的结果
                    case 2:
                        ArrayList<String> matches = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                        if (matches != null) {
                            // Only the first recognition result is used, and it replaces whatever
                            // text was in the search box.
                            String txt = matches.get(0);

                            myEditText.setText(txt);
                        }

                        break;
                }
                break;
        }
    }

    @Override
    public void SelecteEditTextCallBack(int searchType, String data) {
        // searchType is ignored. A null string skips filtering, while any other string, the empty
        // one included, is passed to the adapter's filter.
        if (data != null) {
            adapter.getFilter().filter(data);
        }
    }

    @Override
    public void VoiceSearchButton() {
        // 准备语音
        if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
            startVoiceSearch();
        } else {
            // 下载语音
            SerchProductOrder.downloadVoiceSearch(this);
        }
    }

    @Override
    public void onStartRefreshing() {
        // While a list load is in flight, a new pull shows stock_loading instead of sending a
        // second request. That pull is not completed in this branch, so it waits on the running
        // request's reply.
        if (!getting) {
            getallStock();
        } else {
            showToastMessages(getString(R.string.stock_loading));
        }
    }
}
