/*
 * A UserInfo that is also Serializable; it adds only a serialization version id.
 */
package com.lanrilix.android.logic.imservice;

import com.lanrilix.android.businessexpert.entity.UserInfo;

import java.io.Serializable;

public class Friend extends UserInfo implements Serializable {

	private static final long serialVersionUID = -796789989195417330L;

}
