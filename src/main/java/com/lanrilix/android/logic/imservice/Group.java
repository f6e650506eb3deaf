/*
 * A contact with type set to 1, where a plain IMContact has 0, plus the member count and the
 * creator's uid.
 */
package com.lanrilix.android.logic.imservice;

import java.io.Serializable;

public class Group extends IMContact implements Serializable {

	private static final long serialVersionUID = -1881598605835263783L;
	
	public String count;
	
	public String createUid;
	
	public boolean imageDownloaded;
	
	public Group() {
		type = 1;
	}
	
}
