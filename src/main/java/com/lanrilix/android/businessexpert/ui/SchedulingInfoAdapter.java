/*
 * Renders scheduling entries as a timeline. Each row shows a date relative to today, the plan
 * text, the summary text, a warning flag, a status dot and up to three pictures each from
 * summaryPic and schedulingPic, which are underscore-separated file names. Pictures load through
 * two fixed pools of MAX_NUM ImageLoaders: loader1 fills the zj_img views and loader2 fills the
 * jh_img views. The pools are shared by every row, so slot i of every row uses the same loader.
 * Taps on the expand and image areas go to OnSelectButtonLisener with the tapped view's id and the
 * row position.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.android.image.ImageLoader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.Date;
import java.util.List;

public class SchedulingInfoAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SchedulingInfo> schedulingList;
	/**
	 * One loader per image slot, not per row. Slot i is reused by whichever row is bound last.
	 */
	private ImageLoader loader1[];
	private ImageLoader loader2[];
	/**
	 * Must match the three fixed image view ids per group in getView and the size of the loader
	 * arrays.
	 */
	private int MAX_NUM = 3;
	private OnSelectButtonLisener callback;

	public SchedulingInfoAdapter(Context context,
			List<SchedulingInfo> schedulingList, OnSelectButtonLisener c) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.schedulingList = schedulingList;
		loader1 = new ImageLoader[MAX_NUM];
		loader2 = new ImageLoader[MAX_NUM];
		callback = c;
		for (int i = 0; i < MAX_NUM; i++) {
			loader1[i] = new ImageLoader(context, false);
			loader1[i].needPicToLocal(true);
			loader2[i] = new ImageLoader(context, false);
			loader2[i].needPicToLocal(true);
		}
	}

	@Override
	public int getCount() {
		if (schedulingList != null && schedulingList.size() > 0) {
			return schedulingList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; callers get entries through the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Reads the list passed to the constructor; the adapter holds no copy of it.
		SchedulingInfo info = schedulingList.get(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.scheduling_list, null);
			holder = new ViewHolder();
			holder.date = (TextView) v.findViewById(R.id.date);
			holder.upline = (TextView) v.findViewById(R.id.up_line);
			holder.downline = (TextView) v.findViewById(R.id.down_line);
			holder.warn_flag = (ImageView) v.findViewById(R.id.warn_flag);
			holder.status = (ImageView) v.findViewById(R.id.status);
			holder.plan_content = (TextView) v
					.findViewById(R.id.plan_content);
			holder.expand_jh = (RelativeLayout) v.findViewById(R.id.expand_jh);
			holder.expand_zj = (Button) v.findViewById(R.id.expand_zj);
			holder.summary_content = (TextView) v.findViewById(R.id.summary_content);
			holder.jhimage_container = (RelativeLayout) v.findViewById(R.id.jhimage_container);
			holder.zjimage_container = (RelativeLayout) v.findViewById(R.id.zjimage_container);
			holder.jh_img = new ImageView[MAX_NUM];
			holder.zj_img = new ImageView[MAX_NUM];
			holder.jh_img[0] = (ImageView) v.findViewById(R.id.jh_img1);
			holder.jh_img[1] = (ImageView) v.findViewById(R.id.jh_img2);
			holder.jh_img[2] = (ImageView) v.findViewById(R.id.jh_img3);

			holder.zj_img[0] = (ImageView) v.findViewById(R.id.zj_img1);
			holder.zj_img[1] = (ImageView) v.findViewById(R.id.zj_img2);
			holder.zj_img[2] = (ImageView) v.findViewById(R.id.zj_img3);
			holder.jh_container = (LinearLayout) v.findViewById(R.id.jh_container);
			holder.zj_container = (LinearLayout) v.findViewById(R.id.zj_container);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Example: "a_b" splits into two names, so slots 0 and 1 load and show, while slot 2 is
		// made invisible and its loader cache cleared. "a_b_c_d" fills all three slots and ignores
		// "d".
		if (info.summaryPic != null
				&& !TextUtils.isEmpty(info.summaryPic)) {
			holder.zjimage_container.setVisibility(View.VISIBLE);
			String[] images = info.summaryPic.split("_");
			if (images != null && images.length > 0) {
				try {
					
					// Only more than three names take this branch. Exactly three use the else
					// branch, whose hiding loop then runs zero times.
					if (images.length > 3) {
						for (int i = 0; i < MAX_NUM; i++) {
							// An empty name, as in "a__b", is skipped without changing that slot's
							// visibility, so it keeps whatever state the recycled view had.
							if(images[i]!=null && !TextUtils.isEmpty(images[i])){
							loader1[i].displayImage(HttpRequest.plan_dowloadUrlString+images[i],
									holder.zj_img[i],
									null,
									R.drawable.plan_graybg);
							holder.zj_img[i].setVisibility(View.VISIBLE);
							}
						}
					} else {
						for (int i = 0; i < images.length; i++) {
							if(images[i]!=null && !TextUtils.isEmpty(images[i])){
							loader1[i].displayImage(HttpRequest.plan_dowloadUrlString+images[i],
									holder.zj_img[i],
									null,
									R.drawable.plan_graybg);
							holder.zj_img[i].setVisibility(View.VISIBLE);
							}
						}
						for (int j = images.length; j < MAX_NUM; j++) {
							loader1[j].clearCache();
							holder.zj_img[j].setVisibility(View.INVISIBLE);
						}
					}

				} catch (Exception e) {
					// Any failure while loading is printed and the rest of the row is still bound.
					e.printStackTrace();
				}
			}
		} else{
			holder.zjimage_container.setVisibility(View.GONE);
		}
		// Same slot logic as the summary pictures above, but using schedulingPic, loader2 and
		// jh_img.
		if (info.schedulingPic != null
				&& !TextUtils.isEmpty(info.schedulingPic)) {
			holder.jhimage_container.setVisibility(View.VISIBLE);
			String[] images = info.schedulingPic.split("_");
			if (images != null && images.length > 0) {
				try {
					if (images.length > 3) {
						for (int i = 0; i < MAX_NUM; i++) {
							if(images[i]!=null && !TextUtils.isEmpty(images[i])){
							loader2[i].displayImage(HttpRequest.plan_dowloadUrlString+images[i],
									holder.jh_img[i],
									null,
									R.drawable.plan_graybg);
							holder.jh_img[i].setVisibility(View.VISIBLE);
							}
						}

					} else {
						for (int i = 0; i < images.length; i++) {
							if(images[i]!=null && !TextUtils.isEmpty(images[i])){
							loader2[i].displayImage(HttpRequest.plan_dowloadUrlString+images[i],holder.jh_img[i],
									null,
									R.drawable.plan_graybg);
							holder.jh_img[i].setVisibility(View.VISIBLE);
							}
						}
						for (int j = images.length; j < MAX_NUM; j++) {
							loader2[j].clearCache();
							holder.jh_img[j].setVisibility(View.INVISIBLE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else{
			holder.jhimage_container.setVisibility(View.GONE);
		}
		// Values other than "0" and "1" leave the flag as the recycled view had it.
		if ("0".equals(info.isWarn)) {
			holder.warn_flag.setVisibility(View.GONE);
		} else if ("1".equals(info.isWarn)) {
			holder.warn_flag.setVisibility(View.VISIBLE);
		}
		holder.plan_content.setText(info.schedulingContent);
		holder.summary_content.setText(info.summary);
		// The callback gets the layout id of the tapped view, which is the same in every row,
		// together with the position captured at bind time. This lets one listener tell which
		// control in which row was tapped.
		holder.expand_zj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelectButton(holder.expand_zj.getId(), position);
				}
			}
		});
		holder.expand_jh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelectButton(holder.expand_jh.getId(), position);
				}
			}
		});
		
		holder.jhimage_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelectButton(holder.jhimage_container.getId(), position);
				}
			}
		});
		holder.zjimage_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelectButton(holder.zjimage_container.getId(), position);
				}
			}
		});
		// The line above the first row's marker is hidden, so the timeline starts at the first
		// entry.
		if(position==0){
			holder.upline.setVisibility(View.GONE);
		}else{
			holder.upline.setVisibility(View.VISIBLE);
		}
		
		String dataString = info.schedulingTime;
		// Uses the deprecated Date getters: getYear counts from 1900 and getMonth from 0, which is
		// why 1900 and 1 are added when printing.
		Date workDay2 = Util.stringToDate2(dataString);
		String dateStr2 = "";
		Date now2 = Util.getCurrentDate();
		if ((workDay2.getYear() == now2.getYear())
				&& (workDay2.getMonth() == now2.getMonth())) {
			// Only the day-of-month difference is checked within the same month. For example, with
			// today the 15th, the 14th gives -1 and shows "yesterday", the 15th shows "today", and
			// the 16th falls to the default and prints month+1, the month label, 16 and the day
			// label.
			switch (workDay2.getDate() - now2.getDate()) {
			case -1:
				dateStr2 += mContext.getString(R.string.date_yesterday);
				break;
			case 0:
				dateStr2 += mContext.getString(R.string.date_today);
				break;
			default: {
				dateStr2 += workDay2.getMonth() + 1;
				dateStr2 += mContext.getString(R.string.month);
				dateStr2 += workDay2.getDate();
				dateStr2 += mContext.getString(R.string.day);
				break;
			}
			}
		} else if ((workDay2.getYear() == now2.getYear())
				&& (workDay2.getMonth() != now2.getMonth())) {// same year, other month
			dateStr2 += workDay2.getMonth() + 1;
			dateStr2 += mContext.getString(R.string.month);
			dateStr2 += workDay2.getDate();
			dateStr2 += mContext.getString(R.string.day);
		} else if (workDay2.getYear() != now2.getYear()) {// other year
			dateStr2 += 1900 + workDay2.getYear();
			dateStr2 += mContext.getString(R.string.year);
			dateStr2 += workDay2.getMonth() + 1;
			dateStr2 += mContext.getString(R.string.month);
			dateStr2 += workDay2.getDate();
			dateStr2 += mContext.getString(R.string.day);
		}
		holder.date.setText(dateStr2);
		// The status dot's drawable depends on whether a summary exists.
		if(!TextUtils.isEmpty(info.summary)){
			holder.status.setBackgroundResource(R.drawable.point_ps);
			holder.zj_container.setVisibility(View.VISIBLE);
		}else{
			holder.status.setBackgroundResource(R.drawable.point_p);
			holder.zj_container.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Views of one row. zj_img shows summaryPic entries and jh_img shows schedulingPic entries,
	 * three slots each.
	 */
	public class ViewHolder {
		TextView date;
		TextView upline;
		TextView downline;
		ImageView warn_flag;
		ImageView status;
		TextView plan_content;
		RelativeLayout expand_jh;
		Button expand_zj;
		TextView summary_content;
		RelativeLayout jhimage_container;
		RelativeLayout zjimage_container;
		ImageView[] zj_img;
		ImageView[] jh_img;
		LinearLayout jh_container;
		LinearLayout zj_container;
	}

	public interface OnSelectButtonLisener {
		void onSelectButton(int id, int pos);
	}

}
