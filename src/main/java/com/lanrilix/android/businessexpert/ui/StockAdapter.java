/*
 * Shows a searchable list of StockItem rows, each with a product name and a count. myLists holds
 * the full data and showData the rows on screen, and both start as the caller's list. getFilter
 * builds one SerchStockFilter over myLists; its results come back through notifyDataFiltered,
 * which replaces showData and refreshes the view.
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
import com.lanrilix.android.businessexpert.entity.StockItem;
import com.lanrilix.android.businessexpert.sort.SerchStockFilter;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends BaseAdapter implements Filterable,SerchStockFilter.OnFilterListener {
	
		private Context mContext;
		private LayoutInflater mInflater;
		private ViewHolder holder;
		private List<StockItem> myLists=new ArrayList<StockItem>();;
		private List<StockItem> showData=new ArrayList<StockItem>();
		private SerchStockFilter mFilter;  
		public StockAdapter(Context context,List<StockItem> mys) {
			this.mContext=context;
			this.myLists=mys;
			mInflater = LayoutInflater.from(mContext);
			this.showData=myLists;
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows.
			return (showData != null && showData.size() != 0) ? showData.size() : 0;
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
		 * Clears showData only when myLists is non-null. Until a filter has run, both fields are
		 * the same list and one clear empties both; after a filter result, showData is a separate
		 * list and is cleared as well.
		 */
		public void clearAll(){
			if(this.myLists !=null){
				this.myLists.clear();
				if(this.showData !=null){
					this.showData.clear();
				}
			}
		}
		
		/**
		 * Returns the displayed rows, which is the filtered subset once a filter has run, not the
		 * full myLists.
		 */
		public List<StockItem> getAllData(){
			return this.showData;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final StockItem stock=showData.get(position);
			// Inflates only when there is no recycled view; otherwise it reuses the holder kept in
			// the tag.
			if (convertView == null) {
				convertView=mInflater.inflate(R.layout.stock_list_item, null);
				holder=new ViewHolder();
				holder.productName=(TextView)convertView.findViewById(R.id.product_name);
				holder.productCount=(TextView)convertView.findViewById(R.id.product_count);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.productName.setText(stock.productName);
			holder.productCount.setText(stock.productCount);
			return convertView;
		}

		public class ViewHolder{
			TextView productName,productCount;
		}

		@Override
		public void reloadAllData(Object mms) {
			
		}

		@Override
		public void notifyDataFiltered(Object contacts) {
			// Unchecked cast: the filter must deliver a List<StockItem>.
			showData = (List<StockItem>) contacts;
			notifyDataSetChanged();
		}

		@Override
		public Filter getFilter() {
			if(mFilter == null)
			{
				// Created once on the first call and reused after that, so it keeps the myLists
				// reference held at that time.
				mFilter = new SerchStockFilter(this, myLists);
			}
			return mFilter;
		}        
}
