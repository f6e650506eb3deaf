/*
 * Shows a searchable list of SerchMsgInfo entries, each row a name and an avatar loaded through
 * ImageLoader. The constructor points both myLists and showData at the caller's list, and
 * getCount, getItem and getView all read showData. getFilter builds one SerchFilter over myLists;
 * when filtering ends it calls notifyDataFiltered, which swaps showData for the result list and
 * refreshes the view, so myLists keeps the unfiltered data.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.android.image.ImageLoader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.sort.SerchFilter;

import java.util.ArrayList;
import java.util.List;

public class SignAdapter extends BaseAdapter implements Filterable,SerchFilter.OnFilterListener {
	
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call, so it carries no state from one row to the next.
		 */
		private ViewHolder holder;
		private ImageLoader loader;
		/**
		 * Full, unfiltered data that the filter is built over.
		 */
		private List<SerchMsgInfo> myLists=new ArrayList<SerchMsgInfo>();;
		/**
		 * Rows currently on screen; it starts as the same list object as myLists and is replaced
		 * by each filter result.
		 */
		private List<SerchMsgInfo> showData=new ArrayList<SerchMsgInfo>();
		private SerchFilter mFilter;  
		public SignAdapter(Context context,List<SerchMsgInfo> mys) {
			this.mContext=context;
			this.myLists=mys;
			mInflater = LayoutInflater.from(mContext);
			loader=new ImageLoader(context, false);
			this.showData=myLists;
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows instead of throwing.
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
		 * Clears the image loader's cache if a loader exists.
		 */
		public void recycle(){
			if( this.loader!=null){
				this.loader.clearCache();
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SerchMsgInfo myInfo=showData.get(position);
			// A new row is inflated only when no recycled view is passed in; otherwise the
			// ViewHolder kept in the view's tag avoids repeating findViewById.
			if (convertView == null) {
				convertView=mInflater.inflate(R.layout.sign_personlist, null);
				holder=new ViewHolder();
				holder.name=(TextView)convertView.findViewById(R.id.name);
				holder.img=(ImageView)convertView.findViewById(R.id.head_icon);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(myInfo.name);
			// R.drawable.im_avater_default is passed as this row's fallback image.
			loader.displayImage(myInfo.urlPic, holder.img, null, R.drawable.im_avater_default);
			return convertView;
		}

		public class ViewHolder{
			TextView name;
			ImageView img;
		}

		@Override
		public Filter getFilter() {
			if(mFilter == null)
			{
				// Created lazily on the first call and reused afterwards, so it keeps the myLists
				// reference held at that moment.
				mFilter = new SerchFilter(this, myLists);
			}
			return mFilter;
		}

		@Override
		public void reloadAllData(Object mms) {
			
		}

		@Override
		public void notifyDataFiltered(Object contacts) {
			// Unchecked cast: the filter must deliver a List<SerchMsgInfo>.
			showData = (List<SerchMsgInfo>) contacts;
			notifyDataSetChanged();
		}        
}
