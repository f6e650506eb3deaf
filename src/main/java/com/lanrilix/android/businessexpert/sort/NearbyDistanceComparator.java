/*
 * Orders NearbyUser by distance, ascending; the difference is multiplied by 1000 before the int
 * cast, and a negative result puts object1 first.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.NearbyUser;

import java.util.Comparator;

public class NearbyDistanceComparator implements Comparator<NearbyUser>{

	@Override
	public int compare(NearbyUser object1, NearbyUser object2) {
		return (int) ((object1.distance - object2.distance) * 1000);
	}

}
