/*
 * Binds a list of RuleTableInfo rows to rule_list_item views, with a name, rule, price, barcode, a
 * background that marks order state, and an optional delete checkbox. The adapter keeps two lists:
 * myLists holds the full source and showData holds the rows on screen. They are the same object
 * until a filter result arrives through notifyDataFiltered, which replaces showData, refreshes the
 * list and reports the new row count. getFilter builds a SerchRuleFilter once, over myLists, with
 * this adapter as its listener. Checkbox changes reach the OnDeleteCallBack as the row's ProductID
 * and the new checked state.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.sort.SerchRuleFilter;

import java.util.ArrayList;
import java.util.List;

public class RuleListAdapter extends BaseAdapter implements Filterable, SerchRuleFilter.OnFilterListener {
	private LayoutInflater mInflater;
	private Context mcContext;
	private ViewHolder holder;
	/**
	 * Full data set. The constructor and setData also assign this same object to showData, so
	 * clearing one clears the other until a filter result replaces showData.
	 */
	private List<RuleTableInfo> myLists = new ArrayList<RuleTableInfo>();
	private List<RuleTableInfo> showData = new ArrayList<RuleTableInfo>();
	private SerchRuleFilter mFilter;
	public boolean isShow;
	private OnDeleteCallBack calBack;
	/**
	 * Receives the row count after each filter result; it stays null until setSearchCountCallBack
	 * is called.
	 */
	private SearchCountCallBack callBack = null;

	public RuleListAdapter(Context context, List<RuleTableInfo> items) {
		mcContext = context;
		myLists = items;
		showData = myLists;
		mInflater = LayoutInflater.from(mcContext);
	}

	@Override
	public int getCount() {
		// Treats a null list the same as an empty one, so the list view shows no rows instead of
		// throwing.
		if (showData == null || showData.size() == 0) {
			return 0;
		}
		return showData.size();
	}
	/**
	 * Empties both lists in place, which also empties the list the caller passed in. It does not
	 * call notifyDataSetChanged, so the caller must refresh the view afterwards.
	 */
	public void clearAll(){
		if(myLists!=null){
			myLists.clear();
			if(showData!=null){
				showData.clear();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return showData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only read in getView, so the change shows after the next notifyDataSetChanged or rebind.
	 */
	public void setShowCheckBox(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Returns the list currently on screen, which may be a filter result. getDataList returns the
	 * full list.
	 */
	public List<RuleTableInfo> getAllData() {
		return showData;
	}

	public void setDeletCallBack(OnDeleteCallBack c) {
		calBack = c;
	}

	public interface OnDeleteCallBack {
		void onDeleteCallBack(String ProductID, boolean isChecked);
	}

	/**
	 * Replaces both lists with the given list. A filter already built by getFilter keeps the list
	 * it was created with.
	 */
	public void setData(List<RuleTableInfo> items) {
		myLists = items;
		showData = myLists;
	}

	public List<RuleTableInfo> getDataList() {
		return myLists;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// showData is indexed directly, so position must be below getCount().
		RuleTableInfo rule = showData.get(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.rule_list_item, null);
			holder = new ViewHolder();
			holder.container = (LinearLayout) v
					.findViewById(R.id.linearLayout1);
			holder.name = (TextView) v.findViewById(R.id.rule_name);
			holder.rule = (TextView) v.findViewById(R.id.rule_rule);
			holder.price = (TextView) v.findViewById(R.id.rule_price);
			holder.barCode = (TextView) v.findViewById(R.id.rule_barcode);
			holder.checkBox = (CheckBox) v.findViewById(R.id.check_del);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}	
		
		holder.name.setText(rule.name);
		holder.rule.setText(rule.rule);
		holder.price.setText(rule.price);
		holder.barCode.setText(rule.barCode);
		// orderAlreadyExist takes priority: an order that already exists gets that background even
		// when inMyOrder is also true.
		if (rule.orderAlreadyExist) {
			holder.container.setBackgroundResource(R.drawable.gps_col);
		} else {
			if (rule.inMyOrder) {
				holder.container
						.setBackgroundResource(R.drawable.customers_xd_tip_selected);
			} else {
				holder.container
						.setBackgroundResource(R.drawable.com_bg_transparent_bg);
			}
		}
		// The listener is attached before setChecked below, so the programmatic check or uncheck
		// of a recycled box also calls onDeleteCallBack for this row when the state changes.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (calBack != null) {
					// Reads showData when the box changes, not when the row was bound, so it uses
					// whatever list is on screen at that moment.
					calBack.onDeleteCallBack(showData.get(position).ProductID,
							isChecked);
				}
			}
		});
		if (isShow) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(rule.checkbox);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// Hidden boxes are forced unchecked, so a recycled view never brings a checked state
			// into the non-edit mode.
			holder.checkBox.setChecked(false);
		}
		return v;
	}

	public class ViewHolder {
		LinearLayout container;
		TextView name;
		TextView rule;
		TextView price;
		TextView barCode;
		CheckBox checkBox;
	}

	@Override
	public void reloadAllData(Object object) {

	}

	@Override
	@SuppressWarnings("unchecked")
	public void notifyDataFiltered(Object object) {
		// The filter must pass a List<RuleTableInfo>; any other type fails here with a
		// ClassCastException.
		showData = (List<RuleTableInfo>) object;
		notifyDataSetChanged();
		if (callBack != null) {
			callBack.onSearchCountCallBack(showData.size());
		}
	}

	@Override
	public SerchRuleFilter getFilter() {
		// Built lazily on the first call and reused afterwards, so it always filters over the
		// myLists it first received.
		if (mFilter == null) {
			mFilter = new SerchRuleFilter(this, myLists);
		}
		return mFilter;
	}

	public interface SearchCountCallBack {
		void onSearchCountCallBack(int count);
	}

	public void setSearchCountCallBack(SearchCountCallBack c) {
		this.callBack = c;
	}
}
