/*
 * An adapter that shows nearby users with avatar, name, distance and remark. setDataList must be
 * called before addData, because addData adds to that list directly. An avatar comes from the
 * bitmap cache when it is there; otherwise one async download is started for that user, and a flag
 * keeps later binds from starting another.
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

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.NearbyUser;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;

import java.util.List;

public class NearbyUserListAdapter extends BaseAdapter {

	private Context application;
	private LayoutInflater mInflater;
	private List<NearbyUser> dataList;
	private ViewHolder holder;
	private Bitmap temp;
	/**
	 * While true, getView skips all avatar work, so recycled rows keep the bitmap they last
	 * showed; it is public so callers can switch it.
	 */
	public boolean isBusy = false;

	public NearbyUserListAdapter(Context application) {
		super();
		this.mInflater = LayoutInflater.from(application);
		this.application = application;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * Clears the caller's list in place, because setDataList stores the reference it is given.
	 */
	public void clear() {
		if (dataList != null) {
			dataList.clear();
		}
	}

	public void setDataList(List<NearbyUser> dataList) {
		this.dataList = dataList;
	}

	public List<NearbyUser> getDataList() {
		return dataList;
	}

	public void addData(NearbyUser info) {
		if (info != null)
			dataList.add(info);
	}

	public void addData(List<NearbyUser> info) {
		if (info != null)
			dataList.addAll(info);
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearbyUser info = dataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nearby_user_list_item,
					null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.head_icon);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.distance = (TextView) convertView.findViewById(R.id.dist);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!isBusy) {
			temp = CacheManager.getInstance(application).readBitmapCache(
					info.headIconUrl);
			if (temp == null) {
				if (!info.imageDownloaded) {
					// the icon view of this row, not of whichever row is bound last
					final ImageView headView = holder.img;
					new ImageAsynTask(application, info.headIconUrl,
							new TaskCallback() {

								@Override
								public void onTaskEnd(Object result) {
									if (result != null
											&& result instanceof Bitmap) {
										headView.setImageBitmap((Bitmap) result);
									}
								}
							}).execute();
					// The flag is set when the task starts, not when it succeeds, so this user
					// gets no second download; later binds only try the cache again.
					info.imageDownloaded = true;
				}
			} else {
				holder.img.setImageBitmap(temp);
			}
		}
		// Values below 1 are shown in meters: 0.35 becomes (int)350 followed by the meter string.
		// A value of 1 or more prints as it is with the km string, e.g. 2.5.
		if (info.distance < 1) {
			holder.distance.setText(new StringBuilder(String
					.valueOf((int) (info.distance * 1000)))
					.append(application.getString(R.string.ditance_m))
					.toString());
		} else {
			holder.distance.setText(new StringBuilder(String
					.valueOf(info.distance))
					.append(application.getString(R.string.ditance_km))
					.toString());
		}
		holder.name.setText(info.name);
		holder.message.setText(info.remark);
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView distance;
		TextView message;
	}
}
