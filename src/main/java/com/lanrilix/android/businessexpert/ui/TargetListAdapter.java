/*
 * Lists TargetInfo rows, each with a date, a target amount and a RoundProgressBar set to the row's
 * reach percentage. A constructor flag adds a right arrow to each row's point text. The adapter
 * reads the caller's list directly, and setDataList swaps it by reference.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TargetInfo;

import java.util.List;

public class TargetListAdapter extends BaseAdapter {

	private List<TargetInfo> targetInfos;
	private ViewHolder holder;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed at construction: true puts a right arrow beside the point text, and false clears all
	 * compound drawables there.
	 */
	private boolean showExpand=true;

	public TargetListAdapter(Context context, List<TargetInfo> targets,boolean isShowExpand) {
		mContext = context;
		targetInfos = targets;
		showExpand=isShowExpand;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return targetInfos==null?0:targetInfos.size();
	}

	/**
	 * The new list is taken only when a list is already held, so an adapter built with null keeps
	 * null; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setDataList(List<TargetInfo> items) {
		if (this.targetInfos == null) {
			return;
		}
		this.targetInfos = items;
	}
	
	
	public List<TargetInfo> getDataList() {
		return this.targetInfos;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final TargetInfo targetInfo=targetInfos.get(position);
		// Inflates only when no recycled view exists; otherwise the holder comes from the view's
		// tag.
		if (convertView == null) {
			convertView=mLayoutInflater.inflate(R.layout.target_info_item, null);
			holder=new ViewHolder();
			holder.point=(TextView)convertView.findViewById(R.id.point);
			holder.date_time=(TextView) convertView.findViewById(R.id.date);
			holder.sales=(TextView)convertView.findViewById(R.id.sales);
			holder.roundProgressBar=(RoundProgressBar)convertView.findViewById(R.id.my_progressBar);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.date_time.setText(targetInfo.Data);
		holder.sales.setText(targetInfo.TargetAmount);
		holder.roundProgressBar.setProgress(targetInfo.reachPercent);
		holder.roundProgressBar.setTextColor(67,67,67);
		
		// INVISIBLE, not GONE, keeps the bar's space, so rows keep the same layout whether or not
		// progress is shown.
		if(targetInfo.showProgressBar){
			holder.roundProgressBar.setVisibility(View.VISIBLE);
		}else{
			holder.roundProgressBar.setVisibility(View.INVISIBLE);
		}
		// Both branches set the drawables, so a recycled row never keeps an arrow from an earlier
		// binding.
		if(showExpand){
			holder.point.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
		}else{
			holder.point.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		 return convertView;
	}
	/**
	 * Caches the progress bar and three text views of one row.
	 */
	public class ViewHolder{
		RoundProgressBar roundProgressBar;
		TextView point;
		TextView date_time;
		TextView sales;
		
	}

}
