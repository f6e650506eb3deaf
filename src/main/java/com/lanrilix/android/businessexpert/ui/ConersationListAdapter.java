/*
 * Backs a ListView of chat conversations, where each row shows an avatar, an unread-count badge,
 * the peer name, a preview of the last message and a short timestamp. setDataList supplies the
 * list, and addData and removeItem only change that list, so the caller must refresh the view
 * afterwards. getView recycles rows through a ViewHolder tag and loads avatars asynchronously with
 * Universal Image Loader, using the options built in the constructor.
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
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Message;

import java.util.Date;
import java.util.List;

/**
 * 会话列表
 */
public class ConersationListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Conversation> dataList;
	Bitmap temp;
	private LayoutInflater mInflater;
	DisplayImageOptions options;

	public ConersationListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// Loading, empty-URI and failure cases all show the default avatar, and images are cached
		// on disk only and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.im_avater_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.im_avater_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.im_avater_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(300))// 是否设置为圆角，弧度为多少
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}


	public void setDataList(List<Conversation> temp) {
		this.dataList = temp;
	}
	

	/**
	 * Both addData overloads append to the current list, so setDataList must be called first; null
	 * arguments are ignored.
	 */
	public void addData(Conversation info) {
		if (info != null)
			dataList.add(info);
	}
	
	public void addData(List<Conversation> data) {
		if(data != null)
			dataList.addAll(data);
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	public void removeItem(int position){
		dataList.remove(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.conversation_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.badge = (TextView) convertView.findViewById(R.id.badge);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Conversation info = dataList.get(position);
		
		// A conversation without a target passes a null URI, so the loader shows the default
		// avatar.
		ImageLoader.getInstance().displayImage(info.target != null ? info.target.headIconUrl : null, holder.img, options);
		int unReadMsg = 0;
		// The message list is locked while counting so that other threads holding the same lock
		// cannot change it mid-loop; status 0 counts as unread, so three such messages show a
		// badge of 3.
		synchronized (info.getMessages()) {
			for (Message m : info.getMessages()) {
				if (m.status == 0) {
					unReadMsg++;
				}
			}
			
			if (unReadMsg > 0) {
				holder.badge.setVisibility(View.VISIBLE);
				holder.badge.setText(unReadMsg + "");
			}else
				holder.badge.setVisibility(View.INVISIBLE);
		}
		
		if(info.target != null)
		holder.name.setText(info.target.name);
		else holder.name.setText("");
			// 0 and 888 preview the last message's body, and 1 and 2 preview its extra2 with the
			// group avatar. These setImageResource calls replace the loader's avatar, and other
			// types leave the preview text as it was.
			switch (info.targetType) {

			case 0:
				holder.message.setText(info.getMessages().get(info.getMessages().size() - 1).body);
				break;
			case 1:
				holder.message.setText(info.getMessages().get(info.getMessages().size() - 1).extra2);
				holder.img.setImageResource(R.drawable.im_avater_group_default);
				break;
			case 2:
				holder.message.setText(info.getMessages().get(info.getMessages().size() - 1).extra2);
				holder.img.setImageResource(R.drawable.im_avater_group_default);
				break;
				
			case 888:
				holder.message.setText(info.getMessages().get(info.getMessages().size() - 1).body);
				holder.img.setImageResource(R.drawable.com_logo);
				break;
			default:
				break;
			}
			String data = info.getMessages().get(info.getMessages().size() - 1).date;
			Date mDate = Util.stringToDate(data);
			Date currentDate = Util.getCurrentDate();
			String mTime = "";
			//年、月、日
			//如果不是同一年      2014-10-2 00:00
			if(mDate.getYear() == currentDate.getYear()&&mDate.getMonth()==currentDate.getMonth()){
				//显示 今天、昨天
				int m = mDate.getDate()-currentDate.getDate();
				switch (m) {
				case 0:
					mTime +=mContext.getString(R.string.date_today);
					break;

				case -1:
					mTime +=mContext.getString(R.string.date_yesterday);
					break;
				default:
					mTime +=(mDate.getMonth()+1)+"-"+mDate.getDate();
				}
				
				
			}else if(mDate.getYear() == currentDate.getYear()&&mDate.getMonth()!=currentDate.getMonth()){
				mTime +=(mDate.getMonth()+1)+"-"+mDate.getDate();
			}else if(mDate.getYear() != currentDate.getYear()){
				mTime +=(mDate.getYear()+1900)+"-"+(mDate.getMonth()+1)+"-"+mDate.getDate();
				
			}
			// Minutes below 10 get a leading zero, so five past nine shows as "9:05" instead of
			// "9:5"; hours are not padded.
			if(mDate.getMinutes()<10){
				holder.date.setText(mTime+" "+mDate.getHours()+":"+"0"+mDate.getMinutes());
			}else{
				holder.date.setText(mTime+" "+mDate.getHours()+":"+mDate.getMinutes());
			}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView img;
		TextView badge;
		TextView name;
		TextView message;
		TextView date;
	}
}
