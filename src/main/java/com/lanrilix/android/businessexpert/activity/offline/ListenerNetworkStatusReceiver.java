/*
 * Reacts to network changes: when NetUtils reports a connection, it shows a tip and opens the
 * offline image database for the stored user. If that database holds any rows, it broadcasts the
 * action that triggers the offline picture upload.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.TipsToast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;

import system.util.NetUtils;

/**
 * 网络发生改变的时候调用的广播
 */
public class ListenerNetworkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(NetUtils.checkNet(ctx)){
			TipsToast.makeText(ctx, "网络已恢复正常...", R.drawable.tips_smile, 1).show();
			//上传图片
			UserInfo user = SharedPrefUtil.getUserInfo(ctx);
			OfflineImage_DataBase dp=OfflineImage_DataBase.getInstance(ctx,user.uid, user.resUrl);
			int count =dp.getDataToTalCount();
			// The upload broadcast goes out only when at least one stored row is waiting.
			if(count>0){
				ctx.sendBroadcast(new Intent("com.lanrilix.action.upload.offline.picture"));
			}
		}
	}	
  
}
