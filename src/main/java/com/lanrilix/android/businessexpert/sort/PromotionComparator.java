/*
 * Orders PromotionItem by status, descending: status 2 comes before status 1, because object2
 * minus object1 is then positive.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.PromotionItem;

import java.util.Comparator;

/**
 * 活动排序类
 * 根据活动状态排序
 * 
 *
 */
public class PromotionComparator implements Comparator<PromotionItem> {

	@Override
	public int compare(PromotionItem object1, PromotionItem object2) {
		return (int) (object2.status - object1.status);
	}

}
