/*
 * Orders AnalysisInfo items by total, ascending; a total that fails to parse counts as 0.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.AnalysisInfo;

import java.util.Comparator;

/**
 * 分析报表成交总额排序
 * 
 *
 */
public class AnalysisRank implements Comparator<AnalysisInfo> {

	@Override
	public int compare(AnalysisInfo object1, AnalysisInfo object2) {
		double first = 0;
		double second = 0;
		try {
			first = Double.valueOf(new StringBuilder().append(object1.total).toString());
		} catch (Exception e) {}
		try {
			second = Double.valueOf(new StringBuilder().append(object2.total).toString());
		} catch (Exception e) {}
		// Scaling by 1000 keeps small gaps: totals 12.5 and 12.4 give about 100, so object1 sorts
		// after object2.
		return (int) ((first - second)*1000);
	}

}
