/*
 * Orders PoiInfo entries by sign date, oldest first, parsing each signDate text with
 * Util.stringToDate3 on every comparison; a null signDate is passed on as the text "null".
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.Comparator;
import java.util.Date;

public class SignListComparator implements Comparator<PoiInfo> {

	@Override
	public int compare(PoiInfo object1, PoiInfo object2) {
		Date d1 = Util.stringToDate3(object1.signDate + "");
		Date d2 = Util.stringToDate3(object2.signDate + "");
		return d1.compareTo(d2);
	}
}
