/*
 * Orders conversations newest first by the date of each one's last message, parsed with
 * Util.stringToDate; comparing d2 to d1 reverses the natural order. Every conversation needs at
 * least one message, since the last index is size minus one.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Message;

import java.util.Comparator;
import java.util.Date;

public class TimeComparator implements Comparator<Conversation> {

	@Override
	public int compare(Conversation object1, Conversation object2) {
	
		Message m1 = object1.getMessages().get(object1.getMessages().size()-1);
		Message m2 = object2.getMessages().get(object2.getMessages().size() - 1);
		Date d1 = Util.stringToDate(m1.date+"");
		Date d2 = Util.stringToDate(m2.date + "");
		return d2.compareTo(d1);
	}
}
