/*
 * Binds each TeamUserInfo in the list to a row showing the user's name, money total, target, a
 * rounded avatar loaded by ImageLoader and a round progress bar filled from the percent string.
 * The avatar options are built once in the constructor and reused for every row, and each row's
 * ViewHolder is cached on its view as a tag so recycled rows skip the view lookups.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TeamUserInfo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 团队总计
 */
public class TeamUserSummaryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TeamUserInfo> items;
	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private DisplayImageOptions options;

	public TeamUserSummaryAdapter(Context mcContext, List<TeamUserInfo> items) {
		this.items = items;
		mInflater = LayoutInflater.from(mcContext);
		// Loading, empty-URL and failed loads all show the default avatar; images are cached on
		// disk but not in memory, decoded as RGB_565, and drawn with corners rounded by a radius
		// of 100.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_avatar_default)
				.showImageForEmptyUri(R.drawable.team_avatar_default)
				.showImageOnFail(R.drawable.team_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	public List<TeamUserInfo> getItems() {
		return items;
	}

	@Override
	public int getCount() {

		// A null list is treated as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		// Gives back no item; callers read row data through getItems() by position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TeamUserInfo info = items.get(position);

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are looked up once.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.teamuser_list, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.team_username);
			holder.price = (TextView) convertView.findViewById(R.id.team_price);
			holder.target = (TextView) convertView.findViewById(R.id.target);
			holder.myRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.my_progressBar);
			holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(info.userName);
		holder.price.setText(info.sumMoney);
		holder.target.setText(info.target);

		// Called on every bind, so a recycled row's image view is pointed at the new URL.
		ImageLoader.getInstance().displayImage(info.headIconUrl, holder.head_icon, options, null, null);
		try {
			// The trimmed percent string is parsed as a BigDecimal, so " 45.5" gives 45.5; a null
			// or non-numeric value throws, and the catch sets the bar to 0.
			BigDecimal bg = new BigDecimal(info.percent.trim());
			holder.myRoundProgressBar.setProgress(bg.doubleValue());
		} catch (Exception e) {
			holder.myRoundProgressBar.setProgress(0.0);
		}

		return convertView;
	}


	public class ViewHolder {
		TextView name;
		TextView price;
		ImageView head_icon;
		TextView target;
		RoundProgressBar myRoundProgressBar;
	}
}
