/*
 * Shows a filterable list of SerchMsgInfo names, one TextView per row, with entries flagged
 * showSelected drawn in the app title colour and all others in the colour given at construction.
 * Like the rule adapter, it keeps a full list and a shown list that start as the same object. A
 * lazily built SerchFilter over the full list delivers its results through notifyDataFiltered,
 * which swaps the shown list and refreshes.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.sort.SerchFilter;

import java.util.ArrayList;
import java.util.List;

public class SerchMsgAdapter extends BaseAdapter implements Filterable,
		SerchFilter.OnFilterListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private List<SerchMsgInfo> myLists = new ArrayList<SerchMsgInfo>();
	private List<SerchMsgInfo> showData = new ArrayList<SerchMsgInfo>();
	private SerchFilter mFilter;
	/**
	 * A colour resource id, not a colour value. It is resolved through getColor whenever it is
	 * applied.
	 */
	private int textColor;

	public SerchMsgAdapter(Context context, List<SerchMsgInfo> myLists,
			int textColor) {
		mContext = context;
		this.myLists = myLists;
		// Both fields point to the caller's list until a filter result replaces showData.
		this.showData = this.myLists;
		this.textColor = textColor;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Returns the rows on screen, which after filtering differ from the list passed in.
	 */
	public List<SerchMsgInfo> getShowList() {
		return showData;
	}

	@Override
	public int getCount() {
		if (showData == null || showData.size() == 0) {
			return 0;
		}
		return showData.size();
	}

	/**
	 * Clears the caller's list in place and does not notify, so the view only updates on the next
	 * refresh.
	 */
	public void clearAll() {
		if (myLists != null) {
			myLists.clear();
			if (showData != null) {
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

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		SerchMsgInfo myInfo = showData.get(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.info_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.name.setTextColor(mContext.getResources().getColor(
					textColor));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.name.setText(myInfo.name);
		// Both branches set the colour on every bind, so a recycled row that was highlighted for
		// one entry does not stay highlighted for the next.
		if (myInfo.showSelected) {
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.app_title_bg_color));
		} else {
			holder.name.setTextColor(mContext.getResources().getColor(
					textColor));
		}
		return v;
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public void reloadAllData(Object object) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void notifyDataFiltered(Object object) {
		// The filter must deliver a List<SerchMsgInfo>; no count callback is fired here.
		showData = (List<SerchMsgInfo>) object;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Created once over the myLists at the time of the first call and reused for every later
		// search.
		if (mFilter == null) {
			mFilter = new SerchFilter(this, myLists);
		}
		return mFilter;
	}
}
