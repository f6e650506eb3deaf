/*
 * Shows one saved offline order. Line items are read from the offline order database by order
 * number. The totals, discount and remark are the last entries of the lists reached through
 * OrderListInterface. The order number comes from extra "OrderNumber" or else the last
 * myOrderNumber entry. Extra "showTitle" set to false hides the title bar.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一张已保存的离线订单：明细来自 offline_order 表，应收/实收/折扣/备注来自调用方填好的静态列表。
 * 离线下单向导的最后一页（单据号是 myOrderNumber 的最后一项），或离线订单列表点开（extra "OrderNumber"）。
 */
public class OfflineShowMyOrderActivity extends BaseActivity implements OrderListInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_show_my_order);
		MyApplication application = (MyApplication) getApplication();
		// customer is dereferenced below, so this extra must be present.
		PoiInfo customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		String orderNumber = getIntent().getStringExtra("OrderNumber");
		if (orderNumber == null) {
			orderNumber = last(myOrderNumber);
		}
		if (!getIntent().getBooleanExtra("showTitle", true)) {
			findViewById(R.id.offline_show_order_title_bar).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.shop_name)).setText(customer.name);
		((TextView) findViewById(R.id.offline_show_order_number)).setText(orderNumber);

		// A null result is replaced by an empty list, so the adapter always receives a list.
		List<RuleTableInfo> lines = OfflineOrder_DataBase.getInstance(getApplicationContext(),
				application.getMe().uid, application.getMe().resUrl).selectRuleByOrderNumber(orderNumber);
		((ListView) findViewById(R.id.offline_show_order_list)).setAdapter(new OfflineOrderShowAdapter(
				this, lines == null ? new ArrayList<RuleTableInfo>() : lines));

		// myRealToTal holds the real total at index 0 and the discount at index 1. With one entry
		// there is no discount; with none, the real total falls back to the last receivable. A
		// discount that does not parse makes Float.valueOf throw NumberFormatException below.
		String discount = myRealToTal.size() > 1 ? myRealToTal.get(1) : null;
		((TextView) findViewById(R.id.offline_show_order_total)).setText(
				last(yingshou) + getString(R.string.yuan));
		((TextView) findViewById(R.id.offline_show_order_real)).setText(
				(myRealToTal.isEmpty() ? last(yingshou) : myRealToTal.get(0)) + getString(R.string.yuan));
		// 折扣以小数保存：0.85 显示为 8.5，"1" 为不打折
		((TextView) findViewById(R.id.offline_show_order_discount)).setText(
				TextUtils.isEmpty(discount) || Float.valueOf(discount) >= 1 ? getString(R.string.empty)
						: Util.round(Util.multiplyBigDecimal(Util.round(discount, 2), "10"), 1));
		String remark = last(myOrderRemark);
		((TextView) findViewById(R.id.offline_show_order_remark)).setText(
				TextUtils.isEmpty(remark) ? getString(R.string.empty) : remark);
	}

	/**
	 * Returns the last entry, or an empty string for an empty list. The size check and the read
	 * run under the list's own lock, so both see the same contents.
	 */
	private static String last(List<String> list) {
		synchronized (list) {
			return list.isEmpty() ? "" : list.get(list.size() - 1);
		}
	}
}
